/*
 * Lets the user search for audio clips, browse the results by swiping, play the current clip
 * through KaguMediaPlayService, and keep the five most recent clips as local history slots. Search
 * and recommendation open KaguAudioListActivity for a result; that result, or a broadcast sent
 * after an AudioDownloadTask started by a swipe finishes, goes to saveHistroyTemplete. That method
 * copies the clip into one of five audio_temp files and records its URL, name and id in shared
 * preferences. The swiped list is the shared Constant.fileUriList, indexed by showIndex, while
 * index names the history slot last written and is kept across sessions under audio_position.
 * Playback state is isPlay, downCount and a ticker thread, which every stop path resets together.
 */
package org.dravoza.kgty.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.fiter.KaguInputFilter;
import org.dravoza.kgty.service.KaguMediaPlayService;
import org.dravoza.kgty.task.AudioDownloadTask;
import org.dravoza.kgty.task.GetMusicVersionTask;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.StringUtils;

/**
 * 声音Activity
 */
public class KaguAudioActivity extends KaguActivity implements
		OnClickListener {
	private ImageView sendMiniBlogButton; // 发送微博
	private ImageView collectButton; // 收藏按钮
	private ImageView mainView; // 主放按钮
	private ImageView SubmitButton; // 查询按钮
	private ImageView recommendView; // 人气推荐按钮
	private EditText collectEdit; // 搜索框
	private TextView mainText; // 主放录音名称
	/**
	 * Five labels paired by position with historyView and with the five audio_temp files.
	 */
	private TextView[] historyText; // 历史录音名称
	private TextView mainCount; // 歌曲时间
	private ImageView[] historyView; // 录音模板
	/**
	 * Parent layout of the history slot clicked last; it gets the normal background back when
	 * another slot is clicked.
	 */
	private View tempView; // 选中模板布局
	/**
	 * History image highlighted last; when a new slot becomes current it is shaded again with the
	 * shadow colour.
	 */
	private ImageView tempImage; // 选中图片
	private ContentResolver cr; // 写到系统表
	private MyAudioReceiver myReceiver; // 自定义广播接收器
	/**
	 * Local path of the clip now loaded. Empty or null means there is nothing to play, share or
	 * collect, and most handlers check this first.
	 */
	private String download_filepath; // 本地录音
	private String keyword = ""; // 缺省关键字
	/**
	 * History slot 0..4 written most recently. It is -1 until init reads it from preferences, and
	 * onPause writes it back.
	 */
	private int index = -1; // 模板索引
	private String audioHttpUrl; // 网络录音
	private String fileName; // 保存在媒体的名字
	private String id; // 声音ID
	/**
	 * Raw x of ACTION_DOWN, compared with the raw x of ACTION_UP to tell a tap from a swipe.
	 */
	private int touchX = 0; // 获取第一次触摸的位置
	/**
	 * Milliseconds of playback counted so far; each tick adds 1000.
	 */
	private int downCount = 0; // 倒计时计数器
	/**
	 * Direction of the last navigation; saveHistroyTemplete uses it to move index forward or
	 * backward through the slots.
	 */
	private boolean isNext = true; // 是否是下一个
	private boolean isPlay = false; // 播放状态
	private List<String> names; // 历史名称集合
	private String[] history_http; // 历史HTTP地址数组
	private String[] histroy_path; // 历史录音模板地址数组
	/**
	 * Position of the shown clip in both Constant.fileUriList and names.
	 */
	private int showIndex; // 缺省索引地址
	private AlertDialog waitDialog; // 等待对话框
	/**
	 * Ticker started by playOrSearch; every stop path interrupts it.
	 */
	private Thread thread;
	private String[] history_name; // 历史声音名称
	private String[] history_id; // 历史声音id

	/**
	 * Created on the UI thread, so the ticker's messages are handled there. Each message shows the
	 * remaining time and then advances the count; with Constant._duration at 30000 the label reads
	 * 00:30, then 00:29 on the next tick.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mainCount.setText(formatTime(Constant._duration - downCount));
			downCount += 1000;
		}
	};

	/**
	 * ------------------------------- 活动被创建 方法-----------------------------------
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the CollectionActivity singleton.
		CollectionActivity.getInstance().addActivity(this);
		// Android requires the custom title feature to be requested before setContentView and
		// setFeatureInt to be called after it, so this order must stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_audio_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tage_title_bar);
		TextView title_bar_text_view = (TextView) getWindow().findViewById(
				R.id.title_text_view);
		ImageView backHomeBtn = (ImageView) getWindow().findViewById(
				R.id.title_home_button);
		// The home button does the same as Back in onKeyDown and also hides the keyboard: it
		// clears the shared result list and drops the current clip before finishing.
		backHomeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(collectEdit.getWindowToken(), 0);
				Constant.fileUriList.clear();
				download_filepath = "";
				keyword = "";
				KaguAudioActivity.this.finish();
			}
		});
		title_bar_text_view.setText(R.string.title_audio);
		// Runs last because init looks up views from the layout set above.
		init();
	}

	/**
	 * ------------------------------- 活动被重新创建 方法-----------------------------------
	 */
	protected void onResume() {
		// Redraws the history slots before resuming, so files written while the screen was away
		// show up.
		reflush();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * ------------------------------- 活动被暂停 方法-----------------------------------
	 */
	protected void onPause() {
		Map<String, String> valuesParams = new HashMap<String, String>();
		// Saves the slot pointer so that the next init resumes the five-slot rotation where it
		// stopped.
		valuesParams.put("audio_position", String.valueOf(index));
		DbUtils.insertSharedPreferences("history_http", valuesParams, KaguAudioActivity.this);
		// Leaving the screen always stops playback; the play icon is restored only if a clip is
		// loaded.
		stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
		mainCount.setVisibility(View.GONE);
		isPlay = false;
		downCount = 0;
		if (!StringUtils.isEmpty(download_filepath)) {
			mainView.setBackgroundResource(R.drawable.audio_main_play);
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * ------------------------------- 活动被停止 方法-----------------------------------
	 */
	protected void onStop() {
		super.onStop();
	}

	/**
	 * ------------------------------- 活动被销毁 方法-----------------------------------
	 */
	protected void onDestroy() {
		download_filepath = null;
		// Pairs with the registration in init, which runs once per onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * ------------------------------- 处理Activity返回 方法-----------------------------------
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Switches on resultCode, so search (request 0) and recommendation (request 1) are handled
		// alike. A cancelled result only carries recommend text for the search box.
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			collectEdit.setText(data.getStringExtra("recommend"));
			break;
		case Activity.RESULT_OK:
			// An OK result carries the downloaded path together with its URL, list position and
			// the list of names; an empty path means nothing could be fetched.
			download_filepath = data.getStringExtra("download_filepath");
			if (!StringUtils.isEmpty(download_filepath)) {
				audioHttpUrl = data.getStringExtra("audioHttpUrl");
				showIndex = data.getIntExtra("showIndex", 0);
				names = data.getStringArrayListExtra("names");
				// Needs showIndex and names to be set just above, because it reads
				// names.get(showIndex).
				saveHistroyTemplete();
				mainView.setBackgroundResource(R.drawable.audio_main_play);
				collectEdit.setText(data.getStringExtra("recommend"));
			} else {
				showToast(this, R.string.no_resources, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ------------------------------- 界面重画布局 方法-----------------------------------
	 */
	private void reflush() {
		// Creates the app's private files directory if it does not exist yet.
		File file = new File("/data/data/org.dravoza.kgty/files/");
		if (!file.isDirectory()) {
			file.mkdir(); // 创建文件夹
		}
		View[] layout = new View[5];
		Map<String, String> valuesParams = DbUtils.querySharedPreferences("audio_name",
				KaguAudioActivity.this, null);
		// A slot and its label are visible only while the matching audio_temp file exists. The
		// label shows the first two characters of the stored name plus "..", so a five-character
		// name shows two characters and "..". When no name is stored, the label keeps its old
		// text.
		for (int i = 0; i < 5; i++) {
			File f = new File(getFilesDir() + "/audio_temp" + String.valueOf(i + 1) + ".mp3");
			layout[i] = (View) historyView[i].getParent();
			if (!f.exists()) {
				layout[i].setVisibility(View.INVISIBLE);
				historyText[i].setVisibility(View.INVISIBLE);
			} else {
				layout[i].setVisibility(View.VISIBLE);
				historyText[i].setVisibility(View.VISIBLE);
			}
			String history_title = valuesParams.get(history_name[i]);
			if (!StringUtils.isEmpty(history_title)) {
				historyText[i].setText(history_title.subSequence(0, Math.min(2, history_title.length())) + "..");
			}
		}
	}

	/**
	 * ------------------------------- 初始化布局 方法-----------------------------------
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Map<String, String> valuesParams = new HashMap<String, String>();
		String[] elements = { "audio_position" };
		valuesParams = DbUtils.querySharedPreferences("history_http", this, elements);
		// Restores the slot pointer saved by onPause.
		index = Integer.parseInt(valuesParams.get("audio_position"));
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin scales with screen height: on a 1280-pixel-tall screen it is 1280/15 = 85
		// pixels, and below 800 pixels it is a fixed 20.
		if (dm.heightPixels >= 800) {
			linearParams.setMargins(0, dm.heightPixels / 15, 0, 0); // 屏幕高度800以上
		} else {
			linearParams.setMargins(0, 20, 0, 0);
		}
		historyView = new ImageView[5];
		historyText = new TextView[5];
		// Starts a GetMusicVersionTask that reads a fixed remote configuration file.
		GetMusicVersionTask myTask = new GetMusicVersionTask(KaguAudioActivity.this);
		myTask.execute("http://203.0.113.10/config/music_version.txt");
		View text_view = (View) findViewById(R.id.text_view);
		text_view.setLayoutParams(linearParams); // 布局
		sendMiniBlogButton = (ImageView) findViewById(R.id.sendmicreocobolbutton);
		collectButton = (ImageView) findViewById(R.id.collectbutton);
		mainView = (ImageView) findViewById(R.id.mainView);
		SubmitButton = (ImageView) findViewById(R.id.expsubmitbutton);
		collectEdit = (EditText) findViewById(R.id.collectedit);
		mainText = (TextView) findViewById(R.id.mainText);
		mainCount = (TextView) findViewById(R.id.mainCount);
		historyView[0] = (ImageView) findViewById(R.id.historyView1);
		historyView[1] = (ImageView) findViewById(R.id.historyView2);
		historyView[2] = (ImageView) findViewById(R.id.historyView3);
		historyView[3] = (ImageView) findViewById(R.id.historyView4);
		historyView[4] = (ImageView) findViewById(R.id.historyView5);
		// All five history images are routed to this activity's onClick.
		for (int i = 0; i < 5; i++) {
			historyView[i].setOnClickListener(this);
		}
		historyText[0] = (TextView) findViewById(R.id.historyText1);
		historyText[1] = (TextView) findViewById(R.id.historyText2);
		historyText[2] = (TextView) findViewById(R.id.historyText3);
		historyText[3] = (TextView) findViewById(R.id.historyText4);
		historyText[4] = (TextView) findViewById(R.id.historyText5);
		// Search input is filtered by KaguInputFilter, built with 15 and the word-count warning
		// text.
		InputFilter[] inputFilters = new InputFilter[] { new KaguInputFilter(
				15, this, getResources().getString(R.string.word_count_alert1)) };
		collectEdit.setFilters(inputFilters); // 输入框输入限制
		recommendView = (ImageView) findViewById(R.id.recommendview);
		// The dialog is shown once so its custom layout can be applied, then hidden. Swipes reuse
		// it later with show().
		waitDialog = new AlertDialog.Builder(this).show();
		waitDialog.setContentView(R.layout.kagu_dialog_search);
		waitDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) { // 在搜索对话框中，有取消对话框的的监听事件，当点关闭按钮的时候触发，然后执行其中的方法，
				Constant._httpflag = false; // 给http响应时间开关赋值
			}
		});
		waitDialog.dismiss(); // 只是先隐藏：取消会停止正在进行的下载
		sendMiniBlogButton.setClickable(false);
		collectButton.setClickable(false);

		cr = this.getContentResolver();
		// Returns true for every event so that the down and up positions both arrive; playOrSearch
		// decides what the gesture means.
		mainView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int eventAction = event.getAction();
				int x = (int) event.getRawX();
				switch (eventAction) {
				case MotionEvent.ACTION_DOWN:
					touchX = x;
					break;
				case MotionEvent.ACTION_UP:
					playOrSearch(x);
					break;
				default:
					break;
				}

				return true;
			}
		});
		sendMiniBlogButton.setOnClickListener(new OnClickListener() { // 发送微博

					public void onClick(View arg0) {
						// Sharing passes the clip path as an audio data URI, a message built from
						// a fixed prefix plus fileName and audioHttpUrl, and fileName as the
						// title.
						if (StringUtils.isEmpty(download_filepath)) {
							showToast(KaguAudioActivity.this, R.string.no_content, Toast.LENGTH_SHORT);
						} else {
							Intent it = new Intent(KaguAudioActivity.this,
									KaguMiniBlogActivity.class);
							Uri uri = Uri.parse(download_filepath);
							it.setDataAndType(uri, "audio/*");
							it.putExtra("smsTxt", "\u5494\u5495\u94c3\u58f0-" + fileName + "-"
									+ audioHttpUrl);
							it.putExtra("picTitle", fileName);
							startActivity(it);
							InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							m.hideSoftInputFromWindow(
									collectEdit.getWindowToken(), 0);
						}
					}
				});

		collectButton.setOnClickListener(new OnClickListener() { // 对本地的收藏操作

					public void onClick(View v) {
						// Collecting needs mounted external storage and a loaded clip, and it is
						// refused when the directory holds exactly 100 files.
						try {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								File dir = new File(Constant.KAGU_AUDIO_DIR);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								File dirs[] = dir.listFiles();
								if (StringUtils.isEmpty(download_filepath)) {
									showToast(KaguAudioActivity.this, R.string.dailog_msg_save_error,
											Toast.LENGTH_SHORT);
								} else if (dirs.length == 100) {
									showToast(KaguAudioActivity.this, R.string.many_collect,
											Toast.LENGTH_SHORT);
								} else {
									// The collected file is named from the numeric id plus 1988;
									// id "25" gives 2013.mp3. An existing file of that name means
									// the clip is already collected. Any exception, such as a
									// non-numeric id, ends the handler with no message.
									int md5 = Integer.parseInt(id);
									String filepath = Constant.KAGU_AUDIO_DIR
											+ "/" + (md5 + 1988) + ".mp3";
									File file = new File(filepath);
									if (!file.exists()) {
										saveExpFile(filepath, download_filepath, cr);
										showToast(KaguAudioActivity.this, R.string.dailog_msg_saved,
												Toast.LENGTH_SHORT);
									} else {
										showToast(KaguAudioActivity.this, R.string.audio_saved,
												Toast.LENGTH_SHORT);
									}
								}
							} else {
								showToast(KaguAudioActivity.this, R.string.no_sdcard, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
						}
					}
				});

		SubmitButton.setOnClickListener(new OnClickListener() { // 搜索功能

					public void onClick(View arg0) {
						InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(collectEdit.getWindowToken(),
								0);
						// An empty keyword shows a warning. Otherwise isNext is set so the
						// returned clip moves the slot pointer forward, playback stops, and the
						// list opens on channel "0" with request code 0.
						keyword = collectEdit.getText().toString();
						if (!StringUtils.isEmpty(keyword)) {
							isNext = true;
							Intent intent = new Intent(KaguAudioActivity.this,
									KaguAudioListActivity.class);
							intent.putExtra("content", keyword);
							intent.putExtra("channel", "0");
							stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
							startKaguActivityForResult(intent, 0);
						} else {
							showToast(KaguAudioActivity.this, R.string.share_error_alert1,
									Toast.LENGTH_SHORT);
						}
					}
				});
		recommendView.setOnClickListener(new OnClickListener() { // 活动推荐

					public void onClick(View arg0) {
						// Recommendation opens the list on channel "1" with request code 1; it
						// leaves playback and isNext as they are.
						Intent intent = new Intent(KaguAudioActivity.this,
								KaguAudioListActivity.class);
						intent.putExtra("channel", "1");
						startKaguActivityForResult(intent, 1);
					}
				});
		// These four arrays line up by slot: the same index gives the slot's file, its URL key,
		// its name key and its id key. URL and id keys live in the history_http preferences and
		// names in audio_name.
		histroy_path = new String[] {
				getFilesDir() + "/audio_temp1.mp3",
				getFilesDir() + "/audio_temp2.mp3",
				getFilesDir() + "/audio_temp3.mp3",
				getFilesDir() + "/audio_temp4.mp3",
				getFilesDir() + "/audio_temp5.mp3" };
		history_http = new String[] { "audio_history1", "audio_history2",
				"audio_history3", "audio_history4", "audio_history5" };
		history_name = new String[] { "audio_name1", "audio_name2",
				"audio_name3", "audio_name4", "audio_name5" };
		history_id = new String[] { "audio_id_history1", "audio_id_history2",
				"audio_id_history3", "audio_id_history4", "audio_id_history5" };
		// One receiver takes two actions: download results from AudioDownloadTask and
		// playback-finish notices from KaguMediaPlayService. Both registrations require
		// Constant.BROADCAST_PERMISSION from the sender.
		IntentFilter filter = new IntentFilter(
				"org.dravoza.kgty.action.action_audio_service");
		IntentFilter filter2 = new IntentFilter("org.dravoza.kgty.action.action_media_finish");
		myReceiver = new MyAudioReceiver();
		registerReceiver(myReceiver, filter, Constant.BROADCAST_PERMISSION, null); // 注册广播接收器
		registerReceiver(myReceiver, filter2, Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * ------------------------------- 播放或查询 方法-----------------------------------
	 */
	private void playOrSearch(int x) {
		// A movement smaller than px2dip(20) pixels counts as a tap; a tap with no clip loaded
		// does nothing.
		if (Math.abs(touchX - x) < AndroidUtils.px2dip(KaguAudioActivity.this, 20.0F)) {
			if (!StringUtils.isEmpty(download_filepath)) {
				Intent intent = new Intent(KaguAudioActivity.this,
						KaguMediaPlayService.class);
				intent.putExtra("url", download_filepath);
				intent.putExtra("action", "org.dravoza.kgty.action.action_media_finish");
				// The same start intent is sent whether the clip is playing or not; it gives the
				// service the path and the finish action to broadcast back.
				startKaguService(intent);
				if (isPlay) {
					mainView.setBackgroundResource(R.drawable.audio_main_play);
					isPlay = false;
					if (thread != null) {
						thread.interrupt();
					}
				} else {
					mainView.setBackgroundResource(R.drawable.audio_main_pause);
					mainCount.setVisibility(View.VISIBLE);
					isPlay = true;
					// The ticker posts one message per second while isPlay is true. Clearing
					// isPlay ends the loop after the current sleep, and interrupt cuts that sleep
					// short.
					thread = new Thread(new Runnable() {
						public void run() {
							while (isPlay) {
								handler.sendMessage(new Message());
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									thread.interrupt();
								}
							}
						}
					});
					thread.start();
				}
			}
		} else {
			if (StringUtils.isEmpty(download_filepath)) {
				showToast(this, R.string.share_error_alert1, Toast.LENGTH_SHORT);
			} else if (x - touchX > 10) {
				showPreviousAudio();
			} else if (touchX - x > 10) {
				showNextAudio();
			}
		}
	}

	/**
	 * ------------------------------- 查看下一个音频 方法-----------------------------------
	 */
	private void showNextAudio() {
		// Moves the index first and checks the bounds afterwards; going past the end puts it back
		// on the last item and shows a toast.
		showIndex++;
		isNext = true;
		if (showIndex < Constant.fileUriList.size()) {
			String id = Constant.fileUriList.get(showIndex).getId();
			int dir = Integer.parseInt(id);
			// The URL splits the numeric id into thousands and remainder: id "12345" gives
			// prefix/12/345/tem.mp3.
			String httpUrl = Constant.fileUriList.get(showIndex).getPrefix()
					+ "/" + String.valueOf(dir / 1000) + "/"
					+ String.valueOf(dir % 1000) + "/" + "tem.mp3";
			AudioDownloadTask myTask = new AudioDownloadTask(
					KaguAudioActivity.this, httpUrl, "org.dravoza.kgty.action.action_audio_service");
			myTask.execute(httpUrl, String.valueOf(Constant.AUDIO_CHANNEL));
			mainView.setBackgroundResource(R.drawable.audio_main_play);
			waitDialog.show();
			isPlay = false;
			// Resets the playback state and stops the service so the old clip does not keep
			// playing while the new one loads.
			downCount = 0;
			if (thread != null) {
				thread.interrupt();
			}
			mainCount.setVisibility(View.GONE);
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
		} else {
			showIndex = Constant.fileUriList.size() - 1;
			showToast(this, R.string.pic_next_search_alert, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * ------------------------------- 查看上一个音频 方法-----------------------------------
	 */
	private void showPreviousAudio() {
		// Mirrors showNextAudio. isNext is set to false so the slot pointer moves backward, and
		// going below zero puts it back on 0.
		showIndex--;
		isNext = false;
		if (showIndex >= 0) {
			String id = Constant.fileUriList.get(showIndex).getId();
			int dir = Integer.parseInt(id);
			String httpUrl = Constant.fileUriList.get(showIndex).getPrefix()
					+ "/" + String.valueOf(dir / 1000) + "/"
					+ String.valueOf(dir % 1000) + "/" + "tem.mp3";
			AudioDownloadTask myTask = new AudioDownloadTask(
					KaguAudioActivity.this, httpUrl, "org.dravoza.kgty.action.action_audio_service");
			myTask.execute(httpUrl, String.valueOf(Constant.AUDIO_CHANNEL));
			mainView.setBackgroundResource(R.drawable.audio_main_play);
			waitDialog.show();
			isPlay = false;
			downCount = 0;
			if (thread != null) {
				thread.interrupt();
			}
			mainCount.setVisibility(View.GONE);
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
		} else {
			showIndex = 0;
			showToast(this, R.string.pic_next_search_alert, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * ------------------------------- 保存声音方法 方法-----------------------------------
	 */
	private void saveExpFile(String file_path, String src_filepath,
			ContentResolver cr) {
		try {
			// copyFile takes the destination first and the source second, the same order
			// saveHistroyTemplete uses.
			FileUtils.copyFile(file_path, src_filepath);
			ContentValues values = new ContentValues();
			// Registers the copy in the external audio MediaStore, marked as a ringtone, with
			// title fileName and the source URL in the composer column. Any failure is only
			// printed.
			values.put(MediaStore.MediaColumns.DATA, file_path);
			values.put(MediaStore.MediaColumns.TITLE, fileName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.ARTIST, "Unknown");
			values.put(MediaStore.Audio.Media.ALBUM, "\u5494\u5495\u94c3\u8bed");
			values.put(MediaStore.Audio.Media.COMPOSER, audioHttpUrl);
			values.put(MediaStore.Audio.Media.DATE_ADDED, new Date().getTime());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ------------------------------- 捕捉Back键 方法-----------------------------------
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back clears the shared result list and the current clip, then finishes. Returning true
		// skips the default handling; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			Constant.fileUriList.clear();
			download_filepath = "";
			keyword = "";
			KaguAudioActivity.this.finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * ------------------------------- 保存音频模板 方法-----------------------------------
	 */
	private void saveHistroyTemplete() {
		// With an empty result list nothing is saved.
		if (Constant.fileUriList.size() == 0) {

		} else {
			// Shades the previously highlighted slot before moving on to the new one.
			if (tempImage != null) {
				tempImage.setBackgroundResource(R.color.shadow);
				tempImage.setColorFilter(0xbb000000, PorterDuff.Mode.SRC_ATOP);
			}
			if (isNext) {
				// Adding 5 keeps the left operand non-negative, so the result is always 0..4.
				// Forward from 4 gives 0, backward from 0 gives 4, and the initial -1 goes forward
				// to 0.
				index = (index + 5 + 1) % 5;
			} else {
				index = (index + 5 - 1) % 5;
			}
			historyView[index].setBackgroundColor(0x00000000);
			historyView[index].setColorFilter(0x00000000, PorterDuff.Mode.SRC_ATOP);
			tempImage = historyView[index];
			// Overwrites the slot's audio_temp file with the new clip, then stores its URL, name
			// and id under that slot's keys.
			FileUtils.copyFile(histroy_path[index], download_filepath);
			Map<String, String> valuesParams = new HashMap<String, String>();
			valuesParams.put(history_http[index], audioHttpUrl);
			DbUtils.insertSharedPreferences("history_http", valuesParams,
					KaguAudioActivity.this);
			valuesParams.clear();
			valuesParams.put(history_name[index], names.get(showIndex));
			DbUtils.insertSharedPreferences("audio_name", valuesParams,
					KaguAudioActivity.this);
			valuesParams.clear();
			valuesParams.put(history_id[index], Constant.fileUriList
					.get(showIndex).getId());
			DbUtils.insertSharedPreferences("history_http", valuesParams,
					KaguAudioActivity.this);
			// id, fileName and the main label are taken from showIndex; the label keeps at most
			// two characters plus "..".
			id = Constant.fileUriList.get(showIndex).getId();
			mainText.setText(names.get(showIndex).substring(0, Math.min(2, names.get(showIndex).length())) + "..");
			fileName = names.get(showIndex);
			mainView.setImageResource(0);
			isPlay = false;
			// Redraws so that a slot whose file was just created becomes visible.
			reflush();
		}
	}

	/**
	 * ------------------------------- 音频模板按钮 方法-----------------------------------
	 */
	public void onClick(View v) {
		// Each case points download_filepath at that slot's audio_temp file, loads its URL, name
		// and id from preferences, and stops the service.
		String str = getFilesDir() + "/audio_temp";
		Map<String, String> valuesParams = new HashMap<String, String>();
		Map<String, String> valuesParams2 = DbUtils.querySharedPreferences("audio_name",
				KaguAudioActivity.this, null);
		switch (v.getId()) {
		case R.id.historyView1:
			download_filepath = str + "1.mp3";
			valuesParams = new HashMap<String, String>();
			String[] elements = { "audio_history1" };
			valuesParams = DbUtils.querySharedPreferences("history_http",
					KaguAudioActivity.this, elements);
			this.audioHttpUrl = valuesParams.get("audio_history1");
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
			fileName = valuesParams2.get(history_name[0]);
			valuesParams.clear();
			String[] elements2 = { "audio_id_history1" };
			id = DbUtils.querySharedPreferences("history_http", this,
					elements2).get("audio_id_history1");
			break;
		case R.id.historyView2:
			download_filepath = str + "2.mp3";
			valuesParams = new HashMap<String, String>();
			String[] elements3 = { "audio_history2" };
			valuesParams = DbUtils.querySharedPreferences("history_http",
					KaguAudioActivity.this, elements3);
			this.audioHttpUrl = valuesParams.get("audio_history2");
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
			fileName = valuesParams2.get(history_name[1]);
			valuesParams.clear();
			String[] elements4 = { "audio_id_history2" };
			id = DbUtils.querySharedPreferences("history_http", this,
					elements4).get("audio_id_history2");
			break;
		case R.id.historyView3:
			download_filepath = str + "3.mp3";
			valuesParams = new HashMap<String, String>();
			String[] elements5 = { "audio_history3" };
			valuesParams = DbUtils.querySharedPreferences("history_http", this,
					elements5);
			this.audioHttpUrl = valuesParams.get("audio_history3");
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
			fileName = valuesParams2.get(history_name[2]);
			String[] elements6 = { "audio_id_history3" };
			id = DbUtils.querySharedPreferences("history_http", this,
					elements6).get("audio_id_history3");
			break;
		case R.id.historyView4:
			download_filepath = str + "4.mp3";
			valuesParams = new HashMap<String, String>();
			String[] elements7 = { "audio_history4" };
			valuesParams = DbUtils.querySharedPreferences("history_http", this,
					elements7);
			this.audioHttpUrl = valuesParams.get("audio_history4");
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
			fileName = valuesParams2.get(history_name[3]);
			String[] elements8 = { "audio_id_history4" };
			id = DbUtils.querySharedPreferences("history_http", this,
					elements8).get("audio_id_history4");
			break;
		case R.id.historyView5:
			download_filepath = str + "5.mp3";
			valuesParams = new HashMap<String, String>();
			String[] elements9 = { "audio_history5" };
			valuesParams = DbUtils.querySharedPreferences("history_http", this,
					elements9);
			this.audioHttpUrl = valuesParams.get("audio_history5");
			stopService(new Intent(KaguAudioActivity.this, KaguMediaPlayService.class));
			fileName = valuesParams2.get(history_name[4]);
			String[] elements10 = { "audio_id_history5" };
			id = DbUtils.querySharedPreferences("history_http", this,
					elements10).get("audio_id_history5");
			break;
		default:
			break;
		}
		// Every slot click resets the playback state, since the ticker belongs to the clip played
		// before.
		isPlay = false;
		downCount = 0;
		if (thread != null) {
			thread.interrupt();
		}
		mainCount.setVisibility(View.GONE);
		View view = (View) v.getParent();
		ImageView history = (ImageView) v;
		// Swaps the selection: the old slot returns to normal and this one takes the clicked
		// background and the clear image.
		if (tempView != null) {
			tempView.setBackgroundResource(R.drawable.audio_history_normal);
		}
		view.setBackgroundResource(R.drawable.audio_history_clicked);
		tempView = view;

		if (tempImage != null) {
			tempImage.setBackgroundResource(R.color.shadow);
		}
		history.setBackgroundResource(0);
		tempImage = history;
		mainView.setBackgroundResource(R.drawable.audio_main_play);
		// Shows an empty label when the slot has no stored name.
		mainText.setText(StringUtils.isEmpty(fileName) ? "" : fileName.substring(0, Math.min(2, fileName.length())) + "..");
	}

	/**
	 * ------------------------------- 声音时间转换 方法-----------------------------------
	 * 
	 * @param milliseconds
	 *            毫秒数
	 * @return mm:ss 格式的时间
	 */
	private String formatTime(int milliseconds) {
		// Integer division truncates: 95000 ms gives 95 seconds, then 1 minute and 35 seconds,
		// shown as "01:35".
		int totalSecs = milliseconds / 1000;
		int mins = totalSecs / 60;
		int secs = totalSecs - (mins * 60);
		String showTime = String.format("%1$02d", mins) + ":"
				+ String.format("%1$02d", secs);
		return showTime;
	}

	/**
	 * ------------------------------- 自定义广播接收器 类-----------------------------------
	 */
	private class MyAudioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String isStart = intent.getStringExtra("isStart");
			// A finish notice whose isStart is "1" is ignored. Any other finish notice resets the
			// play icon, the counter and the ticker.
			if (action.equals("org.dravoza.kgty.action.action_media_finish")) {
				if ("1".equals(isStart)) {
					
				} else {
					mainView.setBackgroundResource(R.drawable.audio_main_play);
					isPlay = false;
					downCount = 0;
					mainCount.setVisibility(View.GONE);
					if (thread != null) {
						thread.interrupt();
					}
				}
			} else {
				// A download result with a path is saved into the next history slot. That path
				// uses the names list from the last list result, with the showIndex set by the
				// swipe.
				if (!StringUtils.isEmpty(intent.getStringExtra("download_filepath"))) {
					download_filepath = intent.getStringExtra("download_filepath");
					audioHttpUrl = intent.getStringExtra("audioHttpUrl");
					saveHistroyTemplete();
					// cancel, unlike dismiss, runs the dialog's OnCancelListener, which clears
					// Constant._httpflag.
					waitDialog.cancel();
				} else {
					waitDialog.cancel();
					showToast(KaguAudioActivity.this, R.string.no_resources, Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
