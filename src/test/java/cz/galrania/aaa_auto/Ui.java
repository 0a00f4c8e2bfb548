/*
 * Polls a condition for up to 20 seconds, running the main looper's queued tasks and sleeping 5 ms
 * between checks. It then fails the test with the given label if the condition still does not
 * hold.
 */
package cz.galrania.aaa_auto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper while the app waits for the replacement server.
 */
public final class Ui {

    private Ui() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
