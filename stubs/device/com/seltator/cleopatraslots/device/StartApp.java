/*
 * The start: launches Cleopatraslots on the Robolectric device the way a phone does (create,
 * start, resume), with the log on the console. -Dstore=amazon picks the Amazon store,
 * -Ddebug=true turns on the game's debug log.
 */
package com.seltator.cleopatraslots.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltator.cleopatraslots.Cleopatraslots;
import com.seltator.cleopatraslots.MyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Device.setUp();
        Cleopatraslots.STORE = System.getProperty("store", "google");
        MyLog.setDebuggable(Boolean.getBoolean("debug"));
        Robolectric.buildActivity(Cleopatraslots.class).setup();
        // A second for the app's first answers (billing setup, inventory) to arrive.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Cleopatraslots started; the game was told: " + ShadowJniBridgeCtrl.calls());
    }
}
