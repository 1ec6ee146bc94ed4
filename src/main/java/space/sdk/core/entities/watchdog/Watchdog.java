package space.sdk.core.entities.watchdog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to mark objects as watcher objects, these objects typically keep track of a state, or another thread.
 * If a thread fails to issue calls or act in your specified behavior your object will be rebooted back to its initial state before manager threads get restarted if needed.
 *
 * The class receiving <strong>@Watchdog</strong> annotation must implement the {@link WatchdogInterface} interface, and must be marked with {@link Singleton} and annotation.
 * These classes must be declared within the service package and have public access modifier and public no argument constructors.
 *
 * @see WatchdogInterface
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Watchdog {
    // This annotation does not use any values.
}
