/*
 * Finishes itself as soon as it is created, so launching it only brings the app's existing task to
 * the front.
 */
package org.dravoza.kgty.activity;

import android.os.Bundle;

/**
 * 小窗口通知的入口：通知把应用的任务带回前台，这里关闭自己，露出原来的界面
 */
public class KaguSmallWindowActivity extends KaguActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
