/*
 * Stand-in for the Urban Airship push SDK: a small in-memory replacement written from the app's
 * own calls (takeOff, shared and getPushManager). No push service is contacted.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

/**
 * The one shared push client of the application.
 */
public final class UAirship {

    private static volatile UAirship sShared;

    private final PushManager mPushManager = new PushManager();

    private UAirship() {
    }

    /**
     * Starts the client; the Application calls it from onCreate. Each call (a new Application)
     * starts with a fresh, empty push state.
     */
    public static void takeOff(Application application) {
        sShared = new UAirship();
    }

    /**
     * @throws IllegalStateException when takeOff has not been called yet
     */
    public static UAirship shared() {
        UAirship shared = sShared;
        if (shared == null) {
            throw new IllegalStateException("UAirship.takeOff must be called before shared()");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
