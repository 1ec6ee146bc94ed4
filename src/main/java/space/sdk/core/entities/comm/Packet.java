/*
 * Contract for a packet built from a string by encode and turned back into one by decode.
 */
package space.sdk.core.entities.comm;

public interface Packet<T> {

    public Packet<T> encode(String data);

    public String decode();

}
