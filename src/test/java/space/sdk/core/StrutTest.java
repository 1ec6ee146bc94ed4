/*
 * Checks strut encoding on a real header and on a padded strut small enough to trace byte by byte.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import space.sdk.core.entities.strut.ByteOrder;
import space.sdk.core.entities.strut.Strut;
import space.sdk.core.entities.strut.StrutElement;
import space.sdk.core.entities.strut.StrutInterface;
import space.sdk.core.struts.CCSDSHeaderStrut;

class StrutTest {

    /**
     * Fields are little-endian and padded to 6 bytes with 0xAA, then a big-endian checksum
     * follows, for 8 bytes in all.
     */
    @Strut(byteOrder = ByteOrder.LITTLE, size = 6, hasChecksum = true, checkSumOrder = ByteOrder.BIG, fillWith = (byte) 0xAA)
    public static class PaddedStrut extends StrutInterface<PaddedStrut> {
        @StrutElement
        public short a;
        @StrutElement
        public byte b;

        public PaddedStrut() throws Exception {
            // init runs in the constructor because encode and decode need the annotation and field
            // list it gathers.
            init();
        }
    }

    @Test
    void aHeaderEncodesToSixteenBigEndianBytesAndDecodesBack() throws Exception {
        TestBoot.sdk();
        CCSDSHeaderStrut header = new CCSDSHeaderStrut(0x10, 5, (short) 8, 1, (short) 7, (short) 9);
        byte[] bytes = header.encode();
        assertEquals(16, bytes.length);
        assertArrayEquals(new byte[]{0x18, 0x10, (byte) 0xC0, 0x05, 0x00, 0x08}, Arrays.copyOf(bytes, 6));

        CCSDSHeaderStrut decoded = new CCSDSHeaderStrut().decode(bytes);
        assertEquals(header.w1, decoded.w1);
        assertEquals(header.w2, decoded.w2);
        assertEquals(header.packetSize, decoded.packetSize);
        assertEquals(header.time, decoded.time);
        assertEquals(header.w6, decoded.w6);
        assertEquals(header.word7, decoded.word7);
        assertEquals(header.word8, decoded.word8);
    }

    @Test
    void sizeFillsWithTheFillByteAndTheChecksumGuardsDecoding() throws Exception {
        PaddedStrut strut = new PaddedStrut();
        strut.a = 0x0102;
        strut.b = 0x03;
        // 0x0201 + 0x03AA + 0xAAAA = 0xB055, appended big-endian.
        byte[] bytes = strut.encode();
        // a is written little-endian as 02 01, then b, then three 0xAA fill bytes up to size 6,
        // then the sum.
        assertArrayEquals(new byte[]{0x02, 0x01, 0x03, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xB0, 0x55}, bytes);

        // A fresh instance decodes, so the values can only come from the bytes.
        PaddedStrut decoded = new PaddedStrut().decode(bytes);
        assertEquals(0x0102, decoded.a);
        assertEquals(0x03, decoded.b);

        // Changing b's byte from 03 to 04 changes the recomputed sum, so decode must reject the
        // input.
        bytes[2] = 0x04;
        assertThrows(IllegalArgumentException.class, () -> new PaddedStrut().decode(bytes));
    }
}
