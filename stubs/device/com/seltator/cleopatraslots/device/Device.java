/*
 * The device (Robolectric): what a phone with Google Play has before the app starts. The tests and
 * the start share it: the manifest's permissions are granted, the advertising-id service cannot
 * be bound, the device has its id, and the Play Store's billing service is installed.
 */
package com.seltator.cleopatraslots.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Random;

public final class Device {
    private static final String PLAY_STORE_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    public static void setUp() throws PackageManager.NameNotFoundException {
        setUp(new PlayStoreBillingService());
    }

    /** Sets the device up with the given Play Store billing service. */
    public static void setUp(IInAppBillingService.Stub playStore) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication device = shadowOf(app);
        device.grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        device.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));

        ComponentName service = new ComponentName("com.android.vending",
                "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(PLAY_STORE_BIND));
        device.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PLAY_STORE_BIND).setPackage("com.android.vending"), service, playStore);
    }
}
