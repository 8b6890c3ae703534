package com.calnelor.wallpaper;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.shadows.ShadowLooper;

/** Lets the app's background work and its main-looper replies run until a test's condition holds. */
public final class Await {
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void until(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Lets the AsyncTasks started so far finish (the app's run one after another), then runs their replies. */
	public static void tasks() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		until("the tasks started before", () -> done.get());
		ShadowLooper.idleMainLooper();
	}
}
