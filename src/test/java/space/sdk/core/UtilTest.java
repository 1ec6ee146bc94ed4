/*
 * Runs the static utilities on fixed inputs and compares exact results; the shell, GPIO and disk
 * tests expect a host with /usr/local/nebula, a writable /sys/class/gpio and a mounted root.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

import space.sdk.core.utils.BitUtil;
import space.sdk.core.utils.CliUtil;
import space.sdk.core.utils.CommUtil;
import space.sdk.core.utils.DiskInfo;
import space.sdk.core.utils.GPIOUtil;

class UtilTest {

    @Test
    void bitsPackMostSignificantFirstAndOtherValuesWriteNoBit() {
        // Bits 1,0,1,1,0,0,0,0 give 10110000, which is 0xB0, so the first element is the top bit.
        assertArrayEquals(new byte[]{(byte) 0xB0}, BitUtil.byteArrayFromBitArray(new int[]{1, 0, 1, 1, 0, 0, 0, 0}));
        // 0xC0 is 11000000: the "2" takes no position, the two 1s land in bits 7 and 6, and the
        // unfilled low bits stay zero.
        assertArrayEquals(new byte[]{(byte) 0xC0}, BitUtil.byteArrayFromBitArray(new String[]{"1", "2", "1"}));
    }

    @Test
    void bothCheckSumsAddBigEndianWordsWrapAndSkipAnOddByte() {
        byte[] data = {0x01, 0x02, 0x03, 0x04, 0x05};
        // 0x0102 + 0x0304 = 0x0406; the trailing odd byte 0x05 is left out.
        assertEquals(0x0406, new space.sdk.core.utils.CheckSum(data).getSum());
        assertEquals(0x0406, new space.sdk.core.entities.checksum.CheckSum(data).getSum());
        byte[] wraps = {(byte) 0xFF, (byte) 0xFF, 0x00, 0x02};
        // 0xFFFF + 0x0002 = 0x10001, cut to 16 bits gives 1, with no end-around carry added.
        assertEquals(1, new space.sdk.core.utils.CheckSum(wraps).getSum());
        assertEquals(1, new space.sdk.core.entities.checksum.CheckSum(wraps).getSum());
    }

    @Test
    void aMessageSplitsIntoKeysAndValues() {
        // The section sign separates pairs and the bar separates key from value; the trailing NUL
        // is dropped and a pair with no bar gets an empty value.
        assertEquals(Map.of("a", "1", "b", ""), CommUtil.convertMessageToMap("a|1§b\0"));
    }

    @Test
    void commandsRunThroughTheShellInTheInstallFolder() throws Exception {
        // The pipe only works through a shell, and the expected text keeps each trailing newline.
        assertEquals("/usr/local/nebula\nHI\n", CliUtil.exec("pwd; echo hi | tr a-z A-Z"));
    }

    @Test
    void gpioValueIsReadFromTheBoardFolder() throws Exception {
        Files.createDirectories(Paths.get("/sys/class/gpio/gpio7"));
        Files.writeString(Paths.get("/sys/class/gpio/gpio7/value"), "1\n");
        // The value file holds "1\n", so the read must drop the newline before parsing.
        assertEquals(1, GPIOUtil.gpioIntValue(7));
    }

    @Test
    void diskInfoMatchesTheFileSystemSizes() {
        File root = new File("/");
        assertTrue(DiskInfo.query("/"));
        // Block size times total blocks must equal what the JDK reports for the root.
        assertEquals(root.getTotalSpace(), DiskInfo.getBlockSize() * DiskInfo.getBlockTotalCount());
        assertEquals(DiskInfo.getBlockTotalCount(), DiskInfo.getBlockFreeCount() + DiskInfo.getBlockUsedCount());
    }
}
