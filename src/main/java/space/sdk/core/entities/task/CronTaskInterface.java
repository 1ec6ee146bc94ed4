/*
 * Callback contract for cron-scheduled tasks found through sdk.module.
 */
package space.sdk.core.entities.task;

/**
 * Implemented by {@link CronTask} classes; run is called at each time of the cron expression.
 */
public interface CronTaskInterface {
    void run();
}
