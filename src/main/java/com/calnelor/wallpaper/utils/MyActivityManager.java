package com.calnelor.wallpaper.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用内 Activity 栈
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized MyActivityManager getActivityManagerInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity from the stack and finishes it, unless it is already finishing or
	 * destroyed (BaseActivity.onDestroy pops itself).
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/** Whether an activity of this class is on the stack (from its onCreate to its onDestroy). */
	public boolean isOpen(Class<? extends Activity> cls) {
		for (Activity activity : activityStack) {
			if (cls.isInstance(activity)) {
				return true;
			}
		}
		return false;
	}

	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			popActivity(activityStack.peek());
		}
	}
}
