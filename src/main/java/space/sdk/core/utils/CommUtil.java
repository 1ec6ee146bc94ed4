/*
 * Splits a message into §-separated entries of key|value and collects them into a map.
 */
package space.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

public class CommUtil {
    private static final String ENTRY_SEPARATOR = "§";
    private static final String VALUE_SEPARATOR = "|";

    public static Map<String, String> convertMessageToMap(String message) {
        // Drops one trailing NUL. An empty message throws here, because charAt(-1) is out of
        // range.
        if (message.charAt(message.length()-1) == '\0') {
            message = message.substring(0, message.length() - 1);
        }
        String[] entries = message.split(ENTRY_SEPARATOR);
        Map<String, String> map = new HashMap<>();
        for (String s : entries) {
            // The pipe is escaped because split takes a regex. "a|b|c" keeps a→b and drops c. A
            // bare key maps to "". For duplicate keys, the later entry wins.
            String[] keyValue = s.split("\\|");
            if (keyValue.length == 1) {
                map.put(keyValue[0], "");
            } else {
                map.put(keyValue[0], keyValue[1]);
            }
        }
        return map;
    }
}
