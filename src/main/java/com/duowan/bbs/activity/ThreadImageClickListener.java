package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/** ThreadView's picture button: a photo (request 1) or a picture of the album (request 0). */
class ThreadImageClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadImageClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(view).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.startActivityForResult(which == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), which == 0 ? 1 : 0);
            }
        }).show();
    }
}
