/*
 * Stand-in for the Amazon Appstore's purchasing service (com.amazon.device.iap, IAP 2.0), with only
 * the members this app calls. This device has no Appstore, so it answers as a store where nothing
 * is paid: this device's user in marketplace "US", a purchase that FAILED, no receipts in the
 * updates. Answers reach the registered listener on the main thread, as the real service's do;
 * notifyFulfillment is logged so that a run shows it.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;

public final class PurchasingService {
    private static final String TAG = "PurchasingService";
    public static final boolean IS_SANDBOX_MODE = false;
    private static Context context;
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context.getApplicationContext();
        PurchasingService.listener = listener;
    }

    public static RequestId getUserData() {
        UserData userData = user();
        return answer(() -> listener.onUserDataResponse(
                new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, userData)));
    }

    public static RequestId purchase(String sku) {
        UserData userData = user();
        Log.i(TAG, "purchase " + sku + ": not paid");
        return answer(() -> listener.onPurchaseResponse(
                new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, userData)));
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        UserData userData = user();
        return answer(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData, Collections.emptyList(), false)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        Log.i(TAG, "notifyFulfillment " + receiptId + " " + fulfillmentResult);
    }

    private static UserData user() {
        return new UserData(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID), "US");
    }

    private static RequestId answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
        return new RequestId();
    }
}
