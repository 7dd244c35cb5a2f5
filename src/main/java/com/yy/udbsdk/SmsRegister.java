/*
 * Starts SMS registration on a background thread. go returns false while a thread is already held;
 * otherwise it starts a SmsRegisterThread given the stored context.
 */
package com.yy.udbsdk;

import android.content.Context;
import android.os.Bundle;

public class SmsRegister {
	private static final int DO_SmsRegisterDone = 1;
	private static final int DO_SmsRegisterPause = 100;
	
	private Context my_context = null;
	UIListener my_callback = null;
	SmsRegisterThread my_thread = null;
	/**
	 * Static, so it is shared: each new instance binds it to itself and its context, replacing the
	 * earlier binding.
	 */
	static SmsRegisterHandler my_handler = new SmsRegisterHandler();
	
	public SmsRegister(Context ctxt, UIListener callback) {
		my_context = ctxt;
		my_callback = callback;
		my_handler.bind(this, ctxt);
	}
	
	public boolean go(Bundle bundle) {
		if (my_thread != null) {
			return false;
		}
		long yyuid = 0;
		if (bundle != null) {
			yyuid = bundle.getLong("yyuid", 0L);
		}
		
		my_thread = new SmsRegisterThread(this);
		my_thread.setContext(my_context);
		my_thread.start();
		
		return true;
	}
	
}
