/*
 * Stand-in for the YY sign-in SDK (not the real SDK): Base64 text of a ticket, on one line.
 */
package com.yy.android.udbopensdk.utils;

import android.util.Base64;

public final class Base64Tools {
    private Base64Tools() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
