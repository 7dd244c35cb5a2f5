package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A page of the signed-in user's private chats, newest first, with the count of new notices. */
public class GetChatListVar extends Rsp.Variables {

    public ArrayList<ChatListItem> rs;
    /** unread notices */
    public int newnotice;

    /** A chat with one user, shown by its last message. */
    public static class ChatListItem {
        /** the chat's last message id */
        public int msgid;
        public int talker_yyuid;
        public int talker_bbsuid;
        public String talker_bbsusername;
        /** the last message's text */
        public String content;
        /** the last message's time, in seconds */
        public long send_time;
        /** the messages not read yet */
        public int newnum;
    }
}
