/*
 * Tests buying coins through Google Play billing. Before each test, a fresh RSA key pair is made
 * and its public key is handed to the game through the native shadow. The test then signs purchase
 * JSON with the private key, so the app's signature check passes or fails as each test needs.
 * PaidPlayStore hands out a buy intent, reports owned purchases and records consumed tokens. Tests
 * answer the purchase screen with callOnActivityResult and check what was consumed and the order
 * of the game's calls.
 */
package com.seltator.cleopatraslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.seltator.cleopatraslots.device.PlayStoreBillingService;
import com.seltator.cleopatraslots.device.ShadowJniBridgeCtrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayPurchaseTest extends GameTestBase {
    private static final String SKU = "slot_vegasjackpot_coin_a";
    /**
     * consumePurchase receives the purchaseToken "token-1", and sendIapString receives the orderId
     * "GPA.1" as its third argument.
     */
    private static final String JSON = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.seltator.cleopatraslots\","
            + "\"productId\":\"" + SKU + "\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

    /** A Play Store that was paid: it gives a buy intent, owns what the test puts in, consumes. */
    private static class PaidPlayStore extends PlayStoreBillingService {
        /**
         * These are parallel lists: ownedSignatures[i] signs ownedData[i]. getPurchases returns
         * these same lists.
         */
        final ArrayList<String> ownedData = new ArrayList<>();
        final ArrayList<String> ownedSignatures = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            // With RESULT_OK and a PendingIntent, the app has something to launch, unlike the base
            // service, which answers RESULT_USER_CANCELED.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // The base answer supplies RESPONSE_CODE OK. The owned lists then replace its empty
            // ones.
            Bundle answer = super.getPurchases(apiVersion, packageName, type, token);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Every token is recorded, and the answer is always OK.
            consumed.add(purchaseToken);
            return RESULT_OK;
        }
    }

    private KeyPair keys;

    /**
     * A new 2048-bit pair is made for each test. It runs after the base reset clears the key, so
     * the key set here stays in place.
     */
    @Before
    public void giveTheGameItsKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        ShadowJniBridgeCtrl.setBase64EncodedPublicKey(
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    private String sign(String data) throws Exception {
        // SHA1withRSA over the string's bytes in the platform charset, Base64 without line breaks.
        // PKCS#1 v1.5 signing is deterministic, so signing the same data twice gives the same
        // string.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private void answerPurchase(String data, String signature) {
        // The buy must have launched an intent sender with RC_REQUEST. The reply carries response
        // code 0 plus the data and signature extras.
        assertEquals(GoogleIapHelper.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(GoogleIapHelper.RC_REQUEST, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Test
    public void unpaidPurchaseFailsAndTellsThePlayer() throws Exception {
        start("google");
        JniBridgeCtrl.jniBuyItem(SKU);
        settle();

        // With the base store there is no buy intent, so the buy reports false and shows the
        // purchase-failed toast.
        assertTrue(game().contains("BuyStatus(false)"));
        assertFalse(game().contains("BuyStatus(true)"));
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBillingABuyFailsAtOnce() throws Exception {
        start("google", new PlayStoreBillingService() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_BILLING_UNAVAILABLE;
            }
        });
        JniBridgeCtrl.jniBuyItem(SKU);

        // With no settle(), the exact list shows that the failure is reported at once, right after
        // the key is read, and that nothing is launched.
        assertEquals(Arrays.asList("getBase64EncodedPublicKey()", "BuyStatus(false)"), game());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void paidPurchaseIsConsumedThenReported() throws Exception {
        PaidPlayStore playStore = new PaidPlayStore();
        start("google", playStore);
        JniBridgeCtrl.jniBuyItem(SKU);
        String signature = sign(JSON);
        answerPurchase(JSON, signature);
        // This waits up to about five seconds for the success call to be recorded.
        waitFor(() -> game().contains("BuyStatus(true)"));

        assertEquals(Arrays.asList("token-1"), playStore.consumed);
        int reported = game().indexOf("sendIapString(" + JSON + ", " + signature + ", GPA.1)");
        // The receipt must be sent immediately before BuyStatus(true). If the receipt is missing,
        // indexOf gives -1, so the expected index is 0, which cannot match.
        assertEquals(reported + 1, game().indexOf("BuyStatus(true)"));
    }

    @Test
    public void purchaseWithABadSignatureFails() throws Exception {
        PaidPlayStore playStore = new PaidPlayStore();
        start("google", playStore);
        JniBridgeCtrl.jniBuyItem(SKU);
        // The signature covers JSON with "GPA.2", so checking it against the unchanged JSON fails.
        answerPurchase(JSON, sign(JSON.replace("GPA.1", "GPA.2")));
        settle();

        assertTrue(playStore.consumed.isEmpty());
        assertTrue(game().contains("BuyStatus(false)"));
        assertFalse(game().contains("BuyStatus(true)"));
    }

    @Test
    public void purchaseLeftOwnedIsConsumedAndReportedAtStart() throws Exception {
        PaidPlayStore playStore = new PaidPlayStore();
        // The purchase is owned before the game starts, so it can only be found through
        // getPurchases during startup.
        playStore.ownedData.add(JSON);
        playStore.ownedSignatures.add(sign(JSON));
        start("google", playStore);
        waitFor(() -> game().contains("BuyStatus(true)"));

        assertEquals(Arrays.asList("token-1"), playStore.consumed);
        assertTrue(game().contains("sendIapString(" + JSON + ", " + sign(JSON) + ", GPA.1)"));
    }
}
