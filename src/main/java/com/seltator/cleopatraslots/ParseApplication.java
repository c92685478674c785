/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.seltator.cleopatraslots;

import android.app.Application;

public class ParseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
