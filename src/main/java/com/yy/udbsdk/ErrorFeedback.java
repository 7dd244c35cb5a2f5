/*
 * Sends an error report without blocking the caller: picks the feedback URL, or the alternate one
 * when the config flag is set, adds the device summary and starts a sender thread.
 */
package com.yy.udbsdk;

public class ErrorFeedback {
	private final String TAG = "ErrorFeedback";
	
	public static void sendErrorInfo(UIError err) {
		String url = UdbConfig.feedbackUrl;
		if (UdbConfig.useAltFeedbackUrl) {
			url = UdbConfig.altFeedbackUrl;
		}
	 	
	 	String device_info = UUIDUtil.getDeviceInfo();
	 	
		ErrorFeedbackSender t = new ErrorFeedbackSender(new ErrorFeedback());
		t.setParams(url, err, device_info);
		t.start();
	}
}
