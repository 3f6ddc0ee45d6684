package com.lordavia.thermometerhygrometer.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import org.json.JSONException;

/**
 * Provides convenience methods for in-app billing: it handles the result of the
 * purchase flow, verifies the purchase signature and reports the outcome to the
 * registered listener.
 * <p/>
 * When you are done with this object, don't forget to call {@link #dispose}
 * to ensure proper cleanup. This object holds a binding to the in-app billing
 * service, which is released when you dispose of it.
 * <p/>
 * <b>Texts:</b> internal errors in In-app billing have no public text associated
 * with them. BillingHelper handles these using default English text. If you wish
 * to show such errors to your users, use the getResponseDescription method passing
 * BillingResult.getResponseCode() to get the associated text.
 */
public class BillingHelper {
    // Is setup done?
    boolean setupDone;

    // Is an asynchronous operation in progress?
    boolean asyncInProgress;

    // (for logging/debugging)
    // if asyncInProgress == true, what asynchronous operation is in progress?
    String asyncOperationName;

    // Item type of the current purchase flow
    String purchaseItemType;

    // Request code of the current purchase flow
    int requestCode;

    // The public key to verify signature
    String publicKey;

    // Context used to bind to the service
    Context context;

    // Connection to the service
    com.android.vending.billing.IInAppBillingService billingService;
    /**
     * dispose unbinds through this only while a context is still held, then clears both.
     */
    ServiceConnection serviceConnection;

    // Listener notified when a purchase finishes
    OnPurchaseFinishedListener listener;

    // Has this object been disposed of?
    boolean disposed;

    // Set to true if we need to dispose after async
    boolean disposeRequested;
    /**
     * Only logDebug checks this; logError always writes under logTag.
     */
    boolean debugLogEnabled;
    String logTag;
    // The lock for the async
    private Object asyncLock = new Object();

    /**
     * Callback for when a purchase is finished.
     */
    public interface OnPurchaseFinishedListener {
        /**
         * Called to notify that an in-app purchase finished.
         *
         * @param result The result of the purchase.
         * @param info   The information about the purchase (may be null if failed)
         */
        public void onPurchaseFinished(BillingResult result, Purchase info);
    }

    /**
     * Disposes of this object, unbinding from the billing service.
     *
     * @throws BillingException if an async operation is in progress
     */
    public void dispose() throws BillingException {
        // Refuses while a purchase flow is pending; disposeWhenAsyncDone defers instead of
        // throwing.
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new BillingException("Can't dispose because an async operation (" +
                        asyncOperationName + ") is in progress.");
            }
        }

        logDebug("Disposing.");
        // Clearing setupDone and the references makes later calls fail checkSetupDone or
        // checkNotDisposed rather than use a stale binding.
        setupDone = false;
        if (serviceConnection != null) {
            logDebug("Unbinding from service.");
            if (context != null) context.unbindService(serviceConnection);
        }
        disposed = true;
        context = null;
        serviceConnection = null;
        billingService = null;
        listener = null;
    }

    /**
     * Disposes now if idle, otherwise sets disposeRequested for endAsync to act on. Check and flag
     * run under asyncLock, so they cannot interleave with endAsync.
     */
    public void disposeWhenAsyncDone() {
        synchronized (asyncLock) {
            if (asyncInProgress) {
                logDebug("Will dispose after async operation finishes.");
                disposeRequested = true;
            } else {
                try {
                    // Java locks are reentrant, so dispose can take asyncLock again. It cannot
                    // throw here because asyncInProgress was just seen false.
                    dispose();
                } catch (BillingException e) {
                }
            }
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Handles an activity result that's part of the purchase flow in in-app billing.
     *
     * @param requestCode The requestCode as you received it.
     * @param resultCode  The resultCode as you received it.
     * @param data        The data (Intent) as you received it.
     * @return Returns true if the result was related to a purchase flow and was handled;
     * false if the result was not related to a purchase, in which case you should
     * handle it normally.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        // Results for other request codes are returned before any state check, so they pass
        // through even after dispose.
        if (requestCode != this.requestCode) {
            return result;
        }

        checkNotDisposed();
        checkSetupDone("handleActivityResult");

        // end of async purchase operation
        endAsync();

        // endAsync may have just run a deferred dispose, leaving listener null, so every callback
        // below is null-checked.
        if (data == null) {
            logError("Null data in IAB activity result.");
            // -1002 reads "Bad response received" in getResponseDescription.
            BillingResult r = new BillingResult(-1002, "Null data in IAB result");
            if (listener != null) listener.onPurchaseFinished(r, null);
            return true;
        }

        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success needs both RESULT_OK and billing response 0; the later branches sort out the
        // remaining cases.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            logDebug("Successful resultcode from purchase activity.");
            logDebug("Purchase data: " + purchaseData);
            logDebug("Data signature: " + dataSignature);
            logDebug("Extras: " + data.getExtras());
            logDebug("Expected item type: " + purchaseItemType);

            // Reported as -1008 with no Purchase, since nothing could be parsed.
            if (purchaseData == null || dataSignature == null) {
                logError("BUG: either purchaseData or dataSignature is null.");
                logDebug("Extras: " + data.getExtras().toString());
                BillingResult r = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");
                if (listener != null) listener.onPurchaseFinished(r, null);
                return true;
            }

            Purchase purchase = null;
            try {
                purchase = new Purchase(purchaseItemType, purchaseData, dataSignature);
                // Accepted if the signature verifies against publicKey, or if the SKU is one of
                // the reserved test SKUs and the app is debuggable.
                String sku = purchase.getSku();

                // Verify signature
                if (Security.verifyPurchase(publicKey, purchaseData, dataSignature)
                        || (isTestPurchaseSku(sku) && isDebuggableApp())) {
                    logDebug("Purchase signature successfully verified.");
                } else {
                    logError("Purchase signature verification FAILED for sku " + sku);
                    BillingResult r = new BillingResult(-1003, "Signature verification failed for sku " + sku);
                    // Unlike the other failures, the parsed purchase is passed along with -1003.
                    if (listener != null) listener.onPurchaseFinished(r, purchase);
                    return true;
                }
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                e.printStackTrace();
                // A JSONException from the Purchase constructor becomes -1002 with no purchase.
                BillingResult r = new BillingResult(-1002, "Failed to parse purchase data.");
                if (listener != null) listener.onPurchaseFinished(r, null);
                return true;
            }

            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // result code was OK, but in-app billing response was not OK.
            logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDescription(responseCode));
            if (listener != null) {
                // The service's own code is forwarded, e.g. 7 reads "Item Already Owned".
                BillingResult result1 = new BillingResult(responseCode, "Problem purchashing item.");
                listener.onPurchaseFinished(result1, null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDescription(responseCode));
            // A cancel always yields -1005, whatever responseCode the intent carried.
            BillingResult r = new BillingResult(-1005, "User canceled.");
            if (listener != null) listener.onPurchaseFinished(r, null);
        } else {
            logError("Purchase failed. Result code: " + Integer.toString(resultCode)
                    + ". Response: " + getResponseDescription(responseCode));
            BillingResult r = new BillingResult(-1006, "Unknown purchase response.");
            if (listener != null) listener.onPurchaseFinished(r, null);
        }
        // Every path past the request-code match returns true, even with no listener set.
        return true;
    }

    public static String getResponseDescription(int response) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        // Helper codes count down from -1000: -1003 gives index 3, "-1003:Purchase signature
        // verification failed". Codes 0 to 8 index iab_msgs directly; anything else gets
        // ":Unknown".
        if (response <= -1000) {
            int index = -1000 - response;
            if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
            else return String.valueOf(response) + ":Unknown IAB Helper Error";
        } else if (response < 0 || response >= iab_msgs.length)
            return String.valueOf(response) + ":Unknown";
        else
            return iab_msgs[response];
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    // Reads the response code, which may come as an Integer or a Long
    int getResponseCodeFromIntent(Intent i) {
        // A missing code counts as 0 (OK); a Long is narrowed to int; any other type throws
        // RuntimeException.
        Object responseCode = i.getExtras().get("RESPONSE_CODE");
        if (responseCode == null) {
            logError("Intent with no response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) return ((Integer) responseCode).intValue();
        else if (responseCode instanceof Long) return (int) ((Long) responseCode).longValue();
        else {
            logError("Unexpected type for intent response code.");
            logError(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }

    /**
     * The flag is cleared before the deferred dispose, because dispose throws while
     * asyncInProgress is true.
     */
    void endAsync() {
        synchronized (asyncLock) {
            logDebug("Ending async operation: " + asyncOperationName);
            asyncOperationName = "";
            asyncInProgress = false;

            if (disposeRequested) {
                try {
                    dispose();
                } catch (BillingException e) {
                }
            }
        }
    }

    /**
     * Exception thrown when something went wrong with in-app billing.
     */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /**
     * sku must be non-null; these four are the reserved static test product IDs.
     */
    boolean isTestPurchaseSku(String sku) {
        boolean isTestPurchaseSku = sku.equals("android.test.purchased")
                || sku.equals("android.test.canceled")
                || sku.equals("android.test.refunded")
                || sku.equals("android.test.item_unavailable");
        return isTestPurchaseSku;
    }

    /**
     * False whenever context is null, e.g. after dispose.
     */
    private boolean isDebuggableApp() {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    void logDebug(String msg) {
        if (debugLogEnabled) Log.d(logTag, msg);
    }

    void logError(String msg) {
        Log.e(logTag, "In-app billing error: " + msg);
    }

}
