/*
 * Callback contract for one-shot delayed tasks that ThreadService schedules.
 */
package space.sdk.core.entities.task;

/**
 * Implemented by {@link RunLater} classes; run is called once after the delay.
 */
public interface RunLaterInterface {
    void run();
}
