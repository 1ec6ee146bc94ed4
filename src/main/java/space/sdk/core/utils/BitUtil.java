/*
 * Packs bit arrays, given as strings or ints, into bytes with bitlib's BitUtils. Bits are written
 * one per element, in array order. The String versions parse each entry and then delegate to the
 * int version.
 */
package space.sdk.core.utils;

import fr.devnied.bitlib.BitUtils;

public class BitUtil {

    public static byte[] byteArrayFromBitArray(String[] settings) {
        return bitUtilsFromBitArray(settings).getData();
    }

    public static BitUtils bitUtilsFromBitArray(String[] settings) {
        int[] values = new int[settings.length];
        int i = 0;
        for (String s : settings) {
            // parseInt throws NumberFormatException on non-numeric entries, such as "" or "1 ".
            values[i++] = Integer.parseInt(s);
        }
        return bitUtilsFromBitArray(values);
    }

    public static byte[] byteArrayFromBitArray(int[] settings) {
        return bitUtilsFromBitArray(settings).getData();
    }

    public static BitUtils bitUtilsFromBitArray(int[] settings) {
        // Sized from the element count, one bit per element.
        BitUtils bitUtils = new BitUtils(settings.length);
        for (int i : settings) {
            // Values other than 0 and 1 write nothing, so later bits move up a place. For example,
            // {1,2,0} writes only 1 then 0.
            switch (i) {
                case 0:
                    bitUtils.setNextBoolean(false);
                    break;
                case 1:
                    bitUtils.setNextBoolean(true);
                    break;
            }
        }
        return bitUtils;
    }
}
