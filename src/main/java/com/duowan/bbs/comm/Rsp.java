package com.duowan.bbs.comm;

/**
 * A response of the forum's mobile API: the module's data under "Variables" and, for actions, the
 * outcome under "Message".
 */
public class Rsp<T> {

    public T Variables;
    public Message Message;

    /** The forum answered the module's data, and no failure message. */
    public boolean isSuccess() {
        return Variables != null && (Message == null || Message.messageval == null
                || Message.messageval.endsWith("succeed") || Message.messageval.endsWith("success"));
    }

    /** The forum refused the module to a guest: the user must sign in. */
    public boolean needLogin() {
        return Message != null && "to_login".equals(Message.messageval);
    }

    public static class Message {
        public String messageval;
        public String messagestr;
    }

    /** The fields every module answers with. */
    public static class Variables {
        public String auth;
        public String saltkey;
        public int member_uid;
        public String member_username;
        /** the signed-in user's unread counts */
        public Notice notice;
    }

    public static class Notice {
        /** unread private chats */
        public int newpm;
        /** unread notices */
        public int newprompt;
    }
}
