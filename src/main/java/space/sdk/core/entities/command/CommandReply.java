/*
 * Command reply where ACK reports success and NAK failure; each carries a payload string that
 * starts empty and that setPayload changes on the constant itself.
 */
package space.sdk.core.entities.command;

public enum CommandReply {

    ACK(true),
    NAK(false);

    private boolean success;
    private String payload;

    CommandReply(boolean success){
        this.success = success;
        payload = "";
    }

    public CommandReply setPayload(String payload){
        this.payload = payload;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getPayload() {
        return payload;
    }
}
