/*
 * Base activity that posts a persistent notification as a way back into the app whenever the user
 * leaves it, and removes it on return. A static flag shared by all subclasses decides this. Every
 * start of another activity clears the flag, so the onStop that follows posts nothing, and onStop
 * then sets it again. It also sends resume and pause events to MobclickAgent, throttles toasts
 * through a shared timestamp, and offers helpers for the soft keyboard and for text selection.
 */
package org.dravoza.kgty.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;

public class KaguActivity extends Activity {
	// 默认进入下一个Activity之前是小窗口模式，即手机后退键或者home键。
	private static boolean _isSmallWindow = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted by toSmallWindow, which uses the same id.
		notificationManager.cancel(Constant.NOTIFACTION_ID);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	 	// Resetting after the check means only the one stop right after a start is skipped.
	 	if(_isSmallWindow){
	 		toSmallWindow();
	 	}
	 	// 下一个界面已经显示，之后再离开时又是小窗口模式
	 	_isSmallWindow = true;
	}
	
	protected void startKaguActivity(Intent intent) {
		_isSmallWindow = false;
		super.startActivity(intent);
	}
	
	protected void startKaguActivityForResult(Intent intent,int reqCode) {
		_isSmallWindow = false;
		super.startActivityForResult(intent, reqCode);
	}
	
	/**
	 * 打开别的界面（startActivity 也走这里）不是离开应用，不建立小窗口
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		_isSmallWindow = false;
		super.startActivityForResult(intent, requestCode, options);
	}

	protected void startKaguService(Intent intent) {
		
		super.startService(intent);
	}
	
	
	/**
	 * 建立后台小窗口：离开应用时（不是关闭界面）在通知栏留下入口
	 */
	@SuppressWarnings("deprecation")
	protected void toSmallWindow() {
		// An activity that is closing, rather than being left, posts no notification.
		if (isFinishing()) {
			return;
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(
				R.drawable.kagu_notifaction_logo, "咔咕", System.currentTimeMillis());
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.kagu_notifaication_activity);
		mNotification.contentView = remoteViews;
		Intent appIntent = new Intent(this, KaguSmallWindowActivity.class);
		PendingIntent contentitent = PendingIntent.getActivity(this, 0,
				appIntent, 0);
		mNotification.contentIntent = contentitent;
		// FLAG_NO_CLEAR keeps the notification when the user clears all notifications; tapping it
		// opens KaguSmallWindowActivity.
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(Constant.NOTIFACTION_ID, mNotification);
	}
	
	protected void showSoftInput(View view) {
		InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
		
	protected void hideSoftInput(View view) {
		InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	

	/**
	 * 显示信息提示
	 * 
	 * @param c
	 * @param alertStr
	 * @param showTimeLenght
	 */
	protected void showToast(Context c, String alertStr, int showTimeLenght) {
		// Constant._toastTime is shared, so a call from any activity within INTERVAL milliseconds
		// of the last shown toast is dropped, not queued.
		if (System.currentTimeMillis() - Constant._toastTime > Constant.INTERVAL) {
			Constant._toastTime = System.currentTimeMillis();
			Toast.makeText(c, alertStr, showTimeLenght).show();
		}
	}

	protected void showToast(Context c, int alertStrId, int showTimeLenght) {
		if (System.currentTimeMillis() - Constant._toastTime > Constant.INTERVAL) {
			Constant._toastTime = System.currentTimeMillis();
			Toast.makeText(c, alertStrId, showTimeLenght).show();
		}
	}
	
	/**
	 * 选中输入框指定的内容
	 * @param editView
	 * @param selectContent
	 */
	protected void selectWordEditText(EditText editView,String selectContent) {
		if (null != editView) {
			String content = editView.getText().toString();
			// Selects the first match only, e.g. "ab" in "abcab" selects 0 to 2.
			int start = content.indexOf(selectContent);
			int end = start + selectContent.length();
			Editable editable = editView.getEditableText();
			Selection.setSelection(editable, start, end);
		}
	}
}
