/*
 * Serves the chat, notice, mention and friend modules from chats and notices kept only in memory
 * lists, numbered by list position and emptied by reset; answer returns null for any other module
 * so that another part can take it.
 */
package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.User;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the forum stand-in (see ForumServer): private chats, notices, the @-mentions that posts
 * and comments make, friends added from notices, and the unread counts (kept in ForumServer.unread)
 * that fall as they are read.
 */
public class MessagePart implements ForumServer.Part {

    /** A private message from one user to another. */
    static class Chat {
        int msgid;
        User from;
        User to;
        String text;
        long time;
        boolean read;
    }

    /** A notice to a user from another; a mention (type "at") also names the post it was made in. */
    static class Notice {
        int id;
        User to;
        User author;
        String type;
        String note;
        long dateline;
        int tid;
        int pid;
        boolean read;
    }

    private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，]+)");

    private final ForumServer server;
    private final List<Chat> chats = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();

    MessagePart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        chats.clear();
        notices.clear();
    }

    /** A user sends a private message; it is unread for the other. */
    public synchronized int sendChat(User from, User to, String text) {
        Chat chat = new Chat();
        chat.msgid = chats.size() + 1;
        chat.from = from;
        chat.to = to;
        chat.text = text;
        chat.time = System.currentTimeMillis() / 1000;
        chats.add(chat);
        server.addUnread(to, true);
        return chat.msgid;
    }

    /** A notice to a user from another ("friend": a friend request); it is unread. */
    public synchronized void addNotice(User to, User author, String type, String note) {
        notices.add(notice(to, author, type, note));
        server.addUnread(to, false);
    }

    /** Records a mention, an unread notice of type "at", for each "@name" of a user in a post's (tid, pid) or its comment's text by from. */
    public synchronized void mention(User from, String text, int tid, int pid) {
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            User to = server.findUser(matcher.group(1));
            if (to != null && to != from) {
                Notice mention = notice(to, from, "at", text);
                mention.tid = tid;
                mention.pid = pid;
                notices.add(mention);
                server.addUnread(to, false);
            }
        }
    }

    private Notice notice(User to, User author, String type, String note) {
        Notice notice = new Notice();
        notice.id = notices.size() + 1;
        notice.to = to;
        notice.author = author;
        notice.type = type;
        notice.note = note;
        notice.dateline = System.currentTimeMillis() / 1000;
        return notice;
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        if (!module.matches("checknotice|chatlist|chat|sendchat|noticelist|addfriend|friend|atme")) {
            return null;
        }
        if (user == null) {
            return message(variables(null), "to_login", "请先登录");
        }
        int[] counts = server.unread.getOrDefault(user.uid, new int[2]);
        Map<String, Object> variables = variables(user);
        switch (module) {
            case "checknotice": {
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("newpm", counts[0]);
                notice.put("newprompt", counts[1]);
                variables.put("notice", notice);
                return message(variables, null, null);
            }
            case "chatlist": {
                // each talker's last message, the latest talk first
                Map<User, Map<String, Object>> talks = new LinkedHashMap<>();
                for (int i = chats.size() - 1; i >= 0; i--) {
                    Chat chat = chats.get(i);
                    User talker = chat.from == user ? chat.to : chat.to == user ? chat.from : null;
                    if (talker != null && !talks.containsKey(talker)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("msgid", chat.msgid);
                        item.put("talker_yyuid", talker.yyuid);
                        item.put("talker_bbsuid", talker.uid);
                        item.put("talker_bbsusername", talker.username);
                        item.put("content", chat.text);
                        item.put("send_time", chat.time);
                        item.put("newnum", unreadFrom(talker, user, false));
                        talks.put(talker, item);
                    }
                }
                List<Map<String, Object>> list = new ArrayList<>(talks.values());
                int start = Math.min(Integer.parseInt(params.getOrDefault("start", "0")), list.size());
                variables.put("rs", list.subList(start, Math.min(start + 20, list.size())));
                variables.put("newnotice", counts[1]);
                return message(variables, null, null);
            }
            case "chat": {
                User talker = server.users.get(Integer.parseInt(params.getOrDefault("bbsuid", "0")));
                if (talker == null) {
                    return message(variables, "user_not_exist", "用户不存在");
                }
                // the newest 20 before the message msgid (0: the newest), newest first
                int before = Integer.parseInt(params.getOrDefault("msgid", "0"));
                List<Map<String, Object>> list = new ArrayList<>();
                int total = 0;
                for (int i = chats.size() - 1; i >= 0; i--) {
                    Chat chat = chats.get(i);
                    if (chat.from == user && chat.to == talker || chat.from == talker && chat.to == user) {
                        total++;
                        if ((before == 0 || chat.msgid < before) && list.size() < 20) {
                            Map<String, Object> item = new LinkedHashMap<>();
                            item.put("msgid", chat.msgid);
                            item.put("content", chat.text);
                            item.put("send_time", chat.time);
                            item.put("msg_status", 0);
                            item.put("spk_bbsuid", chat.from.uid);
                            item.put("spk_avatar", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                                    + server.port() + "/uc_server/avatar.php?uid=" + chat.from.uid + "&size=middle");
                            item.put("talker_bbsuid", talker.uid);
                            item.put("talker_bbsusername", talker.username);
                            list.add(item);
                        }
                    }
                }
                counts[0] -= unreadFrom(talker, user, true);
                Map<String, Object> rs = new LinkedHashMap<>();
                rs.put("dailogMsgList", list);
                rs.put("dailogMsgNum", total);
                variables.put("rs", rs);
                return message(variables, null, null);
            }
            case "sendchat": {
                User talker = server.users.get(Integer.parseInt(params.getOrDefault("bbsuid", "0")));
                String text = params.getOrDefault("message", "").trim();
                if (talker == null || talker == user) {
                    return message(variables, "user_not_exist", "用户不存在");
                }
                if (text.isEmpty()) {
                    return message(variables, "message_empty", "消息内容不能为空");
                }
                variables.put("msgid", sendChat(user, talker, text));
                return message(variables, "sendchat_succeed", "发送成功");
            }
            case "noticelist": {
                List<Map<String, Object>> list = noticesJson(user, null);
                markRead(user, null, counts);
                variables.put("noticelist", list);
                return message(variables, null, null);
            }
            case "addfriend": {
                User friend = server.users.get(Integer.parseInt(params.getOrDefault("uid", "0")));
                if (friend == null || friend == user) {
                    return message(variables, "user_not_exist", "用户不存在");
                }
                if (server.writingPart.friendsOf(user).contains(friend.uid)) {
                    return message(variables, "friend_already", "你们已经是好友了");
                }
                server.writingPart.addFriends(user, friend);
                return message(variables, "friend_add_succeed", "已和" + friend.username + "成为好友");
            }
            default: {
                // atme: the user's notices of type "at", newest first, 30 a page (the list's page)
                List<Map<String, Object>> list = noticesJson(user, "at");
                markRead(user, "at", counts);
                int start = Math.min(Math.max(Integer.parseInt(params.getOrDefault("page", "1")) - 1, 0) * 30, list.size());
                variables.put("noticelist", list.subList(start, Math.min(start + 30, list.size())));
                return message(variables, null, null);
            }
        }
    }

    /** The user's messages from the talker not read yet; reading marks them read. */
    private int unreadFrom(User talker, User user, boolean read) {
        int count = 0;
        for (Chat chat : chats) {
            if (chat.from == talker && chat.to == user && !chat.read) {
                count++;
                chat.read |= read;
            }
        }
        return count;
    }

    /** Whether the notice is to the user and of the type (null: any type). */
    private static boolean of(Notice notice, User user, String type) {
        return notice.to == user && (type == null || type.equals(notice.type));
    }

    /** Marks the user's notices of the type (null: all) read; each unread one leaves the unread notices' count. */
    private void markRead(User user, String type, int[] counts) {
        for (Notice notice : notices) {
            if (of(notice, user, type) && !notice.read) {
                notice.read = true;
                counts[1]--;
            }
        }
    }

    private List<Map<String, Object>> noticesJson(User user, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            if (of(notice, user, type)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", notice.id);
                item.put("type", notice.type);
                item.put("authorid", notice.author.uid);
                item.put("author", notice.author.username);
                item.put("note", notice.note);
                item.put("dateline", notice.dateline);
                item.put("tid", notice.tid);
                item.put("pid", notice.pid);
                list.add(item);
            }
        }
        return list;
    }
}
