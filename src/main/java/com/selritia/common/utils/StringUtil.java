/*
 * Null-aware string helpers: an emptiness test and a literal, non-regex split that keeps empty
 * pieces.
 */
package com.selritia.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** 按分隔符（原样，不是正则）切分 */
    public static String[] split(String str, String separator) {
        if (str == null)
            return null;
        List<String> parts = new ArrayList<String>();
        int start = 0, at;
        // Each match closes one piece. An empty separator ends the loop at once, so the whole
        // string comes back as one element. Example: "a,,b" with "," gives ["a","","b"], and "a,"
        // gives ["a",""].
        while ((at = str.indexOf(separator, start)) >= 0 && !separator.isEmpty()) {
            parts.add(str.substring(start, at));
            start = at + separator.length();
        }
        // The tail after the last match is always added, so a non-null input always yields at
        // least one element.
        parts.add(str.substring(start));
        return parts.toArray(new String[0]);
    }
}
