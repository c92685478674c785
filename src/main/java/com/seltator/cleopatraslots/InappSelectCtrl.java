/*
 * Routes billing calls to the Google or Amazon helper according to the market string given to
 * initIapController, which must run first because every other method reads mMarketSel. Lifecycle
 * calls meant for one market do nothing for the other.
 */
package com.seltator.cleopatraslots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class InappSelectCtrl {
    private static String mMarketSel;
    private static GoogleIapHelper mGoogleIapHelper;
    private static AmazonIapHelper mAmazonIapHelper;
    /**
     * Only "google" or "amazon" sets mMarketSel and builds a helper; any other string leaves both
     * unset.
     */
    static void initIapController(Context context, Activity activity, String sCountry)
    {
        if(sCountry.equals("google")){
            mGoogleIapHelper = new GoogleIapHelper(context, activity);
            mMarketSel = sCountry;
        }else if(sCountry.equals("amazon")){
            mMarketSel = sCountry;
            mAmazonIapHelper = new AmazonIapHelper(context, activity);
        }
    }
    /**
     * "google" falls through to the Google helper's setup flag, "amazon" always reports true, and
     * any other value also asks the Google helper.
     */
    static boolean isBillingSupported()
    {
        if(mMarketSel.equals("google")){
        }else if(mMarketSel.equals("amazon")){
            return true;
        }else{
            return mGoogleIapHelper.isBillingSupported();
        }
        return mGoogleIapHelper.isBillingSupported();
    }
    static void requestPurchase(String productId)
    {
        if(mMarketSel.equals("google")){
            mGoogleIapHelper.requestPurchase(productId);
        }else if(mMarketSel.equals("amazon")){
            mAmazonIapHelper.requestPurchase(productId);
        }
    }
    static void onResume()
    {
        if(mMarketSel.equals("google")){
        }else if(mMarketSel.equals("amazon")){
            mAmazonIapHelper.onResume();
        }
    }
    /**
     * For "amazon" the result is reported as handled without being inspected.
     */
    static boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if(mMarketSel.equals("google")){
            return mGoogleIapHelper.onActivityResult(requestCode, resultCode, data);
        }else if(mMarketSel.equals("amazon")){
            return true;
        }else{
            return mGoogleIapHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
    static void onStart()
    {
        if(mMarketSel.equals("google")){
        }else if(mMarketSel.equals("amazon")){
        }
    }
    static void onDestroy()
    {
        if(mMarketSel.equals("google")){
            mGoogleIapHelper.onDestroy();
        }else if(mMarketSel.equals("amazon")){
            mAmazonIapHelper.onDestroy();
        }
    }
}
