package com.duowan.bbs.api;

import android.net.Uri;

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
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.event.ForumIndexEvent;
import com.duowan.bbs.event.ForumListEvent;
import com.duowan.bbs.event.UnreadCountEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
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
        queue().getCache().clear();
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

    private static String url(String module) {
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
