package com.seltator.cleopatraslots;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.seltator.cleopatraslots.PurchaseDataSource.PurchaseStatus;

public class MyPurchasingManager {

    private static final String REMAINING = "REMAINING";
    private static final String CONSUMED = "CONSUMED";
    private static final String TAG = "MyPurchasingManager";
    private final Activity mainActivity;
    private final Context context;
    private final PurchaseDataSource dataSource;
    private UserIapData userIapData;

    public MyPurchasingManager(Activity activity) {
        this.mainActivity = activity;
        this.context = activity.getApplicationContext();
        dataSource = new PurchaseDataSource(context);
    }

    public void setAmazonUserId(String amazonUserId, String amazonMarketplace) {

        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else if (userIapData == null || (!amazonUserId.equals(userIapData.getAmazonUserId()))) {
            userIapData = reloadUserData(amazonUserId, amazonMarketplace);
        }
    }

    /**
     * Handle the receipt by checking the type of receipt purchased and based on the type trigger
     * corresponding logic to handle that receipt
     *
     * @param receipt
     *            purchase receipt
     * @param userData
     *            valid userdata
     */
    public void handleReceipt(Receipt receipt, UserData userData) {
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                MyLog.d(TAG, "handleReceipt :CONSUMABLE");
                handleConsumablePurchase(receipt, userData);
                break;
            case ENTITLED:
                MyLog.d(TAG, "handleReceipt :ENTITLED");
                break;
            case SUBSCRIPTION:
                MyLog.d(TAG, "handleReceipt :SUBSCRIPTION");
                break;
        }
    }

    /**
     * Handle the Consumable purchase receipt by checking the below conditions
     * <ul>
     * <li>Is User Cancelled</li>
     * <li>Is Receipt Verified</li>
     * <li>Is Receipt Already fulfilled</li>
     * </ul>
     *
     * @param receipt
     *            purchase receipt
     * @param userData
     *            valid userdata
     */
    public void handleConsumablePurchase(Receipt receipt, UserData userData) {
        try {
            // If the receipt is cancelled then revoke the entitlements
            if (receipt.isCanceled()) {
                MyLog.d(TAG, "handleConsumablePurchase: revokeConsumablePurchase =========");
                revokeConsumablePurchase(receipt, userData);

            } else {
                if (!verifyReceiptFromYourService(receipt.getReceiptId(), userData)) {
                    MyLog.d(TAG, "handleConsumablePurchase: cannot be verified ========");
                    return;
                }

                // If transaction is already fulfilled then return without
                // invoking fulfillment
                if (receiptAlreadyFulfilled(receipt.getReceiptId(), userData)) {
                    MyLog.d(TAG, "handleConsumablePurchase: receiptAlreadyFulfilled ========");

                    PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                            FulfillmentResult.FULFILLED);

                    return;
                } else {
                    // Grant the Oranges
                    MyLog.d(TAG, "handleConsumablePurchase: grantConsumablePurchase ========");
                    grantConsumablePurchase(receipt, userData);
                }
            }

        } catch (Throwable e) {

        }
    }

    private UserIapData reloadUserData(String amazonUserId, String amazonMarketplace) {

        // load iap data from local preferences
        UserIapData userIapData = new UserIapData(amazonUserId, amazonMarketplace);
        SharedPreferences prefs = context.getSharedPreferences("ORANGES_" + amazonUserId,
                Context.MODE_PRIVATE);

        userIapData.setRemainingOranges(prefs.getInt(REMAINING, 0));
        userIapData.setConsumedOranges(prefs.getInt(CONSUMED, 0));

        return userIapData;
    }

    /**
     * Checks whether the receipt is valid. No verification is done; every receipt is accepted.
     *
     * @param receiptId
     * @param userData
     * @return always true
     */
    private boolean verifyReceiptFromYourService(String receiptId, UserData userData) {
        return true;
    }

    /**
     * Checks if Consumable receipt is already fulfilled
     *
     * @param receiptId
     * @param userData
     * @return
     */
    private boolean receiptAlreadyFulfilled(final String receiptId, final UserData userData) {
        PurchaseRecord record = dataSource.getPurchaseRecord(receiptId, userData.getUserId());
        if (record == null) {
            return false;
        }

        if ((PurchaseStatus.FULFILLED == record.getStatus())
                || (PurchaseStatus.UNAVAILABLE == record.getStatus())) {
            return true;
        }

        return false;

    }

    /**
     *
     * Grants the Consumable purchase by following below steps
     * <ul>
     * <li>Add to Consumable purchase history</li>
     * <li>Fullfill the purchase with status as FULLFILLED</li>
     * <li>Save the current no of Oranges count</li>
     * <li>Invoke notifyFulfillment API and set the status as FULLFILLED</li>
     * <li>If the SKU is not valid then set the status as UNAVAILABLE</li>
     * </ul>
     *
     * @param receipt
     * @param userData
     */
    private void grantConsumablePurchase(Receipt receipt, UserData userData) {

        try {
            // Add it to the iap record first, so that, next time, when we get
            // notified, we can easily discard it (See in handleConsumablePurchase)
            createPurchase(receipt.getReceiptId(), userData.getUserId());
            MySku item =
                    MySku.fromSku(receipt.getSku(), userIapData.getAmazonMarketplace());
            if (item == null) {

                Log.w(TAG, "The SKU [" + receipt.getSku() + "] in the receipt is not valid anymore ");
                updatePurchaseStatus(receipt.getReceiptId(), null, PurchaseDataSource.PurchaseStatus.UNAVAILABLE);
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                return;
            }

            if (updatePurchaseStatus(receipt.getReceiptId(), PurchaseDataSource.PurchaseStatus.PAID, PurchaseDataSource.PurchaseStatus.FULFILLED)) {
                userIapData.setRemainingOranges(userIapData.getRemainingOranges() + 1);
                saveUserIapData();
                Log.i(TAG, "Successfuly update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId());
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            } else {
                // the status was already changed elsewhere
                Log.w(TAG, "Failed to update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId() + ", Status already changed.");
            }


        } catch (Throwable e) {
            Log.e(TAG, "Failed to grant consumable purchase, with error " + e.getMessage());
        }

    }

    /**
     * Revokes the current Consumable purchase; nothing is done here.
     *
     * @param receipt
     * @param userData
     */
    private void revokeConsumablePurchase(Receipt receipt, UserData userData) {

    }

    public void deactivate() {
        dataSource.close();
    }

    public void activate() {
        dataSource.open();
    }

    private void createPurchase(String receiptId, String userId) {

        dataSource.createPurchase(receiptId, userId, PurchaseStatus.PAID);

    }

    private boolean updatePurchaseStatus(String receiptId, PurchaseStatus from,
                                         PurchaseStatus to) {
        return dataSource.updatePurchaseStatus(receiptId, from, to);
    }

    private void saveUserIapData() {
        if ((userIapData == null) || (userIapData.getAmazonUserId() == null)) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences("ORANGES_"
                    + userIapData.getAmazonUserId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt(REMAINING, userIapData.getRemainingOranges());
            editor.putInt(CONSUMED, userIapData.getConsumedOranges());

            editor.commit();
        } catch (Throwable e) {
            Log.e(TAG, "failed to save user iap data:");
        }
    }

    public static class PurchaseRecord {
        private PurchaseStatus status;
        private String receiptId;
        private String userId;

        public PurchaseStatus getStatus() {
            return status;
        }

        public void setStatus(PurchaseStatus status) {
            this.status = status;
        }

        public String getReceiptId() {
            return receiptId;
        }

        public void setReceiptId(String receiptId) {
            this.receiptId = receiptId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

}
