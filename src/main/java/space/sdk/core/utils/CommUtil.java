package space.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

public class CommUtil {
    private static final String SPLIT_1 = "§";
    private static final String SPLIT_2 = "|";

    public static Map<String, String> convertMessageToMap(String message) {
        // Drops one trailing NUL. An empty message throws StringIndexOutOfBoundsException here.
        if (message.charAt(message.length()-1) == '\0') {
            message = message.substring(0, message.length() - 1);
        }
        // § separates entries and | separates key from value, so "a|1§b" gives {a=1, b=""}. Later
        // duplicate keys overwrite earlier ones.
        String[] firstSplit = message.split(SPLIT_1);
        Map<String, String> map = new HashMap<>();
        for (String s : firstSplit) {
            String[] splitTwo = s.split("\\|");
            if (splitTwo.length == 1) {
                map.put(splitTwo[0], "");
            } else {
                map.put(splitTwo[0], splitTwo[1]);
            }
        }
        return map;
    }
}
