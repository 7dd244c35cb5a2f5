package com.duowan.bbs.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shows times of posts. */
public class DateUtil {

    /** The time, in milliseconds, as "2015-06-01 08:30". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
