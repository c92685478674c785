package com.seltator.cleopatraslots;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it sets up Facebook, the local notifications and the store's in-app
 * billing, and forwards its lifecycle to them.
 */
public class Cleopatraslots extends Cocos2dxActivity {
    public static boolean DEBUG_MODE = false;
    // The store whose billing is used: "google" or "amazon".
    public static String STORE = "google";
    // Tells the player that a purchase failed.
    public static Handler mBuyFailedHandler;
    private FacebookPlugin mFacebookPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBuyFailedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(Cleopatraslots.this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
            }
        };
        mFacebookPlugin = new FacebookPlugin(this);
        JniBridgeCtrl.mFBPlugin = mFacebookPlugin;
        LocalNotification.onCreate(this);
        InappSelectCtrl.initIapController(this, this, STORE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        InappSelectCtrl.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InappSelectCtrl.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InappSelectCtrl.onActivityResult(requestCode, resultCode, data);
        mFacebookPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        InappSelectCtrl.onDestroy();
        super.onDestroy();
    }

    /** This device's id. */
    public String jniGetUUID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
