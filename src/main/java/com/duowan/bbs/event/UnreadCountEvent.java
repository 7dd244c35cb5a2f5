package com.duowan.bbs.event;

/** The signed-in user's unread private chats and notices, from ForumApi.loadUnreadCounts. */
public class UnreadCountEvent {

    public final int chatCount;
    public final int noticeCount;

    public UnreadCountEvent(int chatCount, int noticeCount) {
        this.chatCount = chatCount;
        this.noticeCount = noticeCount;
    }
}
