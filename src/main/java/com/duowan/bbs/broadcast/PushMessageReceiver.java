/*
 * Handles two push-service broadcasts for the user whose login uid is read when the receiver is
 * built; with no login, every broadcast is ignored. RECEIVE broadcasts carry bind or unbind
 * results: the service's user id is saved with the uid, or restored from that saved pair, and a
 * BindRequestThread is started. MESSAGE broadcasts are parsed from JSON. Private-message and
 * notice pushes raise saved per-user counters, then either hand a PmDraftStore to the registered
 * listeners or post a count notification that opens PmActivity. Site-wide pushes post a
 * notification that opens ThreadView.
 */
package com.duowan.bbs.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.PmActivity;
import com.duowan.bbs.activity.ThreadView;
import com.duowan.bbs.model.PmDraftStore;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class PushMessageReceiver extends BroadcastReceiver {
	
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
    
	
    /**
     * Push-service user id from the last bind result or from the saved bind pair; it is 0 until
     * one of those is parsed.
     */
    long bindUserId = 0;

    private NotificationManager notificationManager;
    
	/**
	 * Count notifications all reuse one id, so a new one replaces the last. Site-wide messages use
	 * another id, so they never replace it.
	 */
	private int pmNotifyId = 1;
    private int wholeSiteNotifyId = 2;
    
    /**
     * Reloaded from the saved counter string before each increment when one exists, so the totals
     * carry over between receiver instances.
     */
    private int pmCount = 0,noticeCount = 0;
    
    AppContext appContext = AppContext.getInstance();
	int uid;
    String pushType; 
    
    private PmDraftStore pmDraft;
    
    /**
     * Shared by all receivers. Members are cast to PushMessageListener when a draft is delivered.
     * A non-empty set enables draft building and, once a draft exists, delivers it in place of the
     * notification.
     */
    public static HashSet listeners = new HashSet();
    private String notifyText;

	/**
	 * The login uid is read once here, so an instance built before login keeps uid 0 and drops
	 * every broadcast.
	 */
	public PushMessageReceiver(){
    	appContext.loadUserInfo();
    	uid = appContext.getLoginUid();
	}
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (uid == 0){
    		return;
    	}
    	if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
    		String method = intent.getStringExtra("method");
    		// The error code comes from the "error_msg" extra; a missing extra counts as success
    		// (0).
    		int errorCode = intent.getIntExtra("error_msg", 0);
    		if (method.equals("method_bind") && errorCode == 0) {
    			pushType = "bind";
    			try {
    				byte[] data = intent.getByteArrayExtra("content");
    				String json = new String(data);
    				JSONObject jsonContent = new JSONObject(json);
    				JSONObject response = jsonContent.getJSONObject("response_params");
    				String baiduuid = response.getString("user_id");
    				bindUserId = Long.parseLong(baiduuid);
    				if (baiduuid != null && uid != 0) {
    					// The service id is saved together with the forum uid, so an unbind
    					// broadcast can restore both.
    					appContext.savePushBindInfo(baiduuid, uid);
    				}
    			}catch (JSONException e) {
    				Log.e("demoapp", "Parse bind json infos error: " + e);
    			}
    		}else if (method.equals("method_unbind")) {
    			pushType = "unbind";
    			String cache = appContext.getPushBindInfo();
    			if (cache != null) {
    				// split takes a regex, so the pipe is escaped; a saved "123|45" gives
    				// bindUserId 123 and uid 45.
    				String[] uuid_uid = cache.split("\\|");
        			bindUserId = Long.parseLong(uuid_uid[0]);
    				uid = Integer.parseInt(uuid_uid[1]);
				}
    		}
    		// Starts the request thread after any RECEIVE broadcast, a failed bind included,
    		// unless the restored unbind pair carried uid 0.
    		if (uid != 0){
    			BindRequestThread bindRequestThread = new BindRequestThread(this);
    			bindRequestThread.start();
			}
    	}else if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
    		// With pushes switched off, the message is dropped before parsing, so the counters are
    		// not touched.
    		if (!appContext.isPushEnabled()) {
				return;
			}
    		// Default title, used unless the message JSON has its own "title".
    		String notifyTitle = "示例社区";
			String pm_type = null;
			int tid = 0;
			String subject = null;
    		String message = intent.getExtras().getString("message_string");
    		if (message != null) {
    			try {
        			JSONObject messageJson = new JSONObject(message);
        			if (messageJson.has("title")) {
        				notifyTitle = messageJson.getString("title");
					}
        			// getString throws when "custom_content" is missing. That jumps to the catch
        			// with pm_type still null, so no counter changes and no notification follows.
        			String customContent = messageJson.getString("custom_content");
        			if (customContent != null) {
        				JSONObject contentJson = new JSONObject(customContent);
        				pm_type  = contentJson.getString("pm_type");
        				// A draft is built only for "pm" pushes while at least one listener is
        				// registered; with no listeners, the count notification is shown instead.
        				if (pm_type != null && pm_type.equals("pm") && listeners.size() > 0) {//新的短消息 
        					pmDraft = new PmDraftStore();
        					int fromUid = 0;
        					if (contentJson.has("from_uid")) {
        						// from_uid arrives as a string and is parsed, while to_uid is read
        						// as a JSON int. The sender id fills both the from and author
        						// fields, and so does the sender name.
        						fromUid = Integer.parseInt(contentJson.getString("from_uid"));
        						pmDraft.setFromUid(fromUid);
        						pmDraft.setAuthorId(fromUid);
							}
        					if (contentJson.has("from_username")) {
        						String from_username = contentJson.getString("from_username");
        						pmDraft.setFromUsername(from_username);
        						pmDraft.setAuthor(from_username);
        					}
        					if (contentJson.has("message")) {
        						String message_content = contentJson.getString("message");
        						pmDraft.setMessage(message_content);
        					}
        					if (contentJson.has("time")) {
        						String m_date = contentJson.getString("time");
        						pmDraft.setTime(m_date);
							}
        					if (contentJson.has("to_uid")) {
        						int to_uid = contentJson.getInt("to_uid");
        						pmDraft.setToUid(to_uid);
							}
        					pmDraft.setIsNew(true);
        				}else if ("wholeSiteMsg".equals(pm_type)) {
        					if (contentJson.has("tid")) {
        						// tid stays 0 when absent, which blocks the site-wide notification
        						// below.
        						tid = contentJson.getInt("tid");
							}
        					if (contentJson.has("subject")) {
        						subject = contentJson.getString("subject");
							}
						} 
        			}
        		}catch (JSONException e) {
					Log.e("demoapp", "Parse bind json infos error: " + e);
				}
    		}
    		
			if ("pm".equals(pm_type) || "notice".equals(pm_type)){
				String countString = appContext.getPushCount(uid);
				if (countString != null) {
					// The saved format is "uid|pmCount|noticeCount". For example, "45|2|1"
					// followed by a pm push gives pmCount 3 and noticeCount 1, which are then
					// saved back.
					String[] uidAndcount = countString.split("\\|");
					Integer.parseInt(uidAndcount[0]);
					pmCount =  Integer.parseInt(uidAndcount[1]);
					noticeCount =  Integer.parseInt(uidAndcount[2]);
				}
				// pm_type is non-null here because one of the equals checks above matched.
				if (pm_type.equalsIgnoreCase("pm")) {
					pmCount++;
				}else if (pm_type.equalsIgnoreCase("notice")) {
					noticeCount++;
				}
				appContext.savePushCount(uid, pmCount, noticeCount);
				// The counters are saved either way. When listeners receive the draft, no
				// notification is posted for that push.
				if (listeners.size() > 0 && pmDraft != null) {
					for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
					{
						PushMessageListener pushMessageListener = (PushMessageListener) iterator.next();
						pushMessageListener.onPushMessage(pmDraft);
					}
				}else {
					
					// The text gives the pm count, then the notice count, and leaves out any count
					// that is zero; e.g. counts of 3 and 1 give "您有3条新消息, 1条新提醒".
					if (pmCount != 0) {
						notifyText = "您有" + pmCount +"条新消息";
						if (noticeCount != 0) {
							notifyText = notifyText+ ", "+noticeCount+"条新提醒";
						}
					}else {
						if (noticeCount != 0) {
							notifyText = "您有" + noticeCount +"条新提醒";
						}
					}
					notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = buildNotification(notifyText);
					Intent intent2 = new Intent(context,PmActivity.class);
					// With unread pms, the activity opens on the pm tab and is told the notice
					// count. Otherwise it opens on notices and is passed pmCount, which is 0
					// there.
					if (pmCount != 0){
						intent2.putExtra("type", "pm");
						intent2.putExtra("newNoticePushCount", noticeCount);
					}else {
						intent2.putExtra("type", "notice");
						intent2.putExtra("newPmPushCount", pmCount);
					}
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses any pending intent for the
					// same activity and replaces its extras with the latest counts.
					PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2,
				    		PendingIntent.FLAG_UPDATE_CURRENT);
					
					notification = setLatestEventInfo(notification, context, notifyTitle, notifyText, pendingIntent2);
					notificationManager.notify(pmNotifyId, notification);
				}
			}else if ("wholeSiteMsg".equals(pm_type)) {
				// Site-wide pushes need a positive tid and the separate site-message setting to be
				// on.
				if (tid > 0 && appContext.isWholeSiteMsgEnabled()) {
					notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = buildNotification(subject);
					Intent intent3 = new Intent(context,ThreadView.class);
					intent3.putExtra("tid", tid);
					intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent3.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent3,
				    		PendingIntent.FLAG_UPDATE_CURRENT);
					notification = setLatestEventInfo(notification, context, notifyTitle, subject, pendingIntent3);
					notificationManager.notify(wholeSiteNotifyId, notification);
				}
			}
    	}
    }
    
    private Notification buildNotification(String tickerText) {
    	// Sound and vibration each either add the system default or are cleared, following the
    	// user's push settings.
    	Notification notification = new Notification(R.drawable.ic_notification, tickerText, System.currentTimeMillis());
    	boolean sound = appContext.isPushSoundEnabled();
    	boolean vibrate = appContext.isPushVibrateEnabled();
    	if (sound) {
    		notification.defaults |= Notification.DEFAULT_SOUND;
    	}else {
    		notification.sound = null;
    	}
    	if (vibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}else {
			notification.vibrate = null;
		}
    	// This is an assignment, not an OR, so auto-cancel becomes the only flag and tapping
    	// dismisses the notification.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
		return notification;
    }

    /** The notification with its title, text and tap (Notification.setLatestEventInfo is gone from the platform). */
    private static Notification setLatestEventInfo(Notification notification, Context context, String title,
                                                   String text, PendingIntent intent) {
        // recoverBuilder rebuilds a builder from the existing notification's fields. The result is
        // a new object, so callers must keep the returned notification, as both call sites do.
        return Notification.Builder.recoverBuilder(context, notification).setContentTitle(title)
                .setContentText(text).setContentIntent(intent).build();
    }
}
