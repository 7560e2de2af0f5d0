/*
 * Waits the given milliseconds in 200 ms sleeps, ignoring interrupts, then sends one empty message
 * to the handler; 30,000 ms means 150 sleeps, and 250 ms rounds up to 400.
 */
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
		int elapsed = 0;
		while (elapsed < time ) {
			try {
				sleep(200);
			} catch (InterruptedException e) {
			}
			elapsed+=200;
		}
		handler.sendEmptyMessage(0);
	}
}
