package com.draderen.library.location;

import android.os.Handler;

class TimerToLocalize extends Thread {
	private Handler handler;
	private int time;
	TimerToLocalize(int t, Handler h) {
		handler = h;
		time = t;
	}
	public void run() {
		int timeout = 0;
		while (timeout < time ) {
			try {
				sleep(200);
			} catch (InterruptedException e) {
			}
			timeout+=200;
		}
		handler.sendEmptyMessage(0);
	}
}
