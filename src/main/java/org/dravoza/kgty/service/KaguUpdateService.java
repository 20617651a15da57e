/*
 * Downloads an update package named Kagu.apk in the background and mirrors its progress in a
 * single status-bar notification. onStart posts the notification at 0% and starts DownThread,
 * which runs downloadAPK. While bytes arrive, sendDownloadMsg starts a SendThread for each 5%
 * step, and each SendThread passes the current percent to uploadProgressBarHandler on the main
 * thread. The handler reads the shared state field when it handles the message: state 0 below 100
 * redraws the bar, state 0 at 100 swaps in an install notification, and state 1 swaps in a failure
 * notification; both final cases stop the service.
 */
package org.dravoza.kgty.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.dravoza.kgty.R;
import org.dravoza.kgty.utils.NetWorkUtils;

public class KaguUpdateService extends Service implements Runnable {

	private String downloadUrl;

	/**
	 * Byte count reported by the connection, or -1 when the server sends no length; it is the
	 * divisor in sendDownloadMsg.
	 */
	private int allsize;

	/**
	 * DownThread sets this to 1 before downloading, and downloadAPK moves it to 0 only once the
	 * stream is open and is not a WAP page, so an early return or an exception leaves it at 1.
	 */
	private int state;// 当前更新状态 0为正在更新,1为更新失败;

	/**
	 * Last percent for which a progress message was sent, always a multiple of STEP_PROGRESS; it
	 * is reset to 0 when the service finishes.
	 */
	private int AKT_PROGRESS = 0;

	private int percent;// 当前已下载的百分比;

	private final int MAX_PROGRESS = 100; // 采用百分比显示;

	private final int STEP_PROGRESS = 5;// 步长;

	private static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;

	/**
	 * nf and rv are built in onStart and changed in place by progress updates, then replaced by
	 * the final notification.
	 */
	private Notification nf;

	private RemoteViews rv;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// downloadAPK does nothing unless this extra is an http or https URL, and in that case the
		// run ends with the failure notification.
		this.downloadUrl = intent.getStringExtra("down_load_url");

		String ns = NOTIFICATION_SERVICE;
		// 将获取的引用转化为NotificationManager类型;
		mNotificationManager = (NotificationManager) getSystemService(ns);
		// 实例化Notification对象;
		nf = new Notification(android.R.drawable.stat_sys_download, getResources().getString(R.string.notif_stat_title_update),
				System.currentTimeMillis());
		rv = new RemoteViews(getPackageName(), R.layout.update_notification);

		// 设置Notification视图显示的内容;
		rv.setImageViewResource(R.id.notifyImage, android.R.drawable.stat_sys_download);
		rv.setProgressBar(R.id.customProgressBar, MAX_PROGRESS, AKT_PROGRESS, false);
		rv.setTextViewText(R.id.notifyText, "0%");
		rv.setTextViewText(R.id.notifyMsg, getResources().getString(R.string.notif_stat_msg_update));

		nf.contentView = rv;
		// 设置PendingIntent;
		Intent sIntent = new Intent();

		// Wraps an empty intent that names no target.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, sIntent, 0);
		nf.contentIntent = contentIntent;

		// Every later update uses the same NOTIFICATION_ID, so each notify replaces this entry
		// instead of adding another.
		mNotificationManager.notify(NOTIFICATION_ID, nf);

		DownThread downThread = new DownThread();
		downThread.start();

		super.onStart(intent, startId);
	}

	class DownThread extends Thread {
		@Override
		public void run() {
			// Failure is assumed until downloadAPK proves otherwise.
			state = 1;
			downloadAPK();
			// 文件写完后再通知：成功为100%（安装），失败为更新失败；服务器不给长度时也一样
			if (state == 0) {
				percent = MAX_PROGRESS;
			}
			// This message is always sent once the download ends, on success or failure, and it is
			// the one that ends the service.
			SendThread sendThread = new SendThread();
			sendThread.start();
		}

	}

	class SendThread extends Thread {
		@Override
		public void run() {
			Bundle bdata = new Bundle();
			// Holds percent as it is when this thread runs, not when the thread was created.
			bdata.putInt("progress", percent);
			Message message = uploadProgressBarHandler.obtainMessage();
			message.setData(bdata);
			message.sendToTarget();
		}
	}

	/**
	 * Created as a field, so it binds to the thread that constructs the service, the main thread,
	 * and every notification change happens there.
	 */
	private Handler uploadProgressBarHandler = new Handler() {
		// 重写handleMessage方法,根据msg中的进度和当前状态更新通知;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取数据;
			int progress = msg.getData().getInt("progress");
			try {
				// 更新状态;
				switch (state) {
				case 0:
					// Only DownThread's message after a successful download carries 100, because
					// sendDownloadMsg sends only values below it.
					if (progress >= MAX_PROGRESS) {
						nf = new Notification(android.R.drawable.stat_sys_download_done, getResources().getString(R.string.notif_stat_title_install),
								System.currentTimeMillis());
						rv = new RemoteViews(getPackageName(), R.layout.install_notification);
						rv.setImageViewResource(R.id.notifyImage, android.R.drawable.stat_sys_download_done);
						rv.setTextViewText(R.id.notifyMsg, getResources().getString(R.string.notif_stat_msg_install));
						nf.contentView = rv;
						// 设置Notification的pendingIntent;
						Intent intent = new Intent();
						// 没有下面这句话
						// 错误:android.util.AndroidRuntimeException:
						// Calling startActivity from outside of an Activity
						// context requires the FLAG_ACTIVITY_NEW_TASK flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						// Names the same file, Kagu.apk, that downloadAPK passes to
						// openFileOutput, typed as an Android package.
						intent.setDataAndType(Uri.parse("file:///data/data/org.dravoza.kgty/files/Kagu.apk"),
								"application/vnd.android.package-archive");
						PendingIntent contentIntent = PendingIntent.getActivity(KaguUpdateService.this, 0, intent, 0);
						nf.contentIntent = contentIntent;
						mNotificationManager.notify(NOTIFICATION_ID, nf);
						AKT_PROGRESS = 0;
						// Stopping the service does not remove the posted notification.
						KaguUpdateService.this.stopSelf();
					} else {
						// Changes the existing rv and re-posts nf, so the bar and the percent text
						// advance.
						rv.setProgressBar(R.id.customProgressBar, MAX_PROGRESS, progress, false);
						rv.setTextViewText(R.id.notifyText, progress + "%");
						mNotificationManager.notify(NOTIFICATION_ID, nf);
					}
					break;
				// Failure path: any message handled while state is 1, including DownThread's final
				// message after an exception, a WAP page or a non-network URL.
				case 1:
					nf = new Notification(android.R.drawable.stat_sys_download_done, getResources().getString(R.string.notif_stat_title_install),
							System.currentTimeMillis());
					rv = new RemoteViews(getPackageName(), R.layout.install_notification);
					rv.setImageViewResource(R.id.notifyImage, android.R.drawable.stat_sys_download_done);
					rv.setTextViewText(R.id.notifyMsg, getResources().getString(R.string.notif_stat_msg_update_faile));
					nf.contentView = rv;
					// 设置Notification的pendingIntent;
					Intent intent = new Intent();
					PendingIntent contentIntent = PendingIntent.getActivity(KaguUpdateService.this, 0, intent, 0);
					nf.contentIntent = contentIntent;
					mNotificationManager.notify(NOTIFICATION_ID, nf);
					AKT_PROGRESS = 0;
					KaguUpdateService.this.stopSelf();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void run() {

	}

	/** 下载新版本文件 */
	private void downloadAPK() {
		// Any other URL skips the whole download, leaving state at 1.
		if (URLUtil.isNetworkUrl(downloadUrl)) {
			InputStream is = null;
			FileOutputStream fileos = null;

			try {
				URL url = new URL(downloadUrl);
				try {
					URLConnection urlConn = NetWorkUtils.urlConnectionFactory(url.toString());
					urlConn.setDoOutput(true);
					urlConn.setDoInput(true);
					urlConn.setConnectTimeout(5000);// 设置连接超时时间
					urlConn.setReadTimeout(2000);// 设置读取数据超时时间
					is = urlConn.getInputStream();
					String content_type = urlConn.getContentType();
					if (content_type != null) {
						if (content_type.startsWith("text/vnd.wap.wml")) {
							this.state = 1;
							return;// 网关页面不是安装包
						}
					}
					fileos = openFileOutput("Kagu.apk", MODE_WORLD_READABLE);
					// The whole body is buffered in memory and written to the file in one call
					// only after the stream ends; is.available() is just the starting capacity,
					// and the buffer grows as bytes are appended.
					ByteArrayBuffer baf = new ByteArrayBuffer(is.available());
					byte[] bytes = new byte[5 * 1024];
					int downloadsize = 0;
					this.allsize = urlConn.getContentLength();
					// An exception in the read loop or in the write resets this to 1 in the catch.
					this.state = 0;
					int current = 0;
					// Reads in 5 KB chunks; each chunk adds to the running total and may trigger a
					// progress message.
					while ((current = is.read(bytes)) != -1) {
						baf.append(bytes, 0, current);
						downloadsize = downloadsize + current;
						sendDownloadMsg(downloadsize);
					}

					fileos.write(baf.toByteArray());
					fileos.flush();

				} catch (Exception e) {
					this.state = 1;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
					if (fileos != null) {
						try {
							fileos.close();
						} catch (Exception e) {
						}
					}

				}

			} catch (Exception e) {
				this.state = 1;
			}
		}
	}

	private void sendDownloadMsg(int downloadsize) {
		// The long multiply avoids overflow on large files: 30,000,000 bytes times 100 exceeds
		// int. For example, allsize 200,000 and downloadsize 30,720 give 15. With allsize -1 the
		// result is negative, so no progress messages are sent.
		percent = (int) (downloadsize * 100L / allsize);
		// 当下载大小每增加5%的时候才提交VIEW更新；100%由下载线程在写完文件后提交
		if (percent >= AKT_PROGRESS + STEP_PROGRESS && percent < MAX_PROGRESS) {
			// Rounds down to a multiple of 5: if AKT_PROGRESS is 5 and percent jumps to 13, 10 is
			// recorded, and the next message needs 15.
			AKT_PROGRESS = (percent / STEP_PROGRESS) * STEP_PROGRESS;
			SendThread sendThread = new SendThread();
			sendThread.start();
		}
	}

	
}
