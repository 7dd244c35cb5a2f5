/*
 * Runs picture-code registration in two steps on background threads. go_init starts a
 * PicInitThread, and go_reg starts a PicRegThread with the session id, code, user name and
 * password. Each method returns false and starts nothing while its thread field is still set. A
 * PicRegisterHandler built in the constructor is kept next to the UIListener callback.
 */
package com.yy.udbsdk;

import android.content.Context;

public class PicRegister {
	private Context my_context = null;
	UIListener my_callback = null;
	PicInitThread my_thread_init = null;
	PicRegThread my_thread_reg = null;
	PicRegisterHandler my_handler = null;
	
	final private static int DO_GetPicCode = 0;
	final private static int DO_PicReg = 1;

	public PicRegister(Context ctxt, UIListener callback) {
		my_context = ctxt;
		my_callback = callback;
		my_handler = new PicRegisterHandler(this);
	}
	
	public boolean go_init() {
		if (my_thread_init != null) { //避免开多个会话
			return false;
		}
		my_thread_init = new PicInitThread(this);
		my_thread_init.setRegister(this);
		my_thread_init.start();
		
		return true;
	}
	
	public boolean go_reg(String sid, String pic_code, String uname, String passwd) {
		if (my_thread_reg != null) { //避免开多个会话
			return false;
		}
		my_thread_reg = new PicRegThread(this);
		my_thread_reg.setParams(this, sid, pic_code, uname, passwd);
		my_thread_reg.start();
		
		return true;
	}
}
