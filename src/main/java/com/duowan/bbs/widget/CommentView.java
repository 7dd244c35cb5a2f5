/*
 * Runs the reply bar under a thread, which has two panels that are never shown together: pages to
 * jump to, and the picked pictures. Opening either panel, or tapping a page, closes the keyboard,
 * and focusing the text closes the page panel. The selectedPics list is shared. The picker is
 * started with it, setSelectedPics replaces it and redraws the thumbnails, and callers read it
 * back through getSelectedPicList. setPageInfo rebuilds the page list only when the page or the
 * page count changes.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectFriendActivity;
import com.duowan.bbs.activity.SelectPicActivity;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

/**
 * The thread screen's reply bar: the page shown and the number of pages, which opens a panel to
 * jump to a page; the reply's text, pictures (picked in SelectPicActivity, shown in a panel) and
 * @friends (picked in SelectFriendActivity); and the send button. Both pickers are started for a
 * result on the Activity the view is in, which hands the result to setSelectedPics or addFriend.
 */
public class CommentView extends LinearLayout {

    public interface CommentListener {
        void onComment();
    }

    public interface PageSelectListener {
        void onSelectPage(int page);
    }

    /**
     * Each view comes from comment_view, which the constructor inflates into this layout before
     * any lookup.
     */
    private final TextView pageButton;
    private final EditText editText;
    private final TextView picButton;
    private final View pagePanel;
    private final LinearLayout pageList;
    private final View picPanel;
    private final LinearLayout picList;

    /**
     * Never null, because setSelectedPics swaps a null for an empty list.
     */
    private ArrayList<ImageItem> selectedPics = new ArrayList<ImageItem>();
    /**
     * Both start at 0, so a first setPageInfo(0, 0) sets the label but builds no page items.
     */
    private int currentPage;
    private int totalPage;

    private CommentListener commentListener;
    private PageSelectListener pageSelectListener;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.comment_view, this, true);

        pageButton = (TextView) findViewById(R.id.comment_view_page);
        editText = (EditText) findViewById(R.id.comment_view_edit);
        picButton = (TextView) findViewById(R.id.comment_view_pic);
        pagePanel = findViewById(R.id.comment_view_page_panel);
        pageList = (LinearLayout) findViewById(R.id.comment_view_page_list);
        picPanel = findViewById(R.id.comment_view_pic_panel);
        picList = (LinearLayout) findViewById(R.id.comment_view_pic_list);

        pageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the page button closes the panel, and the keyboard with it.
                if (pagePanel.getVisibility() == VISIBLE) {
                    hidePanel();
                } else {
                    // The keyboard and the picture panel are put away first, so the page panel is
                    // the only thing open.
                    hideKeyboard();
                    picPanel.setVisibility(GONE);
                    pagePanel.setVisibility(VISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus acts, so the picture panel stays open while the user types.
                if (hasFocus) {
                    pagePanel.setVisibility(GONE);
                }
            }
        });
        picButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is passed as null rather than as an empty list.
                SelectPicActivity.start(getContext(), selectedPics.isEmpty() ? null : selectedPics);
            }
        });
        findViewById(R.id.comment_view_at).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFriendActivity.start(getContext());
            }
        });
        findViewById(R.id.comment_view_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, send does nothing.
                if (commentListener != null) {
                    commentListener.onComment();
                }
            }
        });
    }

    public void setOnCommentListener(CommentListener listener) {
        commentListener = listener;
    }

    public void setOnSelectPageListener(PageSelectListener listener) {
        pageSelectListener = listener;
    }

    /** Hides the page and picture panels and the keyboard. */
    public void hidePanel() {
        pagePanel.setVisibility(GONE);
        picPanel.setVisibility(GONE);
        hideKeyboard();
    }

    /**
     * False while either panel is showing; the keyboard is not taken into account.
     */
    public boolean isPanelHidden() {
        return pagePanel.getVisibility() != VISIBLE && picPanel.getVisibility() != VISIBLE;
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Returns the list itself, so changes made through it show up in this view.
     */
    public ArrayList<ImageItem> getSelectedPicList() {
        return selectedPics;
    }

    /** Takes the pictures picked (null for none) and shows them in the picture panel. */
    public void setSelectedPics(ArrayList<ImageItem> pics) {
        // The list is replaced rather than merged, so the new selection stands on its own.
        selectedPics = pics != null ? pics : new ArrayList<ImageItem>();
        picList.removeAllViews();
        // Thumbnails are decoded only as large as this size needs, which keeps a big photo from
        // being decoded at full size.
        int size = getResources().getDimensionPixelSize(R.dimen.comment_view_pic_size);
        for (ImageItem pic : selectedPics) {
            ImageView image = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.comment_view_pic,
                    picList, false);
            image.setImageBitmap(decode(pic.path, size));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any thumbnail reopens the picker with the current selection.
                    SelectPicActivity.start(getContext(), selectedPics);
                }
            });
            picList.addView(image);
        }
        // With three pictures the button reads "3"; with none it shows its usual label.
        picButton.setText(selectedPics.isEmpty() ? getResources().getString(R.string.comment_view_pic)
                : String.valueOf(selectedPics.size()));
        pagePanel.setVisibility(GONE);
        // The page panel is hidden whenever this runs; the picture panel stays open only when
        // there are pictures to show.
        picPanel.setVisibility(selectedPics.isEmpty() ? GONE : VISIBLE);
    }

    /** Puts "@name " into the text where the cursor is. */
    public void addFriend(GetFriendVar.FriendItem friend) {
        String mention = "@" + friend.username + " ";
        // The selection is -1 when the field has no cursor, so clamping it puts the mention at the
        // start instead.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // The selection ends may come in either order. Sorting them means selected text is
        // replaced, and a bare cursor at 5 simply inserts at 5.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), mention);
        editText.requestFocus();
    }

    /** Empties the text and the pictures, after a reply was sent. */
    public void clear() {
        // setSelectedPics(null) empties the list, resets the button and hides the picture panel;
        // hidePanel then also hides the page panel and the keyboard.
        editText.setText("");
        setSelectedPics(null);
        hidePanel();
    }

    /** Shows the page on screen among the thread's pages, and offers pages 1 to total to jump to. */
    public void setPageInfo(int current, int total) {
        // The label is always refreshed; on page 2 of 10 it reads "2/10".
        pageButton.setText(current + "/" + total);
        // Inflating one item per page is skipped when nothing changed, so calling this again with
        // the same values costs only the label.
        if (total != totalPage || current != currentPage) {
            totalPage = total;
            currentPage = current;
            pageList.removeAllViews();
            for (int page = 1; page <= total; page++) {
                TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.comment_view_page_item,
                        pageList, false);
                item.setText(String.valueOf(page));
                // Only the current page's item gets the selected look.
                item.setSelected(page == current);
                // Each listener needs its own final copy, because the loop variable keeps
                // changing.
                final int selectedPage = page;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel and keyboard are closed before the listener hears which page
                        // was chosen.
                        hidePanel();
                        if (pageSelectListener != null) {
                            pageSelectListener.onSelectPage(selectedPage);
                        }
                    }
                });
                pageList.addView(item);
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Clearing focus stops the cursor from staying in a field with no keyboard.
        editText.clearFocus();
    }

    /** The picture at the path, decoded no larger than needed for the size given. */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's width and height and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves the picture while both halved sides still reach size. For 1000x800 at 200: 1
        // becomes 2 (500, 400), then 4 (250, 200), and it stops there because 125 is below 200, so
        // it decodes at 250x200.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
