/*
 * Lists the smiley codes for one page of the grid. With 21 codes and a page size of 21, page 1
 * holds all of them, and the Math.min bounds turn any later page into an empty list.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;

/** The forum's smilies, one page of the older editors' grid (page from 1): their codes. */
public class EmojiAdapter extends ArrayAdapter<String> {

    public static final String[] CODES = {":)", ":(", ":D", ":'(", ":@", ":o", ":P", ":$", ";P", ":L", ":Q", ":lol:",
            ":loveliness:", ":funk:", ":curse:", ":dizzy:", ":shutup:", ":sleepy:", ":hug:", ":victory:", ":time:"};

    public static final int PAGE_SIZE = 21;

    public EmojiAdapter(Context context, int page) {
        // For example, page 2 gives subList(min(21, 21), min(21, 42)), which is empty. Page 0 or
        // lower gives a negative start, and subList throws.
        super(context, android.R.layout.simple_list_item_1, Arrays.asList(CODES).subList(
                Math.min(CODES.length, (page - 1) * PAGE_SIZE), Math.min(CODES.length, page * PAGE_SIZE)));
    }
}
