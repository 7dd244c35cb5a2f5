/*
 * Stand-in for the YY sign-in SDK (not the real SDK): the answer to a login. resCode 0 = signed
 * in, 1 = picture code needed, 10 = wrong picture code, 2 = dynamic token needed (see
 * dynamicTokenReqs), any other value = refused.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.ArrayList;
import java.util.List;

public class LoginAck2 implements IUdbResult {

    public static class DynamicTokenReq {
        /** 2 = mobile token, 4 = hardware token, 8 = SMS code. */
        public int tokenType;
    }

    public static class LoginData {
        public String cookie;
    }

    public int resCode;
    public String picId;
    public byte[] picData;
    public List<DynamicTokenReq> dynamicTokenReqs = new ArrayList<>();
    public long yyuid;
    /** Set only when resCode is 0. */
    public LoginData loginData;

    private final String resCodeInfo;

    public LoginAck2(int resCode, String resCodeInfo) {
        this.resCode = resCode;
        this.resCodeInfo = resCodeInfo;
    }

    public String getResCodeInfo() {
        return resCodeInfo;
    }
}
