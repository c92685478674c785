/*
 * Wraps the Amazon In-App Purchasing service for one activity. The constructor activates a
 * MyPurchasingManager and registers a MyPurchasingListener built around it, so purchase and update
 * results reach the manager through that listener. The constructor must run before
 * requestPurchase, onResume or onDestroy, and onDestroy deactivates the manager it activated.
 */
package com.seltator.cleopatraslots;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingService;

public class AmazonIapHelper{
    private static final String TAG = "AmazonIapHelper";

    private Context mContext;
    private Activity actMyActivity;
    /**
     * The MyPurchasingManager for processing PurchasingListener callback
     * for processing the receipt data.
     */
    private MyPurchasingManager myPurchasingManager;

    public AmazonIapHelper(Context mContext,Activity act) {
        this.mContext = mContext;
        this.actMyActivity = act;
        myPurchasingManager = new MyPurchasingManager(actMyActivity);
        myPurchasingManager.activate();

        PurchasingService.registerListener(mContext, new MyPurchasingListener(myPurchasingManager,actMyActivity));

        MyLog.i(TAG, "onCreate: sandbox mode is:" + PurchasingService.IS_SANDBOX_MODE);
    }


    /**
     * Requests a purchase of the given SKU through
     * {@link PurchasingService#purchase}.
     */
    public void requestPurchase(String IAPId) {
        MyLog.d(TAG, "onBuyOrangeClick: requestId ("
                + PurchasingService.purchase(IAPId).toString() +")");
    }

    public void onResume(){
        PurchasingService.getUserData();
        // Passing false asks only for purchase records changed since the last sync, not the full
        // history.
        PurchasingService.getPurchaseUpdates(false);
    }

    public void onDestroy(){
        myPurchasingManager.deactivate();
    }

}
