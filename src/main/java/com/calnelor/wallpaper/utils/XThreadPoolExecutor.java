package com.calnelor.wallpaper.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A pool whose queued tasks are comparable, so it can run over a PriorityBlockingQueue: the
 * task submitted last runs first, which loads the images the user is looking at now before
 * those scrolled past.
 */
public class XThreadPoolExecutor extends ThreadPoolExecutor {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	public XThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		return new XFutureTask<T>(callable);
	}

	private static class XFutureTask<T> extends FutureTask<T> implements Comparable<XFutureTask<?>> {

		private final long sequence = SEQUENCE.getAndIncrement();

		XFutureTask(Callable<T> callable) {
			super(callable);
		}

		@Override
		public int compareTo(XFutureTask<?> another) {
			return sequence > another.sequence ? -1 : (sequence < another.sequence ? 1 : 0);
		}
	}
}
