package com.duowan.bbs.comm;

/**
 * A response of the forum's mobile API: the module's data under "Variables" and, for actions, the
 * outcome under "Message".
 */
public class Rsp<T> {

    public T Variables;
    public Message Message;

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
    }
}
