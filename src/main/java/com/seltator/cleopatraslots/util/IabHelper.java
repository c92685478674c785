/*
 * Runs in-app billing against the Play Store's billing service: it binds the service, lists owned
 * purchases, launches a purchase screen and consumes purchases. The synchronized flags
 * mAsyncInProgress and mDisposeAfterAsync let only one operation run at a time. An operation can
 * be started on one thread and ended on another, and dispose is held back until it ends. Every
 * signed purchase passes through verifiedPurchase, which drops any whose signature doesn't match
 * the public key. Query and consume results are posted to the main thread. A purchase's answer
 * arrives through handleActivityResult, which calls its listener directly.
 */
package com.seltator.cleopatraslots.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing through the Play Store's billing service, version 3. One async operation runs
 * at a time; results reach the listeners on the main thread. Each purchase is checked against its
 * signature with the app's base64 RSA public key: one that fails the check is never a success.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Non-negative codes come from the billing service; the negative IABHELPER codes are made up
     * by this helper for failures that never reach the service's own answer.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Results of work done on background threads are posted through this handler, so listeners run
     * on the main thread.
     */
    private final Handler mMainThread = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; a second operation started while it is
     * set throws IabAsyncInProgressException.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Set when dispose was asked for while an operation ran; flagEndAsync then disposes.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Remembered so that handleActivityResult can tell its own purchase result from other activity
     * results.
     */
    private int mRequestCode;
    /**
     * Non-null only while a launched purchase screen awaits its answer.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation is asked for while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the service binding isn't tied to whichever context
        // the caller passed.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the Play Store's billing service and asks whether it supports in-app items. Without
     * such a service on the device the setup fails with BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, so only the Play Store's own service
        // can answer it.
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // The setup result is decided inside the connection callback, so the listener
                    // hears nothing until the service has connected.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                            ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup of in-app billing v3"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The bind is tried only when some service answers the intent; if the bind is refused, the
        // flow falls through to the unavailable result.
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            return;
        }
        // Cleared so that a later dispose doesn't unbind a connection that never bound.
        mServiceConn = null;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /** Asks the Play Store for the owned, unconsumed purchases whose signatures check out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Flagged on the calling thread before the worker starts, so a clashing second call throws
        // to its caller at once.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                }
                final IabResult queryResult = result;
                // The flag is cleared before the listener is posted, so the listener may start the
                // next operation, such as consumeAsync.
                flagEndAsync();
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(queryResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException {
        // The service returns owned purchases a page at a time; a null token asks for the first
        // page.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Either list missing counts as a bad response, even when the response code was OK.
            if (dataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // Data and signatures are paired by index; a purchase that fails verification is left
            // out while the query still ends OK.
            for (int i = 0; i < dataList.size(); i++) {
                Purchase purchase = verifiedPurchase(dataList.get(i), signatureList.get(i));
                if (purchase != null) {
                    inventory.addPurchase(purchase);
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Starts the Play Store's purchase screen for the SKU. Its answer comes back through the
     * activity's onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // The flag stays set for the whole purchase screen and is cleared only in
        // handleActivityResult or on the failure path below.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // An OK code without a buy intent is still treated as a failure.
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                // Returning here leaves the listener pending and the async flag set until the
                // activity's result comes back.
                return;
            }
            result = new IabResult(response, "Unable to buy item " + sku);
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On failure the flag is cleared and the listener is told with a null purchase.
        flagEndAsync();
        final IabResult failure = result;
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(failure, null);
            }
        });
    }

    /**
     * Takes the Play Store's answer to a purchase. Returns false when the result is not for the
     * purchase this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity hand the same result to its other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The pending listener and flag are cleared before the listener runs, so it can start a
        // new purchase at once.
        mPurchaseListener = null;
        flagEndAsync();

        Purchase purchase = null;
        IabResult result;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK
                && getResponseCode(data.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
            // With RESULT_OK and an OK response code, the purchase counts only if its data and
            // signature pass verification.
            purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                    : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a non-OK response code passes the store's own code on to the
            // listener.
            result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase, so that its item can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumption is identified by the purchase token, not by the SKU.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(),
                            purchase.getToken());
                    result = new IabResult(response, "Consume of sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult consumeResult = result;
                flagEndAsync();
                mMainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /** Unbinds the billing service now, or when the running async operation ends. */
    public synchronized void disposeWhenFinished() {
        // While an operation runs, unbinding is deferred to flagEndAsync, so the running worker
        // keeps its service.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        if (mServiceConn != null) {
            // Unbinds only when a bind succeeded, since a failed setup leaves the connection null.
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Synchronized with flagEndAsync and disposeWhenFinished, since operations end on worker
     * threads.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        // May run on a worker thread, and then the deferred dispose runs there too.
        mAsyncInProgress = false;
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    // A missing response code means OK.
    private static int getResponseCode(Bundle b) {
        // A null bundle or missing key counts as OK; the value is read as a Number, so an Integer
        // or a Long both work.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    // The purchase, or null when its data is missing or does not match its signature.
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        // With an empty public key every purchase is rejected, so no purchase can succeed.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(mSignatureBase64)) {
            Log.w(TAG, "Purchase data, signature or public key missing.");
            return null;
        }
        try {
            // The key is decoded from base64 as an X.509 public key, and the purchase data's bytes
            // are checked with SHA1withRSA.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchaseData.getBytes());
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return new Purchase(purchaseData, signature);
            }
            Log.w(TAG, "Signature verification failed.");
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            Log.w(TAG, "Purchase could not be verified: " + e);
        }
        return null;
    }
}
