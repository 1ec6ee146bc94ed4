package space.sdk.core.entities.task;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to run a task at a later date in time, and can only be run once.
 *
 * The class receiving <strong>@RunLater</strong> annotation must implement the {@link RunLaterInterface} interface, and must be marked with {@link Singleton} and annotation.
 * These classes must be declared within the sdk.module file and have public no argument constructors.
 *
 * @see RunLaterInterface
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RunLater {
    /**
     * The delay in milliseconds for the run later task to execute after.
     * @return the delay
     */
    long delay();

    /**
     * Name of the run later trigger, this needs to be unique to prevent conflicts.
     * @return the name
     */
    String name();
}
