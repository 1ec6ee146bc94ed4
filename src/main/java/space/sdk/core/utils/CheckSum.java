/*
 * Adds a byte array as big-endian 16-bit words, and the total wraps at 16 bits.
 */
package space.sdk.core.utils;

public class CheckSum {

    private byte[] bytes;

    private int sum;

    public CheckSum(byte[] bytes) {
        this.bytes = bytes;
        short total = 0;
        // A final odd byte is ignored. For example, {0x01,0x02,0x03} sums only 0x0102.
        for (int i = 1; i < bytes.length; i+=2) {
            total += (this.bytes[i] & 0xFF) + ((this.bytes[i-1] & 0xFF)<<8);
        }
        this.sum = total;
    }

    public short getSum() {
        return (short) sum;
    }
}
