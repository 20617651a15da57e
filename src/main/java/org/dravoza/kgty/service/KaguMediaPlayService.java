/*
 * Plays one audio source, a local path or an http address, with a single MediaPlayer owned by the
 * service. Each start runs run on a new thread: the first start prepares the source named in the
 * intent, and every start then toggles between play and pause. Broadcasts on the intent's action
 * report the first buffering update and the end of playback, which also stops the service.
 */
package org.dravoza.kgty.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;

import org.dravoza.kgty.common.Constant;

/**
 *
 * @typeName  KaguMediaPlayService
 *
 * @Description  音乐播放器service
 */
public class KaguMediaPlayService extends Service implements Runnable{

	private MediaPlayer player;//音乐播放器
	private boolean isPlay;//判断是否在播放
	private boolean isStart;//是否需要通知开始播放
	private boolean isPlayer;//判断是否在准备当中

	private String url;
	private Intent intent;

	private String action;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		player = new MediaPlayer();
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
				// isStart is set only while preparing on the first start, so this broadcast goes
				// out once, on the first buffering update.
				if(isStart){
					Intent intent = new Intent();
			        intent.putExtra("isStart", "1");
			        intent.setAction(action);
			        sendBroadcast(intent);
			        isStart = false;
				}
			}
		});
		player.reset();//重置
		isPlayer = true;
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Thread t = new Thread(this);
		this.intent = intent;
		t.start();
	}

	@Override
	public void run() {
		// isPlayer is cleared after the first pass, so url and action come from the first intent
		// only; later starts just toggle play and pause.
		if(isPlayer){
			try {
				isStart = true;
				url = intent.getStringExtra("url");
				action= intent.getStringExtra("action");
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						Intent intent = new Intent();
				        intent.setAction(action);
				        intent.putExtra("isplay", "2");
				        sendBroadcast(intent);
						KaguMediaPlayService.this.stopSelf();
					}

				});
				// 本地歌曲
				if (!url.contains("http")) {
					// Any url without "http" in it is opened as a file and handed to the player by
					// descriptor.
					File file = new File(url);
					FileInputStream fis=new FileInputStream(file);
		            player.setDataSource(fis.getFD());
				} else {// 网络歌曲
					player.setDataSource(url);
				}
				player.prepare();// 缓冲
			} catch (Exception e) {
				e.printStackTrace();
			}
			isPlayer = false;
		}
		if(!isPlay){
			player.start();
			Constant._duration = player.getDuration();//歌曲总时间
			isPlay = true;
		}else{
			player.pause();
			isPlay = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		player.stop();//停止
		player.release();//释放
	}
}
