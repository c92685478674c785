/*
 * Static bridge between native game code and Java. The package-private methods are called from
 * native code to drive the Facebook plugin and purchases. The native declarations are implemented
 * in the native library and called from Java to report results or fetch settings such as ad IDs
 * and the billing key. mFBPlugin must be assigned before any Facebook method runs.
 */
package com.seltator.cleopatraslots;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class JniBridgeCtrl {

    private static String TAG = "JniBridgeCtrl";
    protected static FacebookPlugin mFBPlugin;
    private static Context mContext;
    ///////////////////////////////////apk to cpp//////////////////////////////////

    static void fbInviteFriends(String urlcontent)
    {
        Log.v("####fbSendGift called", urlcontent);
        mFBPlugin.fbInviteFriends(urlcontent);
    }

    static void fbSendGift(String sGiftId, String sUid)
    {
        Log.v("####fbSendGift called", sUid);
        Log.v("####fbSendGift called", sGiftId);
        mFBPlugin.fbSendGift(sGiftId, sUid);
    }
    ///jni call
    static void jniFbLoginOrInvite()
    {
        Log.v(TAG, "============" +FacebookPlugin.ShareUrl);
        mFBPlugin.login();
    }
    static boolean jniGetFacebookStatus()
    {
        return mFBPlugin.isLogin();
    }
    static void jniFbLogOut()
    {
        mFBPlugin.logout(0);
    }
    /**
     * When billing is off, failure is reported at once through the same two channels
     * GoogleIapHelper uses: BuyStatus(false) to native code and a message to the activity's
     * buy-failed handler.
     */
    static void jniBuyItem(String productId)
    {
        MyLog.d(TAG, "===========buyItem is called from java with productId: " + productId);
        if(InappSelectCtrl.isBillingSupported()) {
            InappSelectCtrl.requestPurchase(productId);
        }else {
            BuyStatus(false);
            Message msg = Cleopatraslots.mBuyFailedHandler.obtainMessage();
            Cleopatraslots.mBuyFailedHandler.sendMessage(msg);
        }
    }

    static void jniFbShare(String shareUrl, String content)
    {
        FacebookPlugin.ShareUrl = shareUrl;
        FacebookPlugin.ShareCaption = content;
        mFBPlugin.onClickFbShare();
    }
    public static native void setUserData(String sId, String sName, String sImageUrl);
    public static native void sendIapString(String sReceipt, String sSignature, String sOrderId);
    public static native void BuyStatus(boolean bResult);
    public static native String getAdmobBannerId();
    public static native String getAdmobInterId();
    public static native String getAdmobRewardId();
    public static native int getAdSwitchFlag();
    public static native void facebookLoginStatus(boolean bSuc);
    public static native void firebaseSendToken(String sToken);
    public static native void onFBCommunity(String sUrl);
    public static native void displayRewardVideoComplete(boolean bReward);
    public static native void facebookSendGiftStatus(boolean bSuc);
    public static native void facebookInviteStatus(boolean bSuc);
    public static native void facebookInviteFriendsStatus(boolean bSuc);
    public static native void facebookLogOutStatus(boolean bSuc);
    public static native int getTime2CoinFull();
    /**
     * Read by the GoogleIapHelper constructor as the key for its IabHelper.
     */
    public static native String getBase64EncodedPublicKey();
}
