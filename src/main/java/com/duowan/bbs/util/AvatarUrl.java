package com.duowan.bbs.util;

import com.duowan.bbs.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/** Avatar addresses of forum users, and the cookies that sign a user in to the forum. */
public class AvatarUrl {

    /** The avatar of a user; size is "small", "middle" or "big". */
    public static String build(int uid, String size) {
        return AppConfig.BBS_URL + "uc_server/avatar.php?uid=" + uid + "&size=" + size;
    }

    /** The forum's sign-in cookies, each pair ended by ';'. */
    public static String buildAuthCookie(String auth, String saltkey) {
        return "bbs_auth=" + auth + ";bbs_saltkey=" + saltkey + ";";
    }

    /** The name=value pairs of a cookie header, each ended by ';', without blanks or empty parts. */
    public static String normalizeCookie(String cookie) {
        StringBuilder normalized = new StringBuilder();
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().contains("=")) {
                    normalized.append(pair.trim()).append(';');
                }
            }
        }
        return normalized.toString();
    }

    /** One Set-Cookie value for each name=value pair of the header and each domain. */
    public static List<String> splitCookies(String cookie, List<String> domains) {
        List<String> cookies = new ArrayList<>();
        for (String pair : normalizeCookie(cookie).split(";")) {
            if (pair.isEmpty()) {
                continue;
            }
            for (String domain : domains) {
                cookies.add(pair + "; domain=" + domain + "; path=/");
            }
        }
        return cookies;
    }
}
