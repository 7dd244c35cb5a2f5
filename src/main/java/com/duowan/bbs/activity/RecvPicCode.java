/*
 * Handles the answer to a picture-code request for Register: on success it keeps pic_id and
 * decodes pic_data into picCodeImage. Either way the loading view is hidden and the code area
 * shown.
 */
package com.duowan.bbs.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.util.UiHelper;
import com.yy.udbsdk.UIListener;

/** A new picture code for Register: shown in place of the loader, its id kept for the submit. */
class RecvPicCode implements UIListener {

    private final Register register;

    RecvPicCode(Register register) {
        this.register = register;
    }

    @Override
    public void onDone(Bundle values) {
        register.picId = values.getString("pic_id");
        byte[] data = values.getByteArray("pic_data");
        // decodeByteArray gives null for bytes it cannot decode, which leaves the image blank.
        register.picCodeImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        register.loadingLayout.setVisibility(View.GONE);
        register.picCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String message) {
        register.loadingLayout.setVisibility(View.GONE);
        register.picCodeLayout.setVisibility(View.VISIBLE);
        // On error the code area is still shown, with whatever image it had, and the message is
        // toasted.
        UiHelper.showToast(register.context, message);
    }
}
