package com.duowan.bbs.activity;

/** CommentActivity opened from a comment button: the keyboard comes up on the comment box. */
class ShowKeyboardRunnable implements Runnable {

    private final CommentActivity a;

    ShowKeyboardRunnable(CommentActivity a) {
        this.a = a;
    }

    @Override
    public void run() {
        a.inputEditText.requestFocus();
        a.inputMethodManager.showSoftInput(a.inputEditText, 0);
    }
}
