/*
 * Parses the purchase data that the Play Store signed, keeping the raw text and the signature
 * beside the fields read from it. The constructor throws JSONException when the text isn't JSON or
 * lacks productId or purchaseToken. orderId is optional.
 */
package com.seltator.cleopatraslots.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the purchase data that the Play Store signed, and its signature.
 */
public class Purchase {
    /**
     * The raw text is kept as received, since the signature was made over these exact bytes.
     */
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = o.getString("productId");
        mOrderId = o.optString("orderId");
        // The token is what consumeAsync later sends to consume this purchase.
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
