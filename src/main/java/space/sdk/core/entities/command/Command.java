/*
 * Runtime-retained type annotation carrying a command name, so the name can be read from the class
 * by reflection.
 */
package space.sdk.core.entities.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Command {
    String name();
}
