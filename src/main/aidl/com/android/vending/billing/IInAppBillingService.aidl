package com.android.vending.billing;

import android.os.Bundle;

/**
 * The Play Store's in-app billing service, version 3: only the calls that util.IabHelper makes.
 * Each Bundle carries RESPONSE_CODE (0 for OK).
 */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    /** BUY_INTENT: the PendingIntent that starts the purchase. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload);

    /** INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned items. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
