/*
 * Reacts to a broadcast by reading the auto_start setting from the system_setup preferences and,
 * when it is "1", posting a persistent notification whose tap opens KaguInitActivity. onReceive
 * saves the context in a field that toSmallWindow then uses, so toSmallWindow needs onReceive to
 * have run first.
 */
package org.dravoza.kgty.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import org.dravoza.kgty.R;
import org.dravoza.kgty.activity.KaguInitActivity;
import org.dravoza.kgty.utils.DbUtils;

/**
 *
 * 開機啟動類
 *
 */
public class BootReceiver extends BroadcastReceiver {


	private Context context;
	private static final int NOTIFACTION_ID = 99;

	@Override
	public void onReceive(Context tmpContext, Intent intent) {
		//执行开机启动
		context = tmpContext;
		// 開機啟動
		String isAuto = DbUtils.querySharedPreferences(
				"system_setup", tmpContext,
				new String[] { "auto_start" }).get("auto_start");
		Log.i("BootReceiver", "kagu start............" + isAuto);
		// A missing setting gives null and, like any value other than "1", posts nothing.
		if ("1".equals(isAuto)) {
			Log.i("BootReceiver", "kagu start............");
			toSmallWindow();
		}
	}

	/**
	 * 縮小為通知
	 */
	public void toSmallWindow() {

		NotificationManager notificationManger = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 生成Notification對象
		int icon = android.R.drawable.stat_notify_chat;// 通知的圖標使用系統默認圖標
		CharSequence tickerText = "咔咕";// 通知信息欄簡短信息
		long when = System.currentTimeMillis();// 現在時間
		Notification notific = new Notification(icon, tickerText, when);

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.kagu_notifaication_activity);
		notific.contentView = rv;

		// 指定點擊通知打開的activity
		Intent intent = new Intent(context, KaguInitActivity.class);
		// The activity is launched from a non-activity context, which needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notific.contentIntent = contentIntent;

		// 顯示消息
		notific.flags = Notification.FLAG_NO_CLEAR;
		// FLAG_NO_CLEAR keeps the notification from being removed by clear-all, and posting again
		// under the same id replaces it rather than adding another.
		notificationManger.notify(NOTIFACTION_ID, notific);
	}

}
