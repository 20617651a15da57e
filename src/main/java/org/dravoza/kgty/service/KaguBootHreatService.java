/*
 * Polls the login-token service on a background thread for the user id passed in the start intent,
 * and opens KaguHeartbeatActivity when the returned token differs from the one held in
 * Constant._userInfo. onStart sets the shared Constant._isBeatStop flag, starts the thread and
 * stops the service, so the thread outlives the service and runs until the flag is cleared or a
 * mismatch ends it.
 */
package org.dravoza.kgty.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.dravoza.kgty.activity.KaguHeartbeatActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.NetWorkUtils;

/**
 * 5分钟一次的心跳线程
 */
public class KaguBootHreatService extends Service implements Runnable{

	private static final long INVALATE = 1000 * 60 * 5;
	private String userId;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Constant._isBeatStop = true;

		userId = intent.getStringExtra("userId");
		Thread t = new Thread(this);
		t.start();
		this.stopSelf();
	}

	@Override
	public void run() {
		while (Constant._isBeatStop) {
			try {
				StringBuffer sb = new StringBuffer("https://user.service.example/GetLoginToken?usrname=");
				sb.append(this.userId);

				byte bb[] = NetWorkUtils.postReq(sb.toString());

				// No response or no logged-in user skips the comparison and just waits for the
				// next round.
				if (null != bb) {
					String newSingleToken = new String(bb);
					// double无效性验证
					if (null != Constant._userInfo
							&& (!newSingleToken.equals(Constant._userInfo
									.getSingleToken()))) {
						// 被強迫下線
						Intent it = new Intent(
								KaguBootHreatService.this,
								KaguHeartbeatActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);

						return;
					}
				}
				// kagu.heartbeat: the period in ms (a setting for tests), 5 minutes by default
				Thread.sleep(Long.getLong("kagu.heartbeat", INVALATE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
