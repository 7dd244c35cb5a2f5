package com.duowan.bbs.activity;

/** Gathers SendPmActivity's smileys, the emoticons of Unicode, on its own thread for the handler. */
class PmEmojiThread extends Thread {

    private final PmEmojiHandler handler;

    PmEmojiThread(SendPmActivity activity, PmEmojiHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        StringBuilder smileys = new StringBuilder();
        for (int codePoint = 0x1F600; codePoint <= 0x1F60F; codePoint++) {
            smileys.appendCodePoint(codePoint).append(' ');
        }
        handler.obtainMessage(0, smileys.toString().trim().split(" ")).sendToTarget();
    }
}
