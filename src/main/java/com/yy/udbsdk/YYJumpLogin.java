/*
 * Starts a jump login on a background thread with a session string and a byte array. go returns
 * false while a thread is already held. The static JumpLoginHandler is shared, and each new
 * instance binds it to its own context and itself.
 */
package com.yy.udbsdk;

import android.content.Context;

public class YYJumpLogin {		
	private static final int DO_YYJumperDone = 1;
	
	static JumpLoginHandler my_handler = new JumpLoginHandler();
	UIListener my_callback = null;
	JumpLoginThread my_thread = null;
	private Context my_context = null;
	
	public YYJumpLogin(Context ctxt, UIListener callback) {
		my_context = ctxt;
		my_callback = callback;
		my_handler.bind(ctxt, this);
	}
	
	public boolean go(String yysion, byte[] yybytes) {
		if (my_thread != null) {
			return false;
		}
		my_thread = new JumpLoginThread(this);
		my_thread.setParams(yysion, yybytes);
		my_thread.start();
		return true;
	}
}
