/*
 * Stand-in for the Urban Airship push SDK's Play Services helper, written from the app's own calls.
 */
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayServicesUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private PlayServicesUtils() {
    }

    /**
     * True when the Play Store app is installed on the device.
     */
    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing: the stand-in Play Services are always usable, so there is no error to resolve.
     */
    public static void handleAnyPlayServicesError(Activity activity) {
    }
}
