/*
 * Stand-in for Google Play services on the device, as a Robolectric shadow named in
 * robolectric.properties: it answers "available", as a phone with Play services does.
 * GooglePlayServicesUtil itself stays the real package.
 */
package com.seltator.cleopatraslots.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
