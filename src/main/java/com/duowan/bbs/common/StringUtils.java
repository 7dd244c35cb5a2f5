package com.duowan.bbs.common;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The text without the tag at its start and end. */
    public static String trimTag(String s, String tag) {
        while (s.startsWith(tag)) {
            s = s.substring(tag.length());
        }
        while (s.endsWith(tag)) {
            s = s.substring(0, s.length() - tag.length());
        }
        return s;
    }
}
