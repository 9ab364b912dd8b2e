/*
 * Runs queued requests one at a time on its own thread. It waits one second at start, then takes
 * each request, executes it and pauses a second before the next.
 */
package com.dorvatro.bt600.help;

import android.util.Log;

import com.dorvatro.bt600.help.request.IRequest;

import java.util.concurrent.BlockingQueue;

/**
 * Ble请求执行
 */
public class RequestCusumer extends Thread {

	private volatile boolean flag;
	public final static int REQUEST_DELAY = 1000;
	public final static int FIRST_DELAY = 1000;
	private final BlockingQueue<IRequest> blockingQueue;

	public RequestCusumer(BlockingQueue<IRequest> blockingQueue) {
		this.blockingQueue = blockingQueue;
	}

	@Override
	public void run() {
		Log.d("RequestCusumer", "RequestCusumer----------");
		try {
			Thread.sleep(FIRST_DELAY);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		while (true) {
			// The flag is read only before each take, so after shutDown a thread blocked in take
			// stops only once the next request has run.
			if (flag)
				break;
			try {
				blockingQueue.take().execute();
				Thread.sleep(REQUEST_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void shutDown() {
		flag = true;
	}
}
