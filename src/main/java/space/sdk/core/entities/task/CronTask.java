package space.sdk.core.entities.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to run a task over time based on a cron expression.
 *
 * The class receiving <strong>@CronTask</strong> annotation must implement the {@link CronTaskInterface} interface, and must be marked with {@link Singleton} and annotation.
 * These classes must be declared within the sdk.module file and have public no argument constructors.
 *
 * @see CronTaskInterface
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CronTask {
    /**
     * Specifies a cron expression to run the task on.
     * @return a cron expression string value
     */
    String cronExpression();
}
