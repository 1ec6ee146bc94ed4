/*
 * Empty marker interface; Main and SpaceSDK implement it.
 */
package space.sdk.core.entities.events;

public interface EventInterface {

}
