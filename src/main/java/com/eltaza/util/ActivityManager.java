/*
 * Static list of live activities in creation order, so the last element is the newest one still
 * alive. exitApplication finishes all of them, and exitWithoutLastActivity finishes all but the
 * newest.
 */
package com.eltaza.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活Activity的栈: BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityManager {
	
	private static final List<Activity>	activities	= new ArrayList<Activity>();
	
	
	public static void add(Activity activity) {
		activities.add(activity);
	}
	
	public static void remove(Activity activity) {
		activities.remove(activity);
	}
	
	public static Activity getLastActivity() {
		// Null when no activity is tracked.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}
	
	public static int getLastActivitySize() {
		return activities.size();
	}
	
	/**
	 * 关闭所有Activity, 退出程序
	 */
	public static void exitApplication() {
		// Loops over a copy, so removals made while finishing cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Cleared at once, so the size reads 0 before the finished activities reach onDestroy.
		activities.clear();
	}
	
	/**
	 * 关闭除栈顶外的所有Activity
	 */
	public static void exitWithoutLastActivity() {
		Activity last = getLastActivity();
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != last) {
				activity.finish();
				// Removed right away, so after the call only the newest activity remains listed,
				// even before the others are destroyed.
				activities.remove(activity);
			}
		}
	}
}
