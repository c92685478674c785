/*
 * Drives Amazon purchases end to end, with the test acting as the Appstore. It reads the listener
 * that the app registered with PurchasingService and calls it with made-up responses. It then
 * checks the receipt rows in PurchaseDataSource, the fulfillment notes logged under
 * PurchasingService, the REMAINING count in the user's preferences, and what the game was told.
 */
package com.seltator.cleopatraslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.seltator.cleopatraslots.PurchaseDataSource.PurchaseStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AmazonPurchaseTest extends GameTestBase {
    private static final String USER = "amzn1.account.player";
    /**
     * One fixed user and marketplace is used in every response, so all records and counts belong
     * to USER.
     */
    private static final UserData USER_DATA = new UserData(USER, "US");
    private PurchasingListener appstore;

    @Before
    public void startWithAmazon() throws Exception {
        start("amazon");
        // The test plays the Appstore: it answers through the listener that the app registered.
        Field listener = PurchasingService.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // The field is static, so get(null) reads it without an instance.
        appstore = (PurchasingListener) listener.get(null);
    }

    private void pay(String receiptId, String sku) {
        appstore.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL,
                new Receipt(receiptId, sku, ProductType.CONSUMABLE, false), USER_DATA));
        // settle follows each answer because onPurchaseResponse posts the game's callback to the
        // GL thread and the failure toast through a Handler.
        settle();
    }

    private static List<String> notified() {
        return ShadowLog.getLogsForTag("PurchasingService").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("notifyFulfillment")).collect(Collectors.toList());
    }

    private PurchaseStatus status(String receiptId) {
        // A fresh data source over the same database file; a missing record would throw on
        // getStatus.
        PurchaseDataSource records = new PurchaseDataSource(activity);
        records.open();
        PurchaseStatus status = records.getPurchaseRecord(receiptId, USER).getStatus();
        records.close();
        return status;
    }

    private int remaining() {
        // The count lives in a preferences file named after the user and defaults to 0 when never
        // written.
        return activity.getSharedPreferences("ORANGES_" + USER, Context.MODE_PRIVATE).getInt("REMAINING", 0);
    }

    @Test
    public void unpaidPurchaseFailsAndTellsThePlayer() {
        // No payment is answered by the test here, so the purchase is expected to end in failure.
        JniBridgeCtrl.jniBuyItem(MySku.COIN_PACK_A.getSku());
        settle();

        assertEquals(Arrays.asList("BuyStatus(false)"), game());
        // The failure must reach the player as the purchase_failed toast as well as reaching the
        // game.
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseIsFulfilledOnceAndReported() {
        pay("receipt-1", MySku.COIN_PACK_A.getSku());

        assertEquals(PurchaseStatus.FULFILLED, status("receipt-1"));
        assertEquals(Arrays.asList("notifyFulfillment receipt-1 FULFILLED"), notified());
        assertEquals(1, remaining());
        assertEquals(Arrays.asList("BuyStatus(true)"), game());

        // The same receipt paid again is expected to be reported to the Appstore a second time,
        // while the count stays at 1 because the receipt is credited only once.
        pay("receipt-1", MySku.COIN_PACK_A.getSku());
        assertEquals(2, notified().size());
        assertEquals(1, remaining());
    }

    @Test
    public void unknownSkuIsUnavailable() {
        // A SKU the app doesn't know still gets a row, but as UNAVAILABLE, and adds nothing to the
        // count.
        pay("receipt-2", "slot_vegasjackpot_unknown");

        assertEquals(PurchaseStatus.UNAVAILABLE, status("receipt-2"));
        assertEquals(Arrays.asList("notifyFulfillment receipt-2 UNAVAILABLE"), notified());
        assertEquals(0, remaining());
    }

    @Test
    public void purchaseUpdatesHandEachReceiptOn() {
        // No settle is needed here: receipts are handled inside the listener call, and updates
        // post nothing to the game.
        appstore.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER_DATA, Arrays.asList(
                        new Receipt("receipt-3", MySku.DIAMOND_PACK_B.getSku(), ProductType.CONSUMABLE, false),
                        new Receipt("receipt-4", MySku.FIRST_PURCHASE.getSku(), ProductType.CONSUMABLE, false)),
                false));

        assertEquals(PurchaseStatus.FULFILLED, status("receipt-3"));
        assertEquals(PurchaseStatus.FULFILLED, status("receipt-4"));
        // Two receipts add one each, so the count goes from 0 to 2.
        assertEquals(2, remaining());
        assertFalse(game().contains("BuyStatus(false)"));
    }
}
