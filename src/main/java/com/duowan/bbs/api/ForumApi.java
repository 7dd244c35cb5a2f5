package com.duowan.bbs.api;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.config.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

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
        queue().add(new GsonRequest<T>(Request.Method.POST, url(module), form,
                type, listener, errorListener));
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
            setShouldCache(method == Method.GET);
        }

        @Override
        protected Map<String, String> getParams() {
            return form;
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
