/*
 * Device identity helpers: readers for the Android ID, IMEI and Wi-Fi MAC through system services,
 * a comma-joined summary of Build fields, and an MD5 hex routine. getUUID joins the device
 * summary, a random UUID and the current time in milliseconds, then hashes them. Each call
 * therefore gives a new 32-character uppercase hex string, not a stable device id. Each getter
 * logs its value and its length at debug level.
 */
package com.yy.udbsdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UUIDUtil {
	public static String getUUID(Context context) {		
		String id = UUID.randomUUID().toString();
		String time = Long.toString(System.currentTimeMillis());
		String deviceInfo = getDeviceInfo();
		String merge = deviceInfo + id + time;
		String md5 = md5(merge);
		Log.d("debug","getUUID(" + merge + ")(" + md5.length() + "):" + md5);
		return md5;
	}
		
	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null result is logged with length 0 instead of throwing.
		Log.d("debug","android_id(" + (androidId == null ? 0 : androidId.length()) + "):" + androidId);
		return androidId;
	}
	
	public static String getIMEI(Context context) {
		// getDeviceId needs the phone-state permission and can return null, for example on devices
		// with no telephony.
		String imei = ((TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
		Log.d("debug","imei(" + (imei == null ? 0 : imei.length()) + "):" + imei);
		return imei;
	}
	
	public static String getWifiMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		Log.d("debug","wifi_mac(" + (macAddress == null ? 0 : macAddress.length()) + "):" + macAddress);
		return macAddress;	
	}
	
	public static String getDeviceInfo() {
		// Built only from static Build fields, so no Context is needed; the format is key=value
		// pairs joined by commas, with no trailing comma.
		String deviceInfo = "sys_ver=" + android.os.Build.VERSION.RELEASE + "," +
	        "sdk_int=" + android.os.Build.VERSION.SDK_INT + "," +
	        "board=" + android.os.Build.BOARD + "," +
	        "brand=" + android.os.Build.BRAND + "," +
	        "cpu_abi=" + android.os.Build.CPU_ABI + "," +
	        "device=" + android.os.Build.DEVICE + "," +
	        "display=" + android.os.Build.DISPLAY + "," +
	        "host=" + android.os.Build.HOST + "," +
	        "id=" + android.os.Build.ID + "," +
	        "manufacturer=" + android.os.Build.MANUFACTURER + "," +
	        "model=" + android.os.Build.MODEL + "," +
	        "product=" + android.os.Build.PRODUCT + "," +
	        "tags=" + android.os.Build.TAGS + "," +
	        "type=" + android.os.Build.TYPE + "," +
	        "user=" + android.os.Build.USER;
		Log.d("debug","device_info(" + deviceInfo.length() + "):" + deviceInfo);
		return deviceInfo;	
	}
	   
	// 计算md5函数
	public static String md5(String string) {
		MessageDigest md5 = null;
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// 计算后获得字节数组                        
		md5.update(string.getBytes()); // 读入数据
		byte[] bs = md5.digest(); // 计算md5

		// 把数组每一字节换成16进制连成md5字符串
		String result = new String();
		for (int i = 0; i < bs.length; i++) {
			int c = bs[i] & 0xFF;
			// Pads single-digit bytes: 0x0A would give "a" alone and becomes "0a". Sixteen digest
			// bytes give 32 characters.
			if (c <= 0xF) {
				result += "0";
			}
			result += Integer.toHexString(c);
		}
		// Hex digits come out lowercase from toHexString and are raised here, so "0a" becomes
		// "0A".
		return result.toUpperCase();
	}
}
