/*
 * Lets a user write a new forum thread or edit an existing post, and sends the result to the
 * server through ForumApi. The arguments choose the mode: a nonzero forum id means a new thread;
 * otherwise tid and pid identify a post. That post is requested when the view is created and
 * arrives through EventBus in onEventMainThread, which fills the title, body, pictures and type.
 * Submitting runs a chain of callbacks: upload local pictures, delete server attachments the user
 * removed, then publish or save the edit with the final attachment ids. The picture panel and the
 * type panel open one at a time and alternate with the soft keyboard.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.event.EditPostEvent;
import com.duowan.bbs.event.GenericResultEvent;
import com.duowan.bbs.event.ImageUploadEvent;
import com.duowan.bbs.event.ThreadLoadEvent;
import com.duowan.bbs.event.ThreadPublishEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.AddPicView;
import com.duowan.bbs.widget.ImageEditText;
import com.duowan.bbs.widget.SelectThreadTypeView;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ComposeThreadFragment extends BaseFragment {

    /**
     * Intent extra keys read by ComposeThreadActivity; the fragment's own arguments use the
     * shorter keys set in newComposeInstance and newEditInstance.
     */
    public static final String EXTRA_FID = "com.duowan.bbs.FID";
    public static final String EXTRA_TYPES_KEYS = "com.duowan.bbs.TYPES_KEYS";
    public static final String EXTRA_TYPES_VALUES = "com.duowan.bbs.TYPES_VALUES";
    public static final String EXTRA_TYPE_ID_REQUIRED = "com.duowan.bbs.TYPE_ID_REQUIRED";
    public static final String EXTRA_TYPE_ID = "com.duowan.bbs.TYPE_ID";
    public static final String EXTRA_TID = "com.duowan.bbs.TID";
    public static final String EXTRA_PID = "com.duowan.bbs.PID";

    /**
     * Given to the loading dialog as its target request code; onActivityResult finishes the
     * activity on request code 1, which equals this value.
     */
    private static final int DIALOG_TYPE_LOADING = 1;

    /**
     * Compose-mode arguments leave tid and pid absent, so onAttach reads them as 0. The two type
     * arrays may be null and must be parallel, or bindThreadTypes hides the selector.
     */
    public static ComposeThreadFragment newComposeInstance(int fid, int typeId,
                                                           String[] threadTypeKeys,
                                                           String[] threadTypeValues,
                                                           boolean typeRequired) {
        ComposeThreadFragment fragment = new ComposeThreadFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("fid", fid);
        bundle.putInt("type_id", typeId);
        bundle.putStringArray("types_keys", threadTypeKeys);
        bundle.putStringArray("types_values", threadTypeValues);
        bundle.putBoolean("type_id_required", typeRequired);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Edit-mode arguments have no fid, so forumId reads as 0, and every later mode check treats
     * that as editing.
     */
    public static ComposeThreadFragment newEditInstance(int tid, int pid) {
        ComposeThreadFragment fragment = new ComposeThreadFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("tid", tid);
        bundle.putInt("pid", pid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nonzero only in compose mode; publishWithImages, showPublishError and the text watcher
     * branch on it.
     */
    private int forumId;
    /**
     * Selected thread type id; 0 or below counts as none, which submitPost rejects when
     * typeRequired is set.
     */
    private int typeId;
    private boolean typeRequired;
    private int tid;
    private int pid;
    /**
     * Server's first value for the edited post; a value of 1 makes the title mandatory in the text
     * watcher, and the value is returned to the caller as the first extra.
     */
    private int firstPostFlag;
    /**
     * Attachments the edited post already has on the server, or null in compose mode;
     * uploadAttachments compares them with the selected pictures to find which ids to keep and
     * which to delete.
     */
    private ArrayList<ViewThreadVar.ForumAttachment> attachments;

    private ImageEditText contentEditText;
    private ProgressDialogFragment progressDialog;
    private EditText titleEditText;
    private View picButton;
    private TextView typeTextView;
    private View submitView;
    private AddPicView addPicView;
    private TextView picBadgeView;
    private SelectThreadTypeView selectTypeView;

    /**
     * True while the soft keyboard is judged open; the global layout listener in onCreateView
     * keeps it up to date.
     */
    private boolean keyboardShown;
    /**
     * On a finger lift in either text field while the keyboard is closed, closes any open panel
     * and brings the keyboard up. It returns false so the EditText still handles the touch itself,
     * for example to place the cursor.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.ACTION_UP == event.getAction() && !keyboardShown) {
                if (addPicView.getVisibility() == View.VISIBLE) {
                    addPicView.setVisibility(View.GONE);
                    picButton.setSelected(false);
                }

                if (selectTypeView.getVisibility() == View.VISIBLE) {
                    selectTypeView.setVisibility(View.GONE);
                    typeTextView.setSelected(false);
                }

                showKeyboard();
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the keyboard before any button acts. Each id string set below is an analytics
            // event id, sent afterwards together with the current user id; buttons without one
            // send nothing.
            hideKeyboard();
            String eventId = null;
            switch (view.getId()) {
                case R.id.iv_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_compose:
                    submitPost();
                    eventId = "发帖页_发送";
                    break;
                case R.id.iv_emotion:
                    break;
                case R.id.iv_at:
                    SelectFriendActivity.start(getActivity());
                    eventId = "发帖页_at";
                    break;
                case R.id.fl_pic:
                    togglePicPanel();
                    eventId = "发帖页_图片";
                    break;
                case R.id.iv_video:
                    break;
                case R.id.tv_select_type:
                    toggleTypePanel();
                    // Posted after toggleTypePanel's own 100 ms delayed show, with the same delay,
                    // so refresh runs once the panel has been made visible.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectTypeView.refresh();
                        }
                    }, 100);
                    eventId = "发帖页_选择主题分类";
                    break;
            }
            if (eventId != null) {
                MobclickAgent.onEvent(getContext(), eventId, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    }
                });
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Absent keys read as 0 or false, so edit mode has forumId and typeId at 0, and compose
        // mode has tid and pid at 0.
        forumId = getArguments().getInt("fid", 0);
        typeId = getArguments().getInt("type_id", 0);
        typeRequired = getArguments().getBoolean("type_id_required", false);
        tid = getArguments().getInt("tid", 0);
        pid = getArguments().getInt("pid", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_compose_thread, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.tv_title)).setText(tid > 0 ? R.string.edit_thread_title : R.string.compose_thread_title);
        submitView = view.findViewById(R.id.tv_compose);
        // Stays disabled until textWatcher sees every required field filled.
        submitView.setEnabled(false);
        submitView.setOnClickListener(clickListener);

        titleEditText = (EditText) view.findViewById(R.id.et_thread_title);
        titleEditText.addTextChangedListener(textWatcher);
        titleEditText.setOnTouchListener(touchListener);
        contentEditText = (ImageEditText) view.findViewById(R.id.et_thread_content);
        contentEditText.addTextChangedListener(textWatcher);
        contentEditText.setOnTouchListener(touchListener);

        view.findViewById(R.id.iv_emotion).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_at).setOnClickListener(clickListener);
        picButton = view.findViewById(R.id.iv_pic);
        picBadgeView = (TextView) view.findViewById(R.id.tv_badge);
        picBadgeView.setVisibility(View.GONE);
        view.findViewById(R.id.fl_pic).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_video).setOnClickListener(clickListener);

        addPicView = (AddPicView) view.findViewById(R.id.add_pic_view);
        addPicView.setAddPicViewCallback(new AddPicView.AddPicCallback() {
            @Override
            public void onPicAdded(ImageItem item) {
                String url = item.path.startsWith("/") ? ("file://" + item.path) : item.path;
                contentEditText.insertImage(url);
            }

            @Override
            public void onPicRemoved(ImageItem item) {
                String url = item.path.startsWith("/") ? ("file://" + item.path) : item.path;
                contentEditText.removeImage(url);
            }

            @Override
            public void onPicCountChanged(int count) {
                // The badge shows the picture count and is hidden at zero.
                if (count > 0) {
                    picBadgeView.setVisibility(View.VISIBLE);
                    picBadgeView.setText(String.valueOf(count));
                } else {
                    picBadgeView.setVisibility(View.GONE);
                }
            }
        });
        addPicView.setVisibility(View.GONE);

        typeTextView = (TextView) view.findViewById(R.id.tv_select_type);
        typeTextView.setOnClickListener(clickListener);

        selectTypeView = (SelectThreadTypeView) view.findViewById(R.id.select_type_view);
        selectTypeView.setOnSelectTypeListener(new SelectThreadTypeView.SelectTypeListener() {
            @Override
            public void onTypeSelected(int typeId, String typeName) {
                // Closes the panel, then stores the picked id for submission; id 0 is the
                // placeholder entry that bindThreadTypes adds.
                toggleTypePanel();
                ComposeThreadFragment.this.typeId = typeId;
                typeTextView.setText(typeName);
            }
        });
        selectTypeView.setVisibility(View.GONE);

        // In edit mode these arrays are absent, so the selector starts hidden until
        // onEventMainThread binds the server's types.
        bindThreadTypes(getArguments().getStringArray("types_keys"),
                getArguments().getStringArray("types_values"));

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //获取当前界面可视部分
                        ((Activity) getContext()).getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(r);
                        int screenHeight = view.getRootView().getHeight();
                        // The height missing from the visible frame counts as the keyboard when it
                        // exceeds a quarter of the root height. With a 1920 px root and a 1100 px
                        // visible frame, 820 > 480 gives true; a 70 px status bar alone gives 70 <
                        // 480, false.
                        int keypadHeight = screenHeight - (r.bottom - r.top);
                        keyboardShown = keypadHeight > screenHeight / 4;
                    }
                });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This registration is undone in onDestroyView(); the two must stay paired.
        EventBus.getDefault().register(this);
        // Edit mode only: a loading dialog targeted at this fragment is shown, then the post is
        // requested, and the answer arrives in onEventMainThread.
        if (tid != 0) {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.setTargetFragment(this, DIALOG_TYPE_LOADING);
            progressDialog.show(getActivity());
            ForumApi.sendRequest(new GetPostReq(tid, pid));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ThreadLoadEvent event) {
        // EventBus hands every ThreadLoadEvent to each registered subscriber, so events for other
        // posts are ignored.
        if (event.request.tid != tid || event.request.pid != pid) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (!event.isSuccess()) {
            if (event.rsp != null && event.rsp.Message != null) {
                ToastUtil.makeText(getContext(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT)
                        .show();
            } else {
                ToastUtil.makeText(getContext(), R.string.load_error_subtitle, Toast.LENGTH_SHORT)
                        .show();
            }
            // A failed load leaves nothing to edit, so the screen closes after the message.
            getActivity().finish();
        } else {
            firstPostFlag = event.rsp.Variables.first;

            HashMap<String, String> urlMap = new HashMap<String, String>();
            attachments = event.rsp.Variables.imagelist;
            // Builds a map from aid to absolute URL for setMessage and fills the picture panel.
            // Relative paths get AppConfig.BBS_URL in front, while http and https URLs are kept as
            // they are.
            if (event.rsp.Variables.imagelist != null) {
                ArrayList<ImageItem> images = new ArrayList<>();
                for (ViewThreadVar.ForumAttachment image : event.rsp.Variables.imagelist) {
                    String url = image.url + image.attachment;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = AppConfig.BBS_URL + url;
                    }
                    images.add(new ImageItem(url, false));
                    urlMap.put(image.aid, url);
                }
                addPicView.setSelectedPicList(images);
            }
            titleEditText.setText(event.rsp.Variables.subject);
            contentEditText.setMessage(event.rsp.Variables.message, urlMap);
            typeId = event.rsp.Variables.typeid;
            // The required flag and the type list now come from the server and replace the
            // compose-mode arguments; with no list the selector is hidden.
            typeRequired = event.rsp.Variables.threadtypes != null ? event.rsp.Variables.threadtypes.required
                    : false;

            if (event.rsp.Variables.threadtypes == null || event.rsp.Variables.threadtypes.types == null) {
                bindThreadTypes(null, null);
            } else {
                // The label is set from the map first; bindThreadTypes then resets typeId to 0 and
                // shows the placeholder if the post's type is not in the list.
                typeTextView.setText(event.rsp.Variables.threadtypes.types.get(String.valueOf(typeId)));
                bindThreadTypes(event.rsp.Variables.threadtypes.types.keySet().toArray(new String[0]),
                        event.rsp.Variables.threadtypes.types.values().toArray(new String[0]));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only on RESULT_OK: request code 1001 carries the chosen picture list under selected_pic
        // and replaces the panel's selection. Request code 1002 carries a friend under
        // selected_friend, inserted as a mention at the cursor.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                addPicView.setSelectedPicList(images);
            } else if (requestCode == 1002) {
                GetFriendVar.FriendItem friend = (GetFriendVar.FriendItem) data.getSerializableExtra("selected_friend");
                insertAtMention(friend.username);
            }
        }
        // Checked whatever the result code: request code 1 equals DIALOG_TYPE_LOADING, the loading
        // dialog's target code, and closes the screen.
        if (requestCode == 1) {
            getActivity().finish();
        }
    }

    private void submitPost() {
        hidePanels();

        // The checks run in order: a missing required type first, then login, and only after both
        // the progress dialog and the upload chain. A logged-out user is sent to login and nothing
        // is submitted.
        if (typeId <= 0 && typeRequired) {
            ToastUtil.makeText(getActivity(), "请选择主题分类", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        } else if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
            startActivity(LoginManager.createLoginIntent(getActivity()));
        } else {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getActivity());

            uploadAttachments();
        }
    }

    private void showPublishError(Rsp rsp) {
        // Does nothing once getActivity() returns null. The fallback text depends on the mode.
        if (getActivity() != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A server message is shown in preference, but only when rsp, Message and messagestr
            // are all non-null.
            if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
                ToastUtil.makeText(getContext(), rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtil.makeText(getContext(), forumId != 0 ? "发帖失败" : "编辑失败", R.drawable.pic_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Works out which server attachments to delete and an attachment id for every selected
     * picture, in selection order. Example: existing aid 11 at URL A and aid 12 at URL B; the
     * selected pictures are A and /sdcard/x.jpg. urlMap is {A:11, B:12} and deleteSet ends as
     * {12}. The local file is uploaded and returns 20, attachIds becomes [11, 20], and 12 is
     * deleted before publishing.
     */
    private void uploadAttachments() {
        final HashMap<String, String> urlMap = new HashMap<String, String>();
        if (attachments != null) {
            for (ViewThreadVar.ForumAttachment image : attachments) {
                String url = image.url + image.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = AppConfig.BBS_URL + url;
                }
                // Keyed by absolute URL, the reverse of the map in onEventMainThread, so a
                // selected server picture whose path is that URL finds its aid.
                urlMap.put(url, image.aid);
            }
        }
        final ArrayList<ImageItem> selectedPics = addPicView.getSelectedPicList();
        // Starts with every existing aid and drops each one still selected; whatever remains gets
        // deleted.
        final HashSet<String> deleteSet = new HashSet<String>(urlMap.values());
        for (ImageItem pic : selectedPics) {
            deleteSet.remove(urlMap.get(pic.path));
        }
        final String[] aids = deleteSet.toArray(new String[0]);
        final ArrayList<ImageItem> localImages = new ArrayList<ImageItem>();
        for (ImageItem pic : selectedPics) {
            // A leading slash marks a local file that still has to be uploaded.
            if (pic.path.startsWith("/")) {
                localImages.add(pic);
            }
        }
        final ArrayList<String> attachIds = new ArrayList<String>();
        // With nothing to upload, every selected picture is already on the server and its id is
        // known now. Otherwise the ids are filled in after the upload, so their order still
        // follows selectedPics.
        if (localImages.size() == 0) {
            for (ImageItem pic : selectedPics) {
                attachIds.add(urlMap.get(pic.path));
            }
        }

        final ForumApi.RequestCallback deleteCallback = new ForumApi.RequestCallback<GenericResultEvent>() {
            @Override
            public void onResult(GenericResultEvent event) {
                if (event.isSuccess()) {
                    publishWithImages(attachIds);
                } else {
                    showPublishError(event.rsp);
                }
            }
        };
        ForumApi.RequestCallback callback = new ForumApi.RequestCallback<ImageUploadEvent>() {
            @Override
            public void onResult(ImageUploadEvent event) {
                if (event.success) {
                    // map each uploaded local path to its new attachment id
                    for (int i = 0; i < event.uploadedAids.size(); i++) {
                        // Pairs by index, so uploadedAids must come back in the same order as
                        // localImages.
                        urlMap.put(localImages.get(i).path, event.uploadedAids.get(i));
                    }

                    for (ImageItem pic : selectedPics) {
                        attachIds.add(urlMap.get(pic.path));
                    }

                    // When deletion is needed it runs before publishing, and a failed delete stops
                    // the publish.
                    if (aids.length > 0) {
                        ForumApi.sendRequest(new DeleteAttachReq(tid, pid, aids), deleteCallback);
                    } else {
                        publishWithImages(attachIds);
                    }
                } else {
                    showPublishError(event.rsp);
                }
            }
        };

        // With no local pictures the upload step is skipped, and the chain starts at the delete or
        // the publish.
        if (localImages.size() > 0) {
            ForumApi.uploadImages(localImages, callback);
        } else {
            if (aids.length > 0) {
                ForumApi.sendRequest(new DeleteAttachReq(tid, pid, aids), deleteCallback);
            } else {
                publishWithImages(attachIds);
            }
        }
    }

    private void publishWithImages(final ArrayList<String> attachments) {
        String subject = titleEditText.getText().toString();
        HashMap<String, String> urlMap = new HashMap<String, String>();
        for (int i = 0; i < addPicView.getSelectedPicList().size(); i++) {
            ImageItem pic = addPicView.getSelectedPicList().get(i);
            String url = pic.path.startsWith("/") ? ("file://" + pic.path) : pic.path;
            urlMap.put(url, attachments.get(i));
        }
        String message = contentEditText.getMessage(urlMap);

        // New thread: on success the created thread opens and this screen closes. Edit: on success
        // tid, pid and the first flag go back with RESULT_OK to the activity that called
        // startEditThread.
        if (forumId != 0) {
            ForumApi.sendRequest(new PublishThreadReq(subject, message, forumId, typeId, attachments),
                    new ForumApi.RequestCallback<ThreadPublishEvent>() {
                        @Override
                        public void onResult(ThreadPublishEvent event) {
                            if (event.isSuccess()) {
                                // A callback can arrive after the fragment has detached; the null
                                // check skips navigation in that case.
                                if (getActivity() != null) {
                                    ThreadActivity.start(getActivity(), event.rsp.Variables.tid);
                                    getActivity().finish();
                                }
                            } else {
                                showPublishError(event.rsp);
                            }
                        }
                    });
        } else {
            ForumApi.sendRequest(new EditPostReq(tid, pid, subject, message, typeId, attachments), new ForumApi.RequestCallback<EditPostEvent>() {
                @Override
                public void onResult(EditPostEvent event) {
                    if (event.isSuccess()) {
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("tid", tid);
                            intent.putExtra("pid", pid);
                            intent.putExtra("first", firstPostFlag);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } else {
                        showPublishError(event.rsp);
                    }
                }
            });
        }
    }

    /**
     * Closes the keyboard and both panels and clears the selected state of their buttons before a
     * submit.
     */
    private void hidePanels() {
        hideKeyboard();
        if (addPicView.getVisibility() == View.VISIBLE) {
            addPicView.setVisibility(View.GONE);
            picButton.setSelected(false);
        }

        if (typeTextView.getVisibility() == View.VISIBLE) {
            selectTypeView.setVisibility(View.GONE);
            typeTextView.setSelected(false);
        }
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
            // The title is mandatory for a new thread and when editing the thread's first post
            // (firstPostFlag 1); the body is always mandatory. Both fields share this watcher, so
            // a change in either re-checks both.
            boolean newThread = forumId != 0 || firstPostFlag == 1;
            if ((newThread && TextUtils.isEmpty(titleEditText.getText()))
                    || TextUtils.isEmpty(contentEditText.getText())) {
                submitView.setEnabled(false);
            } else {
                submitView.setEnabled(true);
            }
        }
    };

    private void togglePicPanel() {
        // The two panels never show together: showing the picture panel hides the type panel. The
        // show waits 100 ms after the keyboard is asked to close, while the button's selected
        // state flips at once.
        if (addPicView.getVisibility() == View.GONE) {
            hideKeyboard();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPicView.setVisibility(View.VISIBLE);
                    selectTypeView.setVisibility(View.GONE);
                }
            }, 100);
        } else {
            addPicView.setVisibility(View.GONE);
        }

        picButton.setSelected(!picButton.isSelected());
        typeTextView.setSelected(false);
    }

    private void bindThreadTypes(String[] threadTypeKeys, String[] threadTypeValues) {
        // Lists of different lengths are treated as no list and hide the selector.
        if (threadTypeKeys == null || threadTypeValues == null || threadTypeKeys.length != threadTypeValues.length) {
            typeTextView.setVisibility(View.GONE);
        } else {
            typeTextView.setVisibility(View.VISIBLE);

            ArrayList<String> keys = new ArrayList<String>(Arrays.asList(threadTypeKeys));
            // Index 0 becomes a placeholder with key "0", matching typeId 0. Example: keys [3, 5],
            // values [A, B] and typeId 5 give keys [0, 3, 5], index 2 and label B; typeId 7 gives
            // index -1, handled below.
            keys.add(0, "0");
            ArrayList<String> values = new ArrayList<String>(Arrays.asList(threadTypeValues));
            values.add(0, getResources().getString(R.string.select_thread_type));
            int selected = keys.indexOf(String.valueOf(typeId));
            // A type that the forum no longer lists falls back to the "select type" entry.
            if (selected < 0) {
                typeId = 0;
                selected = 0;
            }
            typeTextView.setText(values.get(selected));
            selectTypeView.setTypes(keys, values, selected);
        }
    }

    private void toggleTypePanel() {
        if (selectTypeView.getVisibility() == View.GONE) {
            hideKeyboard();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectTypeView.setVisibility(View.VISIBLE);
                    addPicView.setVisibility(View.GONE);
                }
            }, 100);
        } else {
            selectTypeView.setVisibility(View.GONE);
        }

        typeTextView.setSelected(!typeTextView.isSelected());
        picButton.setSelected(false);
    }

    /**
     * Needs a focused view and does nothing without one. It is called only while keyboardShown is
     * false, so toggleSoftInput opens the keyboard.
     */
    private void showKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus()
                    .getWindowToken(), 0);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the focused view's window token; with no focused view nothing happens.
     */
    private void hideKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(),
                        0);
            }
        }
    }

    private void insertAtMention(String username) {
        int index = contentEditText.getSelectionStart();// 获取光标所在位置
        String insertStr = "@" + username + " ";
        SpannableString ss = new SpannableString(insertStr);
        // With SPAN_INCLUSIVE_EXCLUSIVE, text typed at the mention's start takes the colour, and
        // text typed after its trailing space stays plain.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_thread_at_color)), 0, insertStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        contentEditText.getEditableText().insert(index, ss);
    }
}
