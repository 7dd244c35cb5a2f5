/*
 * Stand-in for the YY sign-in SDK (not the real SDK): a new picture code for the pending login.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class GetPicCodeAck implements IUdbResult {
    public String strInternalId;
    public byte[] imgByte;

    public GetPicCodeAck(String strInternalId, byte[] imgByte) {
        this.strInternalId = strInternalId;
        this.imgByte = imgByte;
    }
}
