/*
 * Stand-in for the game's native library (C++): the native methods of JniBridgeCtrl that Java
 * calls, as a Robolectric shadow named in robolectric.properties. Each call is logged and recorded
 * with its arguments, so that a run shows what the game was told. getBase64EncodedPublicKey
 * answers the key that the stand-in holds: none until one is set.
 */
package com.seltator.cleopatraslots.device;

import android.util.Log;

import com.seltator.cleopatraslots.JniBridgeCtrl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(JniBridgeCtrl.class)
public class ShadowJniBridgeCtrl {
    private static final List<String> calls = new CopyOnWriteArrayList<>();
    private static String base64EncodedPublicKey;

    /** The calls the game has had, each as "name(arg, ...)". */
    public static List<String> calls() {
        return calls;
    }

    public static void setBase64EncodedPublicKey(String key) {
        base64EncodedPublicKey = key;
    }

    /** Forgets the calls and the key, as a new game does. */
    public static void reset() {
        calls.clear();
        base64EncodedPublicKey = null;
    }

    @Implementation
    protected static void setUserData(String sId, String sName, String sImageUrl) {
        record("setUserData", sId, sName, sImageUrl);
    }

    @Implementation
    protected static void sendIapString(String sReceipt, String sSignature, String sOrderId) {
        record("sendIapString", sReceipt, sSignature, sOrderId);
    }

    @Implementation
    protected static void BuyStatus(boolean bResult) {
        record("BuyStatus", bResult);
    }

    @Implementation
    protected static void facebookLoginStatus(boolean bSuc) {
        record("facebookLoginStatus", bSuc);
    }

    @Implementation
    protected static void facebookLogOutStatus(boolean bSuc) {
        record("facebookLogOutStatus", bSuc);
    }

    @Implementation
    protected static void facebookInviteFriendsStatus(boolean bSuc) {
        record("facebookInviteFriendsStatus", bSuc);
    }

    @Implementation
    protected static void facebookSendGiftStatus(boolean bSuc) {
        record("facebookSendGiftStatus", bSuc);
    }

    @Implementation
    protected static String getBase64EncodedPublicKey() {
        record("getBase64EncodedPublicKey");
        return base64EncodedPublicKey;
    }

    private static void record(String method, Object... args) {
        String call = method + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        Log.i("JniBridgeCtrl", "game <- " + call);
        calls.add(call);
    }
}
