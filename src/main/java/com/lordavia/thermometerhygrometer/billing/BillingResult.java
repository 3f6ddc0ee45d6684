package com.lordavia.thermometerhygrometer.billing;

/**
 * Represents the result of an in-app billing operation.
 * A BillingResult is basically a wrapper around the response code
 * plus custom messages when we succeeded or failed
 */
public class BillingResult {
    int responseCode;
    String message;

    /**
     * A null or blank message is replaced by the code's description; otherwise the description is
     * appended, e.g. (-1005, "User canceled.") gives "User canceled. (response: -1005:User
     * cancelled)".
     */
    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(responseCode);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDescription(responseCode) + ")";
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success; every other code, unknown ones included, is a failure.
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
