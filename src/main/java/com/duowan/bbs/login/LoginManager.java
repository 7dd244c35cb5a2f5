/*
 * Manages the signed-in account. It stores the current user and a JSON list of known accounts in a
 * private SharedPreferences file. It copies the user's cookies into both the WebView cookie store
 * and a java.net CookieManager installed as the default CookieHandler, then publishes the change
 * through CurrentUserHolder. init must run before getInstance returns anything but null.
 * switchAccount and logout follow the same order: server push binding and session first, then
 * preferences, then cookies, then the holder, so event listeners run after the cookies are in
 * place.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.login.udb.UdbLoginHelper;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LoginManager {

    private static final Gson gson = new Gson();

    private static LoginManager instance;

    /**
     * Creates the singleton at most once but calls UdbLoginHelper.initSdk on every call; that
     * helper ignores repeat calls through its own flag.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        UdbLoginHelper.initSdk(context);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static Intent createLoginIntent(Context context) {
        return LoginActivity.createIntent(context);
    }

    public static Intent createAccountManagerIntent(Context context) {
        return AccountManagerActivity.createIntent(context);
    }

    /**
     * Only the exact string matches, so a URL without the trailing slash or with a query string
     * returns false.
     */
    public static boolean isAqUrl(String url) {
        return "https://aq.yy.com/".equals(url);
    }

    /**
     * One static cookie store shared by the whole process; the static block makes it the JVM
     * default handler at class load, so HttpURLConnection requests read and write these cookies.
     */
    private static CookieManager cookieManager = new CookieManager();

    static {
        CookieHandler.setDefault(cookieManager);
    }

    private Context context;

    private SharedPreferences prefs;

    private LoginManager(Context context) {
        this.context = context;

        // Holds both the current-user keys and the accountList JSON.
        prefs = this.context.getSharedPreferences("login", Context.MODE_PRIVATE);

        // Restoring before publishing means the first UserChangedEvent already carries the saved
        // user with matching cookies; with nothing saved the user has id 0 and counts as a guest.
        UserAccount user = loadCurrentUser();
        syncCookies(user);
        CurrentUserHolder.setCurrentUser(user);
    }

    /**
     * The old user is unbound from push only if it was logged in. The session is reset before the
     * new user is stored, replaced by id in the account list and given its cookies, and the new
     * user is bound last.
     */
    public void switchAccount(UserAccount user) {
        if (CurrentUserHolder.getCurrentUser().isLoggedIn()) {
            ForumApi.updatePushBinding("unbind", SettingsPrefs.getString("push_channel_id"), SettingsPrefs.getString("push_user_id"), AppContext.getDeviceUniqueId());
        }
        ForumApi.resetUserSession();

        saveCurrentUser(user);
        updateAccountList(user);
        syncCookies(user);
        CurrentUserHolder.setCurrentUser(user);

        ForumApi.updatePushBinding("bind", SettingsPrefs.getString("push_channel_id"), SettingsPrefs.getString("push_user_id"), AppContext.getDeviceUniqueId());
    }

    public void logout() {
        // Push unbinding runs whatever the state; everything below runs only for a logged-in user,
        // so a guest calling logout changes no stored data.
        ForumApi.updatePushBinding("unbind", SettingsPrefs.getString("push_channel_id"), SettingsPrefs.getString("push_user_id"), AppContext.getDeviceUniqueId());

        final UserAccount user = CurrentUserHolder.getCurrentUser();
        if (user.isLoggedIn()) {
            ForumApi.resetUserSession();

            clearCurrentUser();
            // Also drops this user from the saved account list.
            removeAccounts(new HashSet<Integer>() {
                {
                    add(user.getUserId());
                }
            });
            // A no-arg account has id 0, so syncCookies only clears both cookie stores for it.
            UserAccount guest = new UserAccount();
            syncCookies(guest);

            CurrentUserHolder.setCurrentUser(guest);
        }
    }

    /**
     * apply writes to disk in the background while the in-memory preferences change at once; the
     * key names must match loadCurrentUser and clearCurrentUser.
     */
    private void saveCurrentUser(UserAccount user) {
        int userId = user.getUserId();
        String userName = user.getUserName();
        String userCookie = user.getUserCookie();
        long yyuid = user.getYyuid();
        String udbCookie = user.getUdbCookie();

        prefs.edit()
                .putInt("userId", userId)
                .putString("userName", userName)
                .putString("userCookie", userCookie)
                .putLong("yyuid", yyuid)
                .putString("udbCookie", udbCookie)
                .apply();
    }

    /**
     * Missing keys fall back to 0 and empty strings, so a fresh install yields an account with id
     * 0 that isLoggedIn reports as a guest.
     */
    private UserAccount loadCurrentUser() {
        int userId = prefs.getInt("userId", 0);
        String userName = prefs.getString("userName", "");
        String userCookie = prefs.getString("userCookie", "");
        long yyuid = prefs.getLong("yyuid", 0);
        String udbCookie = prefs.getString("udbCookie", "");

        return new UserAccount(userId, userName, userCookie, yyuid, udbCookie);
    }

    /**
     * Also clears shortcut_login_time, a key this class never writes itself.
     */
    private void clearCurrentUser() {
        prefs.edit()
                .remove("userId")
                .remove("userName")
                .remove("userCookie")
                .remove("yyuid")
                .remove("udbCookie")
                .remove("shortcut_login_time")
                .apply();
    }

    /**
     * Replaces an entry with the same id in place, keeping its position, otherwise appends.
     * Example: stored ids [5, 9]; a user with id 9 replaces index 1, while id 12 gives [5, 9, 12].
     * An unreadable stored list counts as empty and is overwritten.
     */
    private void updateAccountList(UserAccount user) {
        ArrayList<UserAccount> accountList = getAccountList();
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        for (int i = 0; i < accountList.size(); i++) {
            UserAccount userAccount = accountList.get(i);
            if (userAccount.getUserId() == user.getUserId()) {
                accountList.set(i, user);
                saveAccountList(accountList);
                return;
            }
        }

        accountList.add(user);
        saveAccountList(accountList);
    }

    /**
     * Walks from the end so that removing index i never shifts entries not yet visited. Example:
     * ids [3, 7, 3] with {3} removes index 2, then index 0, leaving [7]. Nothing is written unless
     * something was removed, and an emptied list deletes the key.
     */
    public void removeAccounts(HashSet<Integer> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }

        ArrayList<UserAccount> accountList = getAccountList();
        if (accountList == null || accountList.size() == 0) {
            return;
        }

        boolean modified = false;
        for (int i = accountList.size() - 1; i >= 0; i--) {
            UserAccount userAccount = accountList.get(i);
            if (userIds.contains(userAccount.getUserId())) {
                accountList.remove(i);
                modified = true;
            }
        }

        if (modified) {
            saveAccountList(accountList);
        }
    }

    /**
     * Returns null when nothing is stored or when the stored JSON can't be parsed. Callers must handle null.
     */
    public ArrayList<UserAccount> getAccountList() {
        String accountListJson = prefs.getString("accountList", null);
        ArrayList<UserAccount> accountList = null;
        if (!TextUtils.isEmpty(accountListJson)) {
            try {
                accountList = gson.fromJson(accountListJson, new TypeToken<ArrayList<UserAccount>>() {
                }.getType());
            } catch (JsonParseException ignore) {
            }
        }
        return accountList;
    }

    /**
     * A null or empty list removes the key rather than storing "[]", so getAccountList then
     * returns null.
     */
    private void saveAccountList(ArrayList<UserAccount> accountList) {
        if (accountList == null || accountList.size() <= 0) {
            prefs.edit().remove("accountList").apply();
        } else {
            prefs.edit().putString("accountList", gson.toJson(accountList)).apply();
        }
    }

    /**
     * Both stores are cleared first so no cookie of a previous user survives. Only a logged-in
     * user gets new cookies, and the final sync flushes the WebView store.
     */
    private void syncCookies(UserAccount user) {
        // createInstance must precede the CookieSyncManager.getInstance call at the end, which
        // throws if no instance exists.
        CookieSyncManager.createInstance(context);
        android.webkit.CookieManager webCookieManager = android.webkit.CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);
        // clear cookies
        webCookieManager.removeAllCookie();

        cookieManager.getCookieStore().removeAll();

        if (user.isLoggedIn()) {
            List<String> domains = new ArrayList<>(Arrays.asList(".duowan.com", ".huya.com", ".duowan.cn"));
            // The combined forum and UDB cookie is split into separate cookie strings for the
            // three listed domains.
            List<String> cookies = AvatarUrl.splitCookies(user.getCombinedCookie(), domains);
            for (String cookie : cookies) {
                // Each resulting cookie string is set for all three hosts.
                webCookieManager.setCookie("duowan.com", cookie);
                webCookieManager.setCookie("duowan.cn", cookie);
                webCookieManager.setCookie("huya.com", cookie);
            }

            try {
                HashMap<String, List<String>> headers = new HashMap<>();
                headers.put("Set-Cookie", cookies);
                // put parses the list as Set-Cookie headers answered by the BBS URL; an
                // IOException is ignored, leaving only the WebView cookies set.
                cookieManager.put(URI.create(AppConfig.BBS_URL), headers);
            } catch (IOException ignore) {
            }
        }

        CookieSyncManager.getInstance().sync();
    }

}
