package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A page of one private chat's messages. */
public class GetChatVar extends Rsp.Variables {

    public Conversation rs;

    /** The messages of the page, newest first, and the count of all messages of the chat. */
    public static class Conversation {
        public ArrayList<ChatItem> dailogMsgList;
        public int dailogMsgNum;
    }

    public static class ChatItem {
        /** the message's id; the oldest one held is the cursor for older messages */
        public int msgid;
        /** the message's text */
        public String content;
        /** the time it was sent, in seconds */
        public long send_time;
        /** 9 for a message this device has just sent */
        public int msg_status;
        /** the sender */
        public int spk_bbsuid;
        public String spk_avatar;
        /** the other user of the chat */
        public int talker_bbsuid;
        public String talker_bbsusername;
    }
}
