/*
 * Single-method contract for handing a Runnable to an implementation to run as a callback.
 */
package cz.galrania.aaa_auto.task;

public interface TaskManager {

    void runTaskCallback(Runnable runnable);
}
