/*
 * Hosts the profile editing screen in one fragment container. launch puts the user id and current
 * signature into the intent extras. On first creation onCreate gives those extras to a new
 * fragment as its arguments.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class EditUserInfoActivity extends BaseFragmentActivity {

    private EditUserInfoFragment fragment;

    public static void launch(Context context, int uid, String signature) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        Bundle b = new Bundle();
        b.putInt("uid", uid);
        b.putString("signature", signature);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is only looked up; adding it again would stack a second copy.
        if (savedInstanceState != null) {
            fragment = (EditUserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = EditUserInfoFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.fragment_container, fragment)
                                       .commit();
        }
    }

}
