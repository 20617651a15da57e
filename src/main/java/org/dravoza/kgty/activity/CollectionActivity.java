/*
 * Keeps one shared list of opened activities so that exit() can finish them all at once; screens
 * join it through addActivity, as the home screen does in onCreate.
 */
package org.dravoza.kgty.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 打开过的界面，退出时一并关闭
 */
public class CollectionActivity {

	private static CollectionActivity instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static CollectionActivity getInstance() {
		if (instance == null) {
			instance = new CollectionActivity();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing the list means a later exit() only finishes screens added after this call.
		activityList.clear();
	}
}
