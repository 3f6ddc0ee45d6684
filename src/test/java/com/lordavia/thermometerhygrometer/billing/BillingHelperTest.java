/*
 * Exercises BillingHelper's handling of a purchase flow's activity result without running its
 * setup. setUp writes the request code, the setup flag, a freshly generated public key, the
 * context and a recording listener straight into the helper's fields. Each case builds the result
 * intent through finish, which hands it to handleActivityResult and returns the response code the
 * listener last recorded. The purchase field shows which Purchase, if any, came with that result.
 * The last two cases cover deferred disposal and the code-to-text descriptions.
 */
package com.lordavia.thermometerhygrometer.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Tests BillingHelper's handling of the purchase flow result, with a key pair made per test.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    /**
     * Any value works as long as the helper's requestCode field matches it; RC + 1 stands for a
     * result the helper must not claim.
     */
    private static final int RC = 10001;
    private static final String JSON = "{\"orderId\":\"o1\",\"productId\":\"premium\"}";
    /**
     * A product id that the helper accepts with a bad signature, but only while the app is
     * debuggable.
     */
    private static final String TEST_JSON = "{\"productId\":\"android.test.purchased\"}";

    private KeyPair keys;
    private BillingHelper helper;
    /**
     * The listener overwrites result and purchase on each call, so they always hold the latest
     * delivery; JUnit builds a new test instance per test, so both start null in every test.
     */
    private BillingResult result;
    private Purchase purchase;

    @Before
    public void setUp() throws Exception {
        // A fresh 1024-bit RSA pair per test. The helper gets only the Base64 of the public key's
        // encoded form, while sign uses the private half, so only data signed here can pass
        // verification.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        // The fields are set directly instead of through the helper's setup, so no billing service
        // is bound in these tests.
        helper = new BillingHelper();
        helper.requestCode = RC;
        helper.setupDone = true;
        helper.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        helper.context = RuntimeEnvironment.getApplication();
        helper.listener = new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult r, Purchase info) {
                result = r;
                purchase = info;
            }
        };
    }

    private String sign(String data) throws Exception {
        // Produces the form the helper checks against publicKey: SHA1withRSA over the UTF-8 bytes,
        // then Base64.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.DEFAULT);
    }

    /** Delivers a result for RC with the given extras and returns the listener's response code. */
    private int finish(int resultCode, int response, String data, String signature) {
        // A null data or signature leaves that extra out; the missing-extra cases are built this
        // way.
        Intent i = new Intent().putExtra("RESPONSE_CODE", response);
        if (data != null) i.putExtra("INAPP_PURCHASE_DATA", data);
        if (signature != null) i.putExtra("INAPP_DATA_SIGNATURE", signature);
        // The helper must claim every result for RC, whatever the result contains.
        assertTrue(helper.handleActivityResult(RC, resultCode, i));
        return result.getResponseCode();
    }

    @Test
    public void otherRequestCodePassesThrough() throws Exception {
        // A foreign request code returns false both before and after dispose. The request code
        // check therefore comes before the disposed check, which throws in disposeWaitsForAsync.
        assertFalse(helper.handleActivityResult(RC + 1, Activity.RESULT_OK, null));
        helper.dispose();
        assertFalse(helper.handleActivityResult(RC + 1, Activity.RESULT_OK, null));
        assertNull(result);
    }

    @Test
    public void missingDataIsReported() throws Exception {
        // A null intent is still claimed, and it is reported as -1002.
        assertTrue(helper.handleActivityResult(RC, Activity.RESULT_OK, null));
        assertEquals(-1002, result.getResponseCode());
        // Purchase data without a signature gives -1008, and so does a signature without data; in
        // neither case does a purchase reach the listener.
        assertEquals(-1008, finish(Activity.RESULT_OK, 0, JSON, null));
        assertEquals(-1008, finish(Activity.RESULT_OK, 0, null, sign(JSON)));
        assertNull(purchase);
    }

    @Test
    public void signatureIsVerified() throws Exception {
        assertEquals(0, finish(Activity.RESULT_OK, 0, JSON, sign(JSON)));
        assertEquals("premium", purchase.getSku());
        // A signature over other content gives -1003, yet the listener still receives the parsed
        // purchase, so purchase still reads premium.
        assertEquals(-1003, finish(Activity.RESULT_OK, 0, JSON, sign("{}")));
        assertEquals("premium", purchase.getSku());
        // A valid signature over text that isn't JSON passes verification but fails parsing,
        // giving -1002 with a null purchase.
        assertEquals(-1002, finish(Activity.RESULT_OK, 0, "not json", sign("not json")));
        assertNull(purchase);
    }

    @Test
    public void testSkuPassesOnlyWhenDebuggable() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // helper.context is this same application, so setting or clearing FLAG_DEBUGGABLE here
        // changes what the helper reads for the next result.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(-1003, finish(Activity.RESULT_OK, 0, TEST_JSON, "bad"));
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(0, finish(Activity.RESULT_OK, 0, TEST_JSON, "bad"));
        assertEquals("android.test.purchased", purchase.getSku());
        // Even in a debuggable app, a regular product id still needs a valid signature.
        assertEquals(-1003, finish(Activity.RESULT_OK, 0, JSON, "bad"));
    }

    @Test
    public void otherOutcomesMapToCodes() {
        // With RESULT_OK, the intent's RESPONSE_CODE is passed through as is. RESULT_CANCELED
        // becomes -1005, and another result code, here RESULT_FIRST_USER, becomes -1006.
        assertEquals(7, finish(Activity.RESULT_OK, 7, null, null));
        assertEquals(-1005, finish(Activity.RESULT_CANCELED, 0, null, null));
        assertEquals(-1006, finish(Activity.RESULT_FIRST_USER, 0, null, null));
    }

    @Test
    public void disposeWaitsForAsync() {
        // Set directly to simulate an operation in flight.
        helper.asyncInProgress = true;
        try {
            helper.dispose();
            fail("dispose must refuse while async is in progress");
        } catch (BillingHelper.BillingException expected) {
        }
        // disposeWhenAsyncDone only marks the disposal as pending; endAsync then carries it out.
        helper.disposeWhenAsyncDone();
        assertFalse(helper.disposed);
        helper.endAsync();
        assertTrue(helper.disposed);
        try {
            // Once the helper is disposed, a result for its own request code throws instead of
            // returning.
            helper.handleActivityResult(RC, Activity.RESULT_OK, new Intent());
            fail("a disposed helper must refuse the result");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void descriptionsAndMessages() {
        // Descriptions read code:text. A positive code outside the table, 9, falls back to
        // Unknown, and a negative one, -1011, falls back to Unknown IAB Helper Error.
        assertEquals("-1003:Purchase signature verification failed", BillingHelper.getResponseDescription(-1003));
        assertEquals("7:Item Already Owned", BillingHelper.getResponseDescription(7));
        assertEquals("9:Unknown", BillingHelper.getResponseDescription(9));
        assertEquals("-1011:Unknown IAB Helper Error", BillingHelper.getResponseDescription(-1011));
        // A non-blank message gets the description appended in parentheses; a blank message is
        // replaced by the description alone.
        assertEquals("User canceled. (response: -1005:User cancelled)",
                new BillingResult(-1005, "User canceled.").getMessage());
        assertEquals("7:Item Already Owned", new BillingResult(7, " ").getMessage());
    }
}
