/*
 * Marker interface; its name field is implicitly static and final, so it is always null.
 */
package space.sdk.core.entities.command;

public interface NebulaCommand {

    String name = null;

}
