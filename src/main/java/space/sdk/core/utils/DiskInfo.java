/*
 * Native bindings for disk block statistics. The shared library loads from lib/, relative to the
 * working directory, when the class first initializes.
 */
package space.sdk.core.utils;

import java.io.File;

public class DiskInfo {
    static {
        System.load(new File("lib/libJDiskInfo.so").getAbsolutePath());
    }

    public native static boolean query(String mountpoint);


    public native static long getBlockSize();


    public native static long getBlockTotalCount();


    public native static long getBlockFreeCount();


    public native static long getBlockUsedCount();

}
