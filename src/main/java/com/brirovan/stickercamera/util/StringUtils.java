package com.brirovan.stickercamera.util;

public class StringUtils {

    /**
     * Removes the leading characters found in stripChars, or leading whitespace when stripChars
     * is null. A null or empty str is returned as it is.
     */
    public static String stripStart(String str, String stripChars) {
        if (str == null || str.length() == 0)
            return str;
        int start = 0;
        int end = str.length();
        if (stripChars == null) {
            while (start != end && Character.isWhitespace(str.charAt(start)))
                start++;
        } else if (stripChars.length() == 0) {
            return str;
        } else {
            while (start != end && stripChars.indexOf(str.charAt(start)) != -1)
                start++;
        }
        return str.substring(start);
    }
}
