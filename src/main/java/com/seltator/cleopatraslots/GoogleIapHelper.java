/*
 * Wraps Google Play in-app billing for the game. The constructor checks Play services and, when
 * usable, builds an IabHelper and starts setup; a successful setup sets the supported flag and
 * queries owned items. Each owned item found then, and each newly bought item, is consumed so it
 * can be bought again. A successful consume hands the receipt JSON, signature and order ID to
 * native code and reports success, while a purchase or consume failure reports false to native
 * code and posts to the activity's buy-failed handler. onDestroy nulls the helper, and the
 * callbacks check for that before acting.
 */
package com.seltator.cleopatraslots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.seltator.cleopatraslots.util.IabHelper;
import com.seltator.cleopatraslots.util.IabResult;
import com.seltator.cleopatraslots.util.Inventory;
import com.seltator.cleopatraslots.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Iterator;
import java.util.List;

public class GoogleIapHelper{
    private static final String TAG = "GoogleIapHelper";

    private Context mContext;
    private Activity actMyActivity;
    /**
     * Set only by the setup callback, and stays false when Play services are unusable because
     * setup never starts; jniBuyItem checks it before calling requestPurchase.
     */
    private boolean bBillingSupported = false;
    // The helper object
    private IabHelper mHelper;
    // Request code '10001' for our request code
    static final int RC_REQUEST = 10001;
    public GoogleIapHelper(Context ctx, Activity actCurrent) {
        mContext = ctx;
        actMyActivity = actCurrent;
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(mContext);
        // Statuses other than these three still go ahead with setup; only these leave mHelper
        // null.
        if (status != ConnectionResult.SERVICE_MISSING
                && status != ConnectionResult.SERVICE_INVALID
                && status != ConnectionResult.SERVICE_DISABLED) {
            mHelper = new IabHelper(mContext, JniBridgeCtrl.getBase64EncodedPublicKey());
            onInit();
        }
    }

    public boolean isBillingSupported() {
        return bBillingSupported;
    }
    public void onResume() {

    }
    /**
     * Returns false when no helper exists, meaning the result was not handled here; otherwise
     * IabHelper matches the request code, which for purchases is RC_REQUEST.
     */
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (mHelper == null)
            return false;
        return mHelper
                .handleActivityResult(requestCode, resultCode, data);
    }
    /**
     * disposeWhenFinished lets pending async work finish first; nulling mHelper makes the purchase
     * and consume listeners return early if they fire afterwards.
     */
    public void onDestroy() {
        if(mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    public void onInit() {
        MyLog.d(TAG, "onInit.");

        // Setup is asynchronous, so the flag stays false until this callback reports success, and
        // jniBuyItem refuses purchases requested before then.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result){
                if (result.isSuccess()) {
                    bBillingSupported = true;
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                        MyLog.d(TAG, "querying inventory.");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        MyLog.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }else{
                    bBillingSupported = false;
                }
            }
        });

    }

    /**
     * isBillingSupported is only true after setup succeeded on a non-null helper. IabHelper runs
     * one async operation at a time, so a request made while another is pending is logged and
     * dropped without reporting failure to native code.
     */
    public void requestPurchase(String productId) {
        try {
            mHelper.launchPurchaseFlow(actMyActivity, productId, RC_REQUEST,
                    mPurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            MyLog.d(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            MyLog.d(TAG, "Query inventory finished.");

            // Is it a failure?

            if (result.isFailure()) {
                return;
            }

            MyLog.d(TAG, "Query inventory was successful.");
            //handle all the purchase, comsume
            List<Purchase> lst = inventory.getAllPurchases();
            Iterator<Purchase> itPurchase = lst.iterator();
            while(itPurchase.hasNext()) {

                Purchase purItem = itPurchase.next();
		        try {
		            mHelper.consumeAsync(purItem, mConsumeFinishedListener);
		            MyLog.d(TAG, "has inventory; consumeAsync.");
		        } catch (IabHelper.IabAsyncInProgressException e) {

		        }
            }
            MyLog.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                MyLog.v(TAG, "Error purchasing: " + result);
                //run jni from gl thread
                ((Cocos2dxActivity) actMyActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JniBridgeCtrl.BuyStatus(false);
                    }
                });
                Message msg = Cleopatraslots.mBuyFailedHandler.obtainMessage();
                Cleopatraslots.mBuyFailedHandler.sendMessage(msg);
                return;
            }

            // Purchase successful.
            MyLog.d(TAG, "Purchase is: " + purchase.getSku());
            //consume it then I can buy it more than once.
            try {
                // Consuming lets the same SKU be bought again; the receipt reaches native code
                // only once this consume succeeds.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                MyLog.d(TAG, "Error consuming " + purchase.getSku() + " Another async operation in progress");
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Handles consumes from both the inventory pass and the purchase flow, so native code may
        // receive receipts it did not request this session.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            MyLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so pass the receipt to the game logic
                final String sReceipt = purchase.getOriginalJson();
                final String sSignature = purchase.getSignature();
                final String sOrderId = purchase.getOrderId();
                MyLog.d(TAG, "mOriginalJson  " + purchase.getOriginalJson() + ", mSignature " + purchase.getSignature());
                MyLog.d(TAG, "Consumption successful. Provisioning.");

                //run jni from gl thread
                MyLog.d(TAG, "===============jni!!!!!!!!!!!!==========Consumption successful1");
                ((Cocos2dxActivity) actMyActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // sendIapString runs before BuyStatus(true) in the same Runnable, so
                        // native code has the receipt when it sees success.
                        JniBridgeCtrl.sendIapString(sReceipt, sSignature, sOrderId);
                        JniBridgeCtrl.BuyStatus(true);
                    }
                });
                MyLog.d(TAG, "===============jni!!!!!!!!!!!!==========Consumption successful1");
            }
            else {
                // handle error
                //run jni from gl thread
                ((Cocos2dxActivity) actMyActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JniBridgeCtrl.BuyStatus(false);
                    }
                });
                Message msg = Cleopatraslots.mBuyFailedHandler.obtainMessage();
                Cleopatraslots.mBuyFailedHandler.sendMessage(msg);
                MyLog.d(TAG, "Error while consuming: " + result);
            }
            MyLog.d(TAG, "End consumption flow.");
        }
    };
}
