/*
 * Stand-in for the Urban Airship push SDK's PushManager: keeps the push settings the app gives it
 * in memory so they can be read back. Nothing is sent anywhere.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public final class PushManager {

    /**
     * The broadcast this stand-in's push service would send to the app's package when the user
     * opens one of its notifications.
     */
    public static final String ACTION_MESSAGE_OPENED = "com.urbanairship.push.MESSAGE_OPENED";

    /** On by default, like the app's notification preference. */
    private boolean mPushEnabled = true;
    private String mAlias;
    private Set<String> mTags = new HashSet<>();

    public synchronized void setPushEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    public synchronized boolean isPushEnabled() {
        return mPushEnabled;
    }

    /**
     * @param alias the alias, or null to remove it
     */
    public synchronized void setAlias(String alias) {
        mAlias = alias;
    }

    public synchronized String getAlias() {
        return mAlias;
    }

    /**
     * Returns a copy, so changing it has no effect until it is passed to setTags.
     */
    public synchronized Set<String> getTags() {
        return new HashSet<>(mTags);
    }

    /**
     * Replaces all tags with a copy of the given set.
     */
    public synchronized void setTags(Set<String> tags) {
        mTags = new HashSet<>(tags);
    }
}
