/*
 * Reads a GPIO line's value by running cat on its sysfs file.
 */
package space.sdk.core.utils;

import java.io.IOException;

public class GPIOUtil {

    public static String gpioValue(int gpio) {
        try {
            // Newlines are stripped, so "1\n" becomes "1".
            return CliUtil.exec("cat /sys/class/gpio/gpio" + gpio + "/value").replace("\n", "").replace("\r", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Integer gpioIntValue(int gpio) {
        String r = gpioValue(gpio);
        // A failed command gives -1.
        if (r == null) return -1;
        // Empty or non-numeric output throws NumberFormatException.
        return Integer.valueOf(r);
    }
}
