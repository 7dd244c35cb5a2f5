/*
 * Countdown thread: it calls onCount once per second from num down to 1, then calls onStop with
 * what is left. For example, num 3 gives onCount(3), onCount(2), onCount(1), then onStop(0). Call
 * setParams before start.
 */
package com.yy.udbsdk;

public class MyThreadDownCount extends Thread{
	int num = 0; //要倒计时的数字
	MyIDownCount callback = null;
	volatile boolean bStop = false;
	
	public int getNum() {
		return num;
	}
	
	@Override
	public void run() {
		bStop = false;
		while(num>0 && !bStop) {
			callback.onCount(num);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt does not end the loop; the count still goes down by one.
				;
			}
			
			num--; //减一个数
		}
		
		callback.onStop(num); //通知上一层线程的执行情况
	}
	
	public void setParams(int _num, MyIDownCount _callback) {
		num = _num;
		callback = _callback;
	}
	
	public void stopCount() {
		bStop = true;
	}
}
