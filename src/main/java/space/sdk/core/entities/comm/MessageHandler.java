/*
 * Routing callback that takes a raw Packet and returns a boolean.
 */
package space.sdk.core.entities.comm;

public interface MessageHandler {

    public boolean route(Packet from);

}
