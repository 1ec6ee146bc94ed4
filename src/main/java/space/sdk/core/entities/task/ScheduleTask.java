/*
 * The name only labels the task in the Thread Service log line. delay and period are passed
 * unchanged to scheduleAtFixedRate.
 */
package space.sdk.core.entities.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs a {@link NebulaTask} first after delay milliseconds, then every period milliseconds.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ScheduleTask {
    String name();

    long delay();

    long period();
}
