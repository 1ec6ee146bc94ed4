/*
 * Base for transports: subclasses supply connect, disconnect, read and write, route does nothing
 * unless overridden, and isEnabled starts false.
 */
package space.sdk.core.entities.comm;

public abstract class CommAdapter {

    private boolean isEnabled = false;

    public abstract void connect();

    public abstract void disconnect();

    public abstract void read();

    public abstract void write(byte[] data);

    public void route(String from){

    };

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
