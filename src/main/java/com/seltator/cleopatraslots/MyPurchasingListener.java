/*
 * Passes the Amazon Appstore's answers on to MyPurchasingManager. User data refreshes the stored
 * Amazon user id. A purchase answer also goes to handleReceipt, and its outcome reaches the game
 * through JniBridgeCtrl.BuyStatus on the GL thread. A failed purchase additionally posts to the
 * activity's handler so that the player sees a toast. Purchase updates hand on every receipt they
 * carry and ask for the next page while the Appstore says more remain.
 */
package com.seltator.cleopatraslots;

import android.app.Activity;
import android.os.Message;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Receives the Amazon Appstore's answers and hands them to MyPurchasingManager; the outcome of a
 * purchase is told to the game on the GL thread.
 */
public class MyPurchasingListener implements PurchasingListener {
    private static final String TAG = "MyPurchasingListener";
    private final MyPurchasingManager iapManager;
    /**
     * Cast to Cocos2dxActivity in both branches of onPurchaseResponse, so it must be the game's
     * activity.
     */
    private final Activity actMyActivity;

    public MyPurchasingListener(MyPurchasingManager iapManager, Activity act) {
        this.iapManager = iapManager;
        this.actMyActivity = act;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        MyLog.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            iapManager.setAmazonUserId(response.getUserData().getUserId(),
                    response.getUserData().getMarketplace());
        } else {
            // A failed user-data request clears the stored user id and marketplace by passing
            // nulls.
            iapManager.setAmazonUserId(null, null);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        MyLog.d(TAG, "onPurchaseResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            UserData userData = response.getUserData();
            // The user id is refreshed from the purchase itself before the receipt is handled, so
            // handleReceipt sees the account that paid.
            iapManager.setAmazonUserId(userData.getUserId(), userData.getMarketplace());
            iapManager.handleReceipt(response.getReceipt(), userData);
            ((Cocos2dxActivity) actMyActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JniBridgeCtrl.BuyStatus(true);
                }
            });
        } else {
            ((Cocos2dxActivity) actMyActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JniBridgeCtrl.BuyStatus(false);
                }
            });
            // The handler is a static field that Cleopatraslots.onCreate sets, so the activity
            // must have been created before a failure can be shown.
            Message msg = Cleopatraslots.mBuyFailedHandler.obtainMessage();
            Cleopatraslots.mBuyFailedHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        MyLog.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());
        // An unsuccessful updates response changes nothing and asks for no further page.
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            UserData userData = response.getUserData();
            iapManager.setAmazonUserId(userData.getUserId(), userData.getMarketplace());
            for (Receipt receipt : response.getReceipts()) {
                iapManager.handleReceipt(receipt, userData);
            }
            if (response.hasMore()) {
                // Passing false continues from where the last page ended; each further page comes
                // back through this same method.
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    }
}
