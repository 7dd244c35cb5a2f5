/*
 * Stand-in for the YY sign-in SDK (not the real SDK): the answer to an SMS code request
 * (resCode 0 = sent).
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class SendSmsCodeAck2 implements IUdbResult {
    public int resCode;

    private final String resCodeInfo;

    public SendSmsCodeAck2(int resCode, String resCodeInfo) {
        this.resCode = resCode;
        this.resCodeInfo = resCodeInfo;
    }

    public String getResCodeInfo() {
        return resCodeInfo;
    }
}
