/*
 * Static logging shortcuts that pass messages to android.util.Log, under TAG or a caller-given
 * tag, but only while LOG_ENABLED is true; with it false as written, every call does nothing.
 */
package cz.galrania.aaa_auto.utility;

import android.util.Log;

public class Logcat {

    /**
     * A compile-time constant, so changing it switches every overload on or off at once.
     */
    public static final boolean LOG_ENABLED = false;

    public static final String TAG = "AAAAuto";

    public static void i(String msg) {

        // Concatenating with "" turns a null msg into the text null before it reaches Log.
        if (LOG_ENABLED) Log.i(TAG, "" + msg);
    }

    public static void i(String tag, String msg) {

        if (LOG_ENABLED) Log.i(tag, "" + msg);
    }

    public static void v(String msg) {

        if (LOG_ENABLED) Log.v(TAG, "" + msg);
    }

    public static void v(String tag, String msg) {

        if (LOG_ENABLED) Log.v(tag, "" + msg);
    }

    public static void d(String msg) {

        if (LOG_ENABLED) Log.d(TAG, "" + msg);
    }

    public static void d(String tag, String msg) {

        if (LOG_ENABLED) Log.d(tag, "" + msg);
    }

    public static void e(String msg) {

        if (LOG_ENABLED) Log.e(TAG, "" + msg);
    }

    public static void e(String tag, String msg) {

        if (LOG_ENABLED) Log.e(tag, "" + msg);
    }

    /**
     * The Throwable overloads hand tr to Log so its stack trace is written with the message.
     */
    public static void e(String msg, Throwable tr) {

        if (LOG_ENABLED) Log.e(TAG, "" + msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {

        if (LOG_ENABLED) Log.e(tag, "" + msg, tr);
    }

    public static void w(String msg) {

        if (LOG_ENABLED) Log.w(TAG, "" + msg);
    }

    public static void w(String tag, String msg) {

        if (LOG_ENABLED) Log.w(tag, "" + msg);
    }
}
