/*
 * Stand-in for the analytics SDK's com.mobclick.android.MobclickAgent, which cannot be had here.
 * Only the members the app calls; it records nothing and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

/**
 * Both calls ignore their context and do nothing, whereas the analytics SDK's onResume and onPause
 * pair time each activity's session for its usage reports.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
