package com.belrovel.airplaneotp.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the main thread, where the biometric callbacks touch the views.
 */
public class MainThreadExecutor implements Executor {
	/**
	 * Bound to the main looper, whatever thread builds this executor.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void execute(Runnable command) {
		// Always queued and run later on the main thread, never inline, even when called from the
		// main thread.
		mHandler.post(command);
	}
}
