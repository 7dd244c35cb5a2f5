/*
 * Lets the user change the profile avatar and signature. onCreateView reads the uid and signature
 * from the arguments, loads the avatar from the server and fills the signature field. The field's
 * watcher keeps a remaining-character counter up to date. Tapping the avatar opens the picture
 * selector, and onActivityResult stores the picked local file path. The save button sends that
 * path together with the signature. The fragment listens on the default EventBus from
 * onViewCreated to get the reply, which either shows a toast or finishes the hosting activity.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.event.UserInfoEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Edits the user's avatar and signature. Saving posts through ForumApi, and the page closes only
 * when a successful UserInfoEvent arrives.
 */
public class EditUserInfoFragment extends BaseFragment {

    /**
     * Set from the arguments in onCreateView; a value of 0 makes the analytics fall back to the
     * signed-in user's id.
     */
    private int uid;
    private SimpleDraweeView avatarView;
    private TextView signatureLengthView;
    private EditText signatureEdit;
    /**
     * Read from an integer resource; the counter shows this minus the current text length.
     */
    private int signatureMaxLength;

    /**
     * Null until a picture is picked; an empty path with an unchanged signature means save has
     * nothing to send.
     */
    private String avatarPath;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Runs for every tap, including back, before the action is chosen.
            hideKeyboard();
            String eventName = null;
            switch (v.getId()) {
                case R.id.iv_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_save:
                    String newSignature = signatureEdit.getText().toString();
                    // nothing changed: just leave the page
                    if (TextUtils.isEmpty(avatarPath) && TextUtils.equals(getArguments().getString("signature"), newSignature)) {
                        getActivity().onBackPressed();
                        break;
                    }

                    // avatarPath is still null here when only the signature changed; the page
                    // stays open until the UserInfoEvent reply.
                    ForumApi.updateAvatar(newSignature, avatarPath);
                    eventName = "编辑资料页_保存";
                    break;
                case R.id.fl_avatar:
                    // The picked picture comes back through onActivityResult below.
                    SelectPicActivity.startFromFragment(EditUserInfoFragment.this);
                    eventName = "编辑资料页_头像";
                default:
                    break;
            }
            // Only save and avatar taps set an event name; back and an unchanged save log nothing.
            if (eventName != null) {
                // A uid of 0 from the arguments stands for the signed-in user, so that user's id
                // is logged instead.
                final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(userId));
                    }
                });
            }
        }
    };

    public static EditUserInfoFragment newInstance() {
        return new EditUserInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_info, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_save).setOnClickListener(clickListener);
        view.findViewById(R.id.fl_avatar).setOnClickListener(clickListener);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        signatureLengthView = (TextView) view.findViewById(R.id.tv_signture_length);
        signatureEdit = (EditText) view.findViewById(R.id.et_signture);
        signatureEdit.addTextChangedListener(textWatcher);
        signatureMaxLength = getResources().getInteger(R.integer.signture_length);
        signatureLengthView.setText(String.valueOf(signatureMaxLength));

        uid = getArguments().getInt("uid");
        // The current-time query makes each URL distinct, so an image cache cannot return the old
        // avatar stored under an earlier URL.
        String url = AvatarUrl.build(uid, "big") + "?time=" + System.currentTimeMillis();
        avatarView.setImageURI(Uri.parse(url));

        String signature = getArguments().getString("signature");
        // Setting the text fires the watcher, so the counter already reflects the loaded
        // signature.
        signatureEdit.setText(signature);
        return view;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int currentLength = signatureEdit.getText().toString().length();
            // With a limit of 30 and 12 characters the counter shows 18; text longer than the
            // limit gives a negative number.
            int lengthLeft = signatureMaxLength - currentLength;
            signatureLengthView.setText(String.valueOf(lengthLeft));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so onEventMainThread receives the UserInfoEvent reply to a save.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1001 that carries data is used; the first selected image
        // becomes the avatar and is previewed from its local file.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ImageItem> selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
            if (selectedImages != null && selectedImages.size() > 0) {
                ImageItem image = selectedImages.get(0);
                avatarPath = image.path;
                avatarView.setImageURI(Uri.parse("file://" + avatarPath));
            }
        }
    }

    /**
     * A failure shows the server message if there is one, otherwise a fixed text, and keeps the
     * page open; a success finishes the hosting activity.
     */
    public void onEventMainThread(UserInfoEvent event) {
        if (!event.isSuccess()) {
            if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                Toast.makeText(getActivity(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "编辑资料失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            getActivity().finish();
        }
    }

    private void hideKeyboard() {
        // getContext is null once the fragment is detached, and then nothing is done.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // The signature field takes focus first, and its window token is the one passed to
            // hide the keyboard.
            signatureEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signatureEdit.getWindowToken(), 0);
        }
    }
}
