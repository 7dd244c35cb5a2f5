package com.duowan.bbs.api;

import android.net.Uri;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.GetNoticeListVar;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.ReportThreadEvent;
import com.duowan.bbs.comm.SendCommentReq;
import com.duowan.bbs.comm.SendReplyReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.GetPostVar;
import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.event.EditPostEvent;
import com.duowan.bbs.event.GenericResultEvent;
import com.duowan.bbs.event.GetFriendEvent;
import com.duowan.bbs.event.ThreadLoadEvent;
import com.duowan.bbs.event.ThreadPublishEvent;
import com.duowan.bbs.event.AddFriendEvent;
import com.duowan.bbs.event.AtMessageListEvent;
import com.duowan.bbs.event.BlacklistEvent;
import com.duowan.bbs.event.AttentionResultEvent;
import com.duowan.bbs.event.CommentListEvent;
import com.duowan.bbs.event.CommentPostEvent;
import com.duowan.bbs.event.FavourEvent;
import com.duowan.bbs.event.ImageUploadEvent;
import com.duowan.bbs.event.LikePostEvent;
import com.duowan.bbs.event.LoadPostEvent;
import com.duowan.bbs.event.ReplyResultEvent;
import com.duowan.bbs.event.ChatMessagesEvent;
import com.duowan.bbs.event.ForumIndexEvent;
import com.duowan.bbs.event.ForumListEvent;
import com.duowan.bbs.event.RecommendForumListEvent;
import com.duowan.bbs.event.MessageListEvent;
import com.duowan.bbs.event.NewsListEvent;
import com.duowan.bbs.event.NoticeListEvent;
import com.duowan.bbs.event.SendChatEvent;
import com.duowan.bbs.event.SearchResultEvent;
import com.duowan.bbs.event.SearchUserEvent;
import com.duowan.bbs.event.SignResultEvent;
import com.duowan.bbs.event.ThreadListEvent;
import com.duowan.bbs.event.UnreadCountEvent;
import com.duowan.bbs.event.UserInfoEvent;
import com.duowan.bbs.event.UserProfileEvent;
import com.duowan.bbs.event.VideoListEvent;
import com.duowan.bbs.event.CollectionListEvent;
import com.duowan.bbs.event.ForumSubscribeEvent;
import com.duowan.bbs.event.SubscribeListEvent;
import com.duowan.bbs.event.UserRepliesEvent;
import com.duowan.bbs.event.UserThreadsEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The client of the forum's mobile API (api/mobile/index.php?module=...). Requests go through
 * Volley, whose HttpURLConnection carries the cookies of the CookieHandler that LoginManager
 * installs; answers are parsed by Gson into the comm models and delivered on the main thread.
 */
public class ForumApi {

    private static final Gson gson = new Gson();

    private static RequestQueue queue;

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue(new DiskBasedCache(new File(AppContext.getInstance().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    /** Signs in with a sign-in ticket of the yyuid; answers verify_token_succeed or user_need_activate. */
    public static void loginByUdbToken(long yyuid, String ticket, String imei,
                                       Response.Listener<Rsp<Rsp.Variables>> listener,
                                       Response.ErrorListener errorListener) {
        post("udblogin", params("yyuid", String.valueOf(yyuid), "ticket", ticket, "imei", imei),
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), listener, errorListener);
    }

    /** Creates the forum user of a yyuid that has none; answers active_user_succeed. */
    public static void activateUser(String username, int gender, long yyuid, String ticket, String imei,
                                    Response.Listener<Rsp<Rsp.Variables>> listener,
                                    Response.ErrorListener errorListener) {
        post("activeuser", params("username", username, "gender", String.valueOf(gender),
                        "yyuid", String.valueOf(yyuid), "ticket", ticket, "imei", imei),
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), listener, errorListener);
    }

    /** Binds ("bind") or unbinds ("unbind") the device's push channel to the signed-in user. */
    public static void updatePushBinding(String action, String channelId, String pushUserId, String deviceId) {
        post("pushbind", params("action", action, "channelid", channelId, "userid", pushUserId, "deviceid", deviceId),
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), null, null);
    }

    /** Drops what was kept for the signed-in user, before another user signs in or out. */
    public static void resetUserSession() {
        clearCache();
    }

    /** Loads the forum index; cache false (a refresh) skips Volley's cache. Answers ForumIndexEvent. */
    public static void loadForumIndex(boolean cache) {
        send(Request.Method.GET, "forumindex", params(), cache, new TypeToken<Rsp<ForumIndexVar>>() {}.getType(),
                new Response.Listener<Rsp<ForumIndexVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumIndexVar> rsp) {
                        EventBus.getDefault().post(new ForumIndexEvent(rsp));
                    }
                });
    }

    /** Loads the forums that a user (0: the signed-in user) follows. Answers ForumListEvent. */
    public static void getAttentionList(int uid) {
        final ForumListEvent.Request request = new ForumListEvent.Request(uid);
        send(Request.Method.GET, "forumattention", params("uid", String.valueOf(uid)), false,
                new TypeToken<Rsp<GetAttentionListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetAttentionListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetAttentionListVar> rsp) {
                        EventBus.getDefault().post(new ForumListEvent(request, rsp));
                    }
                });
    }

    /** Loads the signed-in user's unread chats and notices. Answers UnreadCountEvent. */
    public static void loadUnreadCounts() {
        send(Request.Method.GET, "checknotice", params(), false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        if (rsp != null && rsp.isSuccess() && rsp.Variables.notice != null) {
                            EventBus.getDefault().post(new UnreadCountEvent(rsp.Variables.notice.newpm,
                                    rsp.Variables.notice.newprompt));
                        }
                    }
                });
    }

    /**
     * Loads a page (from 1) of a forum's threads, with the forum, its sub forums, thread types and
     * the user's prestige there. typeid 0 takes every thread type; digest and recommend take only
     * those threads; orderBySubject puts the newest threads first instead of the latest replied.
     * cache false (a refresh) skips Volley's cache. Answers ThreadListEvent.
     */
    public static void getThreadList(int fid, int typeid, boolean digest, boolean recommend, boolean orderBySubject,
                                     int pageIndex, boolean cache) {
        final ThreadListEvent.Request request = new ThreadListEvent.Request(fid, typeid, digest, recommend,
                orderBySubject, pageIndex);
        send(Request.Method.GET, "forumdisplay", params("fid", String.valueOf(fid),
                        "typeid", typeid != 0 ? String.valueOf(typeid) : null,
                        "digest", digest ? "1" : null, "recommend", recommend ? "1" : null,
                        "orderby", orderBySubject ? "dateline" : "lastpost", "page", String.valueOf(pageIndex)),
                cache, new TypeToken<Rsp<ForumDisplayVar>>() {}.getType(),
                new Response.Listener<Rsp<ForumDisplayVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumDisplayVar> rsp) {
                        EventBus.getDefault().post(new ThreadListEvent(request, rsp));
                    }
                });
    }

    /** Loads a forum's videos; cache false (a refresh) skips Volley's cache. Answers VideoListEvent. */
    public static void getVideoList(int fid, boolean cache) {
        final VideoListEvent.Request request = new VideoListEvent.Request(fid);
        send(Request.Method.GET, "forumvideos", params("fid", String.valueOf(fid)), cache,
                new TypeToken<Rsp<ForumDisplayVideosVar>>() {}.getType(),
                new Response.Listener<Rsp<ForumDisplayVideosVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumDisplayVideosVar> rsp) {
                        EventBus.getDefault().post(new VideoListEvent(request, rsp));
                    }
                });
    }

    /** Loads a forum's news; cache false (a refresh) skips Volley's cache. Answers NewsListEvent. */
    public static void getNewsList(int fid, boolean cache) {
        final NewsListEvent.Request request = new NewsListEvent.Request(fid);
        send(Request.Method.GET, "forumnews", params("fid", String.valueOf(fid)), cache,
                new TypeToken<Rsp<ForumDisplayNewsVar>>() {}.getType(),
                new Response.Listener<Rsp<ForumDisplayNewsVar>>() {
                    @Override
                    public void onResponse(Rsp<ForumDisplayNewsVar> rsp) {
                        EventBus.getDefault().post(new NewsListEvent(request, rsp));
                    }
                });
    }

    /** The signed-in user follows the forums (fids sent as "1,2,3"). Answers AttentionResultEvent. */
    public static void addAttention(int[] fids) {
        final AttentionResultEvent.Request request = new AttentionResultEvent.Request(fids);
        StringBuilder fidList = new StringBuilder();
        for (int fid : fids) {
            if (fidList.length() > 0) {
                fidList.append(',');
            }
            fidList.append(fid);
        }
        send(Request.Method.POST, "addattention", params("fids", fidList.toString()), false,
                new TypeToken<Rsp<AttentionResultEvent.Result>>() {}.getType(),
                new Response.Listener<Rsp<AttentionResultEvent.Result>>() {
                    @Override
                    public void onResponse(Rsp<AttentionResultEvent.Result> rsp) {
                        EventBus.getDefault().post(new AttentionResultEvent(request, rsp));
                    }
                });
    }

    /** The signed-in user's daily sign-in to a forum. Answers SignResultEvent. */
    public static void sign(int fid) {
        final SignResultEvent.Request request = new SignResultEvent.Request(fid);
        send(Request.Method.POST, "forumsign", params("fid", String.valueOf(fid)), false,
                new TypeToken<Rsp<SignResultEvent.Result>>() {}.getType(),
                new Response.Listener<Rsp<SignResultEvent.Result>>() {
                    @Override
                    public void onResponse(Rsp<SignResultEvent.Result> rsp) {
                        EventBus.getDefault().post(new SignResultEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page of the signed-in user's private chats from the item offset start; cache false (a
     * refresh or the next page) skips Volley's cache. Answers MessageListEvent.
     */
    public static void loadMessages(int start, boolean cache) {
        final MessageListEvent.Request request = new MessageListEvent.Request(start);
        send(Request.Method.GET, "chatlist", params("start", String.valueOf(start)), cache,
                new TypeToken<Rsp<GetChatListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetChatListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetChatListVar> rsp) {
                        EventBus.getDefault().post(new MessageListEvent(request, rsp));
                    }
                });
    }

    /** Loads a new batch of forums to recommend, never from the cache. Answers RecommendForumListEvent. */
    public static void getRecommendForumList() {
        send(Request.Method.GET, "recommendforum", params(), false,
                new TypeToken<Rsp<GetRecommendForumListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetRecommendForumListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetRecommendForumListVar> rsp) {
                        EventBus.getDefault().post(new RecommendForumListEvent(rsp));
                    }
                });
    }

    /**
     * Loads the profile page of a user (0: the signed-in user); cacheFirst takes Volley's cached
     * answer when it has one. Answers UserProfileEvent.
     */
    public static void getUserProfile(int uid, boolean cacheFirst) {
        final UserProfileEvent.Request request = new UserProfileEvent.Request(uid);
        send(Request.Method.GET, "profile", params("uid", String.valueOf(uid)), cacheFirst,
                new TypeToken<Rsp<GetUserProfileVar>>() {}.getType(),
                new Response.Listener<Rsp<GetUserProfileVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserProfileVar> rsp) {
                        EventBus.getDefault().post(new UserProfileEvent(request, rsp));
                    }
                });
    }

    /** The signed-in user follows ("on") or unfollows ("del") a user. Answers SubscribeUserEvent. */
    public static void subscribeUser(int uid, String isSubscribe) {
        final SubscribeUserEvent.Request request = new SubscribeUserEvent.Request(uid, isSubscribe);
        send(Request.Method.POST, "subscribeuser", params("uid", String.valueOf(uid), "subscribe", isSubscribe),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new SubscribeUserEvent(request, rsp));
                    }
                });
    }

    /**
     * Sets the signed-in user's signature (when not null) and avatar, the picture at the local path
     * imagePath (when not null), sent in Base64 as "avatar". Answers UserInfoEvent; a picture that
     * can't be read answers at once, as a failure.
     */
    public static void updateAvatar(String signature, String imagePath) {
        final UserInfoEvent.Request request = new UserInfoEvent.Request(signature, imagePath);
        String avatar = null;
        if (imagePath != null) {
            try {
                RandomAccessFile file = new RandomAccessFile(imagePath, "r");
                try {
                    byte[] data = new byte[(int) file.length()];
                    file.readFully(data);
                    avatar = Base64.encodeToString(data, Base64.NO_WRAP);
                } finally {
                    file.close();
                }
            } catch (IOException e) {
                EventBus.getDefault().post(new UserInfoEvent(request, null));
                return;
            }
        }
        send(Request.Method.POST, "updateuserinfo", params("signature", signature, "avatar", avatar), false,
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new UserInfoEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page of the signed-in user's private chat with a user: the newest messages (msgid 0)
     * or those before the message msgid, newest first; cache false (a refresh or older messages)
     * skips Volley's cache. Answers ChatMessagesEvent.
     */
    public static void getChatMessages(int yyUid, int talkerBbsUid, int msgid, boolean cache) {
        final ChatMessagesEvent.Request request = new ChatMessagesEvent.Request(msgid);
        send(Request.Method.GET, "chat", params("yyuid", String.valueOf(yyUid), "bbsuid", String.valueOf(talkerBbsUid),
                        "msgid", String.valueOf(msgid)), cache,
                new TypeToken<Rsp<GetChatVar>>() {}.getType(),
                new Response.Listener<Rsp<GetChatVar>>() {
                    @Override
                    public void onResponse(Rsp<GetChatVar> rsp) {
                        EventBus.getDefault().post(new ChatMessagesEvent(request, rsp));
                    }
                });
    }

    /** Sends the item's text as a private message to its talker. Answers SendChatEvent. */
    public static void sendChatMessage(GetChatVar.ChatItem item) {
        final SendChatEvent.Request request = new SendChatEvent.Request(item);
        send(Request.Method.POST, "sendchat", params("bbsuid", String.valueOf(item.talker_bbsuid),
                        "message", item.content), false,
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new SendChatEvent(request, rsp));
                    }
                });
    }

    /** Loads the signed-in user's system notices; cache false (a refresh) skips Volley's cache. Answers NoticeListEvent. */
    public static void loadNoticeList(boolean cache) {
        send(Request.Method.GET, "noticelist", params(), cache,
                new TypeToken<Rsp<GetNoticeListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetNoticeListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetNoticeListVar> rsp) {
                        EventBus.getDefault().post(new NoticeListEvent(rsp));
                    }
                });
    }

    /**
     * Loads a page (from 1; 0 is the first too) of the posts that mention the signed-in user by
     * "@name"; cache false (a refresh or the next page) skips Volley's cache. Answers AtMessageListEvent.
     */
    public static void loadAtMessages(int page, boolean cache) {
        final AtMessageListEvent.Request request = new AtMessageListEvent.Request(page);
        send(Request.Method.GET, "atme", params("page", String.valueOf(page)), cache,
                new TypeToken<Rsp<GetNoticeListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetNoticeListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetNoticeListVar> rsp) {
                        EventBus.getDefault().post(new AtMessageListEvent(request, rsp));
                    }
                });
    }

    /** The signed-in user adds a user as a friend (answering the user's friend request). Answers AddFriendEvent. */
    public static void addFriend(int uid) {
        send(Request.Method.POST, "addfriend", params("uid", String.valueOf(uid)), false,
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new AddFriendEvent(rsp));
                    }
                });
    }

    /**
     * Loads a page of the threads that a user (0: the signed-in user) started; cache false (a
     * refresh) skips Volley's cache. Answers UserThreadsEvent.
     */
    public static void getUserThreads(int uid, int pageIndex, boolean cache) {
        final UserThreadsEvent.Request request = new UserThreadsEvent.Request(uid, pageIndex);
        send(Request.Method.GET, "userthreads", params("uid", String.valueOf(uid), "page", String.valueOf(pageIndex)),
                cache, new TypeToken<Rsp<GetUserThreadsVar>>() {}.getType(),
                new Response.Listener<Rsp<GetUserThreadsVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserThreadsVar> rsp) {
                        EventBus.getDefault().post(new UserThreadsEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page of a user's (0: the signed-in user's) replies, gathered by thread; cache false
     * (a refresh) skips Volley's cache. Answers UserRepliesEvent.
     */
    public static void getUserReplies(int uid, int pageIndex, boolean cache) {
        final UserRepliesEvent.Request request = new UserRepliesEvent.Request(uid, pageIndex);
        send(Request.Method.GET, "userreplies", params("uid", String.valueOf(uid), "page", String.valueOf(pageIndex)),
                cache, new TypeToken<Rsp<GetUserRepliesVar>>() {}.getType(),
                new Response.Listener<Rsp<GetUserRepliesVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserRepliesVar> rsp) {
                        EventBus.getDefault().post(new UserRepliesEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page of the threads that a user (0: the signed-in user) saved; cache false (a
     * refresh) skips Volley's cache. Answers CollectionListEvent.
     */
    public static void loadUserCollections(int uid, int pageIndex, boolean cache) {
        final CollectionListEvent.Request request = new CollectionListEvent.Request(pageIndex);
        send(Request.Method.GET, "usercollections",
                params("uid", String.valueOf(uid), "page", String.valueOf(pageIndex)), cache,
                new TypeToken<Rsp<GetUserCollectionsVar>>() {}.getType(),
                new Response.Listener<Rsp<GetUserCollectionsVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserCollectionsVar> rsp) {
                        EventBus.getDefault().post(new CollectionListEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page of a user's (0: the signed-in user's) fans (type "follower") or followed users
     * (type "following"); cache false (a refresh) skips Volley's cache. Answers SubscribeListEvent.
     */
    public static void loadSubscribeList(int uid, String type, int pageIndex, boolean cache) {
        final SubscribeListEvent.Request request = new SubscribeListEvent.Request(pageIndex);
        send(Request.Method.GET, "subscribelist",
                params("uid", String.valueOf(uid), "type", type, "page", String.valueOf(pageIndex)), cache,
                new TypeToken<Rsp<GetUserSubscribeListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetUserSubscribeListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserSubscribeListVar> rsp) {
                        EventBus.getDefault().post(new SubscribeListEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page (0 and 1: the first) of the users the signed-in user blocked; cache false (a
     * refresh or the next page) skips Volley's cache. Answers BlacklistEvent.
     */
    public static void loadBlacklist(int pageIndex, boolean cache) {
        final SubscribeListEvent.Request request = new SubscribeListEvent.Request(pageIndex);
        send(Request.Method.GET, "blacklist", params("page", String.valueOf(pageIndex)), cache,
                new TypeToken<Rsp<GetUserSubscribeListVar>>() {}.getType(),
                new Response.Listener<Rsp<GetUserSubscribeListVar>>() {
                    @Override
                    public void onResponse(Rsp<GetUserSubscribeListVar> rsp) {
                        EventBus.getDefault().post(new BlacklistEvent(request, rsp));
                    }
                });
    }

    /**
     * The signed-in user stops following the forums (fids sent as "1,2,3"). Answers
     * ForumSubscribeEvent.
     */
    public static void unfollowForums(int[] fids) {
        final ForumSubscribeEvent.Request request = new ForumSubscribeEvent.Request(fids);
        StringBuilder fidList = new StringBuilder();
        for (int fid : fids) {
            if (fidList.length() > 0) {
                fidList.append(',');
            }
            fidList.append(fid);
        }
        send(Request.Method.POST, "delattention", params("fids", fidList.toString()), false,
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new ForumSubscribeEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads a page (0 and 1: the first) of the threads whose subject holds the keyword; cache false
     * (a refresh or the next page) skips Volley's cache. Answers SearchResultEvent.
     */
    public static void searchThreads(String keyword, int pageIndex, boolean cache) {
        final SearchReq request = new SearchReq(keyword, pageIndex, "yes");
        send(Request.Method.GET, "searchthread", params("keyword", keyword, "page", String.valueOf(pageIndex),
                        "searchsubmit", request.searchsubmit), cache,
                new TypeToken<Rsp<SearchThreadListVar>>() {}.getType(),
                new Response.Listener<Rsp<SearchThreadListVar>>() {
                    @Override
                    public void onResponse(Rsp<SearchThreadListVar> rsp) {
                        EventBus.getDefault().post(new SearchResultEvent(request, rsp));
                    }
                });
    }

    /**
     * Loads the users whose name holds the keyword, all on one page; cache false (a refresh) skips
     * Volley's cache. Answers SearchUserEvent.
     */
    public static void searchUsers(String keyword, int pageIndex, boolean cache) {
        final SearchReq request = new SearchReq(keyword, pageIndex, "yes");
        send(Request.Method.GET, "searchuser", params("keyword", keyword, "page", String.valueOf(pageIndex),
                        "searchsubmit", request.searchsubmit), cache,
                new TypeToken<Rsp<SearchUserListVar>>() {}.getType(),
                new Response.Listener<Rsp<SearchUserListVar>>() {
                    @Override
                    public void onResponse(Rsp<SearchUserListVar> rsp) {
                        EventBus.getDefault().post(new SearchUserEvent(request, rsp));
                    }
                });
    }

    /** Drops the answers that Volley keeps on disk (the cache dir's "volley"), from any thread. */
    public static void clearCache() {
        queue().getCache().clear();
    }

    /** Answers that go to the caller that asked, on the main thread, instead of EventBus. */
    public interface RequestCallback<T> {
        void onResult(T result);
    }

    /**
     * Loads a page (from 1) of a thread's posts. quotePid not 0 opens the thread at that post: the
     * forum answers the page holding it (jump_quote_reply_current_page). authorId not 0 takes only
     * that author's posts; reverseOrder puts the newest first. cache false (a refresh, or a page
     * read again) skips Volley's cache. Answers LoadPostEvent.
     */
    public static void viewThread(int tid, int quotePid, int authorId, boolean reverseOrder, int page, boolean cache,
                                  boolean loadAfterEdit) {
        final LoadPostEvent.Request request = new LoadPostEvent.Request(tid, quotePid, authorId, reverseOrder, page,
                loadAfterEdit);
        send(Request.Method.GET, "viewthread", params("tid", String.valueOf(tid), "page", String.valueOf(page),
                        "pid", quotePid != 0 ? String.valueOf(quotePid) : null,
                        "authorid", authorId != 0 ? String.valueOf(authorId) : null,
                        "ordertype", reverseOrder ? "1" : null),
                cache, new TypeToken<Rsp<ViewThreadVar>>() {}.getType(),
                new Response.Listener<Rsp<ViewThreadVar>>() {
                    @Override
                    public void onResponse(Rsp<ViewThreadVar> rsp) {
                        EventBus.getDefault().post(new LoadPostEvent(request, rsp));
                    }
                });
    }

    /** The signed-in user adds (favor true) or removes a thread from the favourites. Answers FavourEvent. */
    public static void favourThread(int tid, boolean favor) {
        final FavourEvent.Request request = new FavourEvent.Request(tid, favor);
        send(Request.Method.POST, "favourthread", params("tid", String.valueOf(tid), "favor", favor ? "1" : "0"),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new FavourEvent(request, rsp));
                    }
                });
    }

    /** The signed-in user likes a thread (pid 0) or one of its posts. Answers LikePostEvent. */
    public static void likePost(int tid, int pid) {
        final LikePostEvent.Request request = new LikePostEvent.Request(tid, pid);
        send(Request.Method.POST, "recommend", params("tid", String.valueOf(tid),
                        "pid", pid != 0 ? String.valueOf(pid) : null),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new LikePostEvent(request, rsp));
                    }
                });
    }

    /**
     * Reports a post of the forum fid to its moderators; type is what is reported ("post"), reason
     * the reason picked, followed by ",text" when the user wrote one. Answers ReportThreadEvent.
     */
    public static void report(int fid, int pid, int tid, String type, String reason) {
        final ReportThreadEvent.Request request = new ReportThreadEvent.Request(fid, pid, tid);
        send(Request.Method.POST, "report", params("fid", String.valueOf(fid), "pid", String.valueOf(pid),
                        "tid", String.valueOf(tid), "rtype", type, "message", reason),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new ReportThreadEvent(request, rsp));
                    }
                });
    }

    /**
     * Uploads the pictures one after another, each read from its path and sent in Base64 as
     * "image", and gives the callback their attachment ids in the same order. The first picture that
     * can't be read or uploaded ends the uploads, as a failure.
     */
    public static void uploadImages(ArrayList<ImageItem> images, RequestCallback<ImageUploadEvent> callback) {
        uploadImage(images, new ArrayList<String>(), callback);
    }

    /** Uploads the first picture that has no attachment id yet. */
    private static void uploadImage(final ArrayList<ImageItem> images, final ArrayList<String> aids,
                                    final RequestCallback<ImageUploadEvent> callback) {
        String image;
        try {
            RandomAccessFile file = new RandomAccessFile(images.get(aids.size()).path, "r");
            try {
                byte[] data = new byte[(int) file.length()];
                file.readFully(data);
                image = Base64.encodeToString(data, Base64.NO_WRAP);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            callback.onResult(new ImageUploadEvent(false, aids, null));
            return;
        }
        send(Request.Method.POST, "uploadimage", params("image", image), false,
                new TypeToken<Rsp<ImageUploadEvent.Result>>() {}.getType(),
                new Response.Listener<Rsp<ImageUploadEvent.Result>>() {
                    @Override
                    public void onResponse(Rsp<ImageUploadEvent.Result> rsp) {
                        if (rsp == null || !rsp.isSuccess()) {
                            callback.onResult(new ImageUploadEvent(false, aids, rsp));
                        } else {
                            aids.add(rsp.Variables.aid);
                            if (aids.size() < images.size()) {
                                uploadImage(images, aids, callback);
                            } else {
                                callback.onResult(new ImageUploadEvent(true, aids, rsp));
                            }
                        }
                    }
                });
    }

    /** Replies to a thread, with the uploaded pictures (ids sent as "1,2,3"). Answers ReplyResultEvent. */
    public static void sendReply(final SendReplyReq req) {
        StringBuilder aidList = new StringBuilder();
        if (req.attachIds != null) {
            for (String aid : req.attachIds) {
                if (aidList.length() > 0) {
                    aidList.append(',');
                }
                aidList.append(aid);
            }
        }
        send(Request.Method.POST, "sendreply", params("fid", String.valueOf(req.fid), "tid", String.valueOf(req.tid),
                        "message", req.message, "aids", aidList.length() > 0 ? aidList.toString() : null),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new ReplyResultEvent(req, rsp));
                    }
                });
    }

    /**
     * Loads a page (from 1) of the comments (点评) on a post; cache false (a refresh) skips Volley's
     * cache. Answers CommentListEvent.
     */
    public static void loadComments(int tid, int pid, int page, boolean cache) {
        final CommentListEvent.Request request = new CommentListEvent.Request(tid, pid, page);
        send(Request.Method.GET, "postcomments", params("tid", String.valueOf(tid), "pid", String.valueOf(pid),
                        "page", String.valueOf(page)),
                cache, new TypeToken<Rsp<CommentListEvent.Result>>() {}.getType(),
                new Response.Listener<Rsp<CommentListEvent.Result>>() {
                    @Override
                    public void onResponse(Rsp<CommentListEvent.Result> rsp) {
                        EventBus.getDefault().post(new CommentListEvent(request, rsp));
                    }
                });
    }

    /** Comments on a post, or (cid not 0) answers one of its comments. Answers CommentPostEvent. */
    public static void sendComment(final SendCommentReq req) {
        send(Request.Method.POST, "sendcomment", params("tid", String.valueOf(req.tid), "pid", String.valueOf(req.pid),
                        "cid", req.cid != 0 ? String.valueOf(req.cid) : null, "message", req.message),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        EventBus.getDefault().post(new CommentPostEvent(req, rsp));
                    }
                });
    }

    /**
     * Loads one post of a thread to edit it: its subject, raw message, pictures and thread type,
     * with the forum's thread types. Answers ThreadLoadEvent.
     */
    public static void sendRequest(final GetPostReq req) {
        send(Request.Method.GET, "getpost", params("tid", String.valueOf(req.tid), "pid", String.valueOf(req.pid)),
                false, new TypeToken<Rsp<GetPostVar>>() {}.getType(),
                new Response.Listener<Rsp<GetPostVar>>() {
                    @Override
                    public void onResponse(Rsp<GetPostVar> rsp) {
                        EventBus.getDefault().post(new ThreadLoadEvent(req, rsp));
                    }
                });
    }

    /** Deletes attachments (aids sent as "1,2,3") of a post that is being edited. Answers the callback. */
    public static void sendRequest(DeleteAttachReq req, final RequestCallback<GenericResultEvent> callback) {
        send(Request.Method.POST, "deleteattach", params("tid", String.valueOf(req.tid), "pid", String.valueOf(req.pid),
                        "aids", android.text.TextUtils.join(",", req.aids)),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        callback.onResult(new GenericResultEvent(rsp));
                    }
                });
    }

    /**
     * Publishes a new thread in a forum, of a thread type (0: none), with the uploaded pictures (ids
     * sent as "1,2,3"). Answers the callback, with the new thread's tid.
     */
    public static void sendRequest(PublishThreadReq req, final RequestCallback<ThreadPublishEvent> callback) {
        send(Request.Method.POST, "newthread", params("fid", String.valueOf(req.fid),
                        "typeid", req.typeid != 0 ? String.valueOf(req.typeid) : null,
                        "subject", req.subject, "message", req.message,
                        "aids", req.attachments.isEmpty() ? null : android.text.TextUtils.join(",", req.attachments)),
                false, new TypeToken<Rsp<ThreadPublishEvent.Result>>() {}.getType(),
                new Response.Listener<Rsp<ThreadPublishEvent.Result>>() {
                    @Override
                    public void onResponse(Rsp<ThreadPublishEvent.Result> rsp) {
                        callback.onResult(new ThreadPublishEvent(rsp));
                    }
                });
    }

    /**
     * Saves an edited post: subject, message, thread type (0: none) and the pictures it keeps (ids
     * sent as "1,2,3"). Answers the callback.
     */
    public static void sendRequest(EditPostReq req, final RequestCallback<EditPostEvent> callback) {
        send(Request.Method.POST, "editpost", params("tid", String.valueOf(req.tid), "pid", String.valueOf(req.pid),
                        "typeid", req.typeid != 0 ? String.valueOf(req.typeid) : null,
                        "subject", req.subject, "message", req.message,
                        "aids", req.attachments.isEmpty() ? null : android.text.TextUtils.join(",", req.attachments)),
                false, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        callback.onResult(new EditPostEvent(rsp));
                    }
                });
    }

    /**
     * Loads a page of pageSize of a user's (0: the signed-in user's) friends; cache false (a refresh)
     * skips Volley's cache. Answers GetFriendEvent.
     */
    public static void getFriends(int uid, int pageIndex, int pageSize, boolean cache) {
        final GetFriendEvent.Request request = new GetFriendEvent.Request(uid, pageIndex);
        send(Request.Method.GET, "friend", params("uid", String.valueOf(uid), "page", String.valueOf(pageIndex),
                "perpage", String.valueOf(pageSize)),
                cache, new TypeToken<Rsp<GetFriendVar>>() {}.getType(),
                new Response.Listener<Rsp<GetFriendVar>>() {
                    @Override
                    public void onResponse(Rsp<GetFriendVar> rsp) {
                        EventBus.getDefault().post(new GetFriendEvent(request, rsp));
                    }
                });
    }

    /**
     * Sends a module's request; GET params go in the query, POST params in the form. The listener
     * gets the answer, or null when the forum could not be reached or answered no JSON.
     */
    private static <T> void send(int method, String module, Map<String, String> params, boolean cache, Type type,
                                 final Response.Listener<T> listener) {
        Uri.Builder url = Uri.parse(url(module)).buildUpon();
        if (method == Request.Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        GsonRequest<T> request = new GsonRequest<T>(method, url.build().toString(), params, type, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onResponse(null);
                    }
                });
        request.setShouldCache(cache && method == Request.Method.GET);
        queue().add(request);
    }

    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    /** The address of a module of the forum's mobile API. */
    public static String url(String module) {
        return Uri.parse(AppConfig.BBS_URL + "api/mobile/index.php").buildUpon()
                .appendQueryParameter("module", module).build().toString();
    }

    private static <T> void post(String module, Map<String, String> form, Type type,
                                 Response.Listener<T> listener, Response.ErrorListener errorListener) {
        queue().add(new GsonRequest<T>(Request.Method.POST, url(module), form, type, listener, errorListener));
    }

    /** A request whose JSON answer Gson reads into the given type. */
    private static class GsonRequest<T> extends Request<T> {

        private final Map<String, String> form;
        private final Type type;
        private final Response.Listener<T> listener;

        GsonRequest(int method, String url, Map<String, String> form, Type type,
                    Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.form = form;
            this.type = type;
            this.listener = listener;
            // Posts to one module share a URL; their answers must neither be cached nor shared.
            setShouldCache(false);
        }

        @Override
        protected Map<String, String> getParams() {
            return getMethod() == Method.POST ? form : null;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T result = gson.fromJson(json, type);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonParseException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
