/*
 * Sums the data as big-endian 16-bit words into a wrapping short, ignoring an odd trailing byte;
 * {1,2,3,4} gives 0x0102 + 0x0304 = 0x0406.
 */
package space.sdk.core.entities.checksum;

public class CheckSum {
    private byte[] bytes;
    private int sum;
    public CheckSum(byte[] data) {
        bytes = data;
        short checksum = 0;
        for(int s = 1; s < bytes.length; s+=2) {
            checksum += (this.bytes[s] & 0xFF) + ((this.bytes[s-1] & 0xFF) << 8);
        }
        sum = checksum;
    }

    public short getSum(){
        return (short)sum;
    }
}
