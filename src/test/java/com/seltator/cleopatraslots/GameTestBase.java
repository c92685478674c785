/*
 * Starts the game on the Robolectric device and settles it, then lets subclasses read the recorded
 * native calls through game(). start() sets up the device with the given billing service, sets
 * Cleopatraslots.STORE, and builds the activity through setup() before settling. Recorded calls
 * are reset before each test.
 */
package com.seltator.cleopatraslots;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.seltator.cleopatraslots.device.Device;
import com.seltator.cleopatraslots.device.PlayStoreBillingService;
import com.seltator.cleopatraslots.device.ShadowJniBridgeCtrl;
import com.seltator.cleopatraslots.util.IabHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the game on the device the way a phone does, and reads what the game was told. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Cleopatraslots activity;

    @Before
    public void newGame() {
        // JUnit runs this before any subclass @Before, so a subclass's start() or key setup
        // happens after the reset.
        ShadowJniBridgeCtrl.reset();
    }

    protected void start(String store) throws Exception {
        start(store, new PlayStoreBillingService());
    }

    protected void start(String store, IInAppBillingService.Stub playStore) throws Exception {
        Device.setUp(playStore);
        Cleopatraslots.STORE = store;
        activity = Robolectric.buildActivity(Cleopatraslots.class).setup().get();
        settle();
    }

    protected static List<String> game() {
        return ShadowJniBridgeCtrl.calls();
    }

    /** Runs the main looper, the game's queue with it, until it and the billing threads are done. */
    protected static void settle() {
        // The run is settled when the main looper is idle and no thread has a stack frame whose
        // class name starts with IabHelper's, which also matches its nested classes.
        waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().values()
                .stream().flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().startsWith(IabHelper.class.getName())));
    }

    protected static void waitFor(BooleanSupplier done) {
        // It tries up to 250 rounds of 20 ms, about five seconds. It does not fail when time runs
        // out. The final idle runs whatever was queued last, and an interrupt fails the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
