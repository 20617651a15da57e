/*
 * Lets the user search for audio clips or browse hot-tag recommendations, preview a clip, and hand
 * the chosen clip back to the calling screen. A channel extra of "0" means search mode; any other
 * value shows recommendations read from the audio_hot_tag shared preferences, and tapping one runs
 * a search with its text. Pages of results arrive as an action_audio_list broadcast, which
 * MyAudioListReceiver copies into audioArrayList. Tapping a result builds audioHttpUrl and starts
 * KaguMediaPlayService to preview it. Leaving through back or the home button runs
 * audioListFinish, which either downloads the clip and answers with RESULT_OK through
 * MyAudioReceiver, or finishes at once with RESULT_CANCELED.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.adapter.KaguAdapter;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.fiter.KaguInputFilter;
import org.dravoza.kgty.service.KaguMediaPlayService;
import org.dravoza.kgty.task.AudioDownloadTask;
import org.dravoza.kgty.task.AudioTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;

public class KaguAudioListActivity extends KaguActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private TextView title_bar_text_view;
	private ListView audioSearchList;
	private ImageView audioSubmit;
	private EditText audioEdit;
	private String channel;
	private String content;
	private String clientid;
	/**
	 * One-based start index of the current results page: reset to 1 by every new search and moved
	 * forward 20 at a time when paging.
	 */
	private int st = 1;
	/**
	 * Result count from the last results broadcast; paging stops once st passes it.
	 */
	private int total;
	private MyAudioListReceiver myReceiver;
	private MyAudioReceiver myReceiver2;
	private ArrayList<String> audioArrayList;
	private MyAdapter audioAdapter;
	private MyRecommendAdapter recommendAdapter;
	private AlertDialog waittingDialog;
	/**
	 * Row whose clip is being previewed, or -1. A second tap on the same row is ignored until the
	 * medialist_finish broadcast resets this to -1.
	 */
	private int clickItem = -1;
	/**
	 * Highlighted row in both adapters, also returned as showIndex; -1 means no row is chosen.
	 */
	private int position = -1;
	/**
	 * URL of the chosen clip; audioListFinish downloads only when this is non-empty.
	 */
	private String audioHttpUrl="";

	private View search_layout;
	private View loadingListItem;

	private List<String> recommend;
	private List<String> recommend2;
	/**
	 * Set by onScroll when the last row is in view, read by onScrollStateChanged when scrolling
	 * stops.
	 */
	private boolean isNeedLoadingItem;
	/**
	 * start and end bound the window of hot-tag keys read last, moved 30 at a time by
	 * loadRemnantListItem.
	 */
	private int start = 0;
	private int end = 30;
	/**
	 * Index 0 is the search title, index 1 the recommendation title.
	 */
	private int[] titles = { R.string.search_res,
			R.string.title_audio_recommend };

	/**
	 * The custom title feature has to be requested before setContentView, and the title layout set
	 * after it, or the title views cannot be found.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_audio_list_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tage_title_bar);

		ImageView backHomeBtn = (ImageView) getWindow().findViewById(
				R.id.title_home_button);
		backHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioListFinish();
			}
		});

		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read before init because search mode calls submitSearch straight away,
		// and each request sends it as uid.
		clientid = tm.getDeviceId();
		init();
	}

	private void init() {
		channel = getIntent().getStringExtra("channel");
		audioArrayList = new ArrayList<String>();
		audioAdapter = new MyAdapter(audioArrayList,
				R.layout.kagu_audio_list_item, this);

		// Each receiver is registered with Constant.BROADCAST_PERMISSION, so it only gets
		// broadcasts from senders holding that permission. myReceiver2 is registered for two
		// actions and tells them apart by getAction; onDestroy unregisters both receivers.
		IntentFilter filter1 = new IntentFilter("org.dravoza.kgty.action.action_audio_list");
		myReceiver = new MyAudioListReceiver();
		registerReceiver(myReceiver, filter1, Constant.BROADCAST_PERMISSION, null);

		IntentFilter filter2 = new IntentFilter(
				"org.dravoza.kgty.action.action_audio_list_service");
		myReceiver2 = new MyAudioReceiver();
		registerReceiver(myReceiver2, filter2, Constant.BROADCAST_PERMISSION, null);

		IntentFilter filter3 = new IntentFilter("org.dravoza.kgty.action.action_medialist_finish");
		registerReceiver(myReceiver2, filter3, Constant.BROADCAST_PERMISSION, null);
		
		// Any suffix after "-" is cut off, so "2.3-update1" becomes "2.3". The result is compared
		// as text with "2.0", and "2.0" or anything ordered before it picks the first footer
		// layout.
		String version = Build.VERSION.RELEASE;
		int index = Build.VERSION.RELEASE.indexOf("-");
		if (index > 0) {
			version = Build.VERSION.RELEASE.substring(0, index);
		}
		if (version.compareTo("2.0") <= 0) {
			loadingListItem = LayoutInflater.from(this).inflate(
					R.layout.kagu_list_footer_view1, null);
		} else {
			loadingListItem = LayoutInflater.from(this).inflate(
					R.layout.kagu_list_footer_view, null);
		}
		// The dialog is shown once so its content view can be set, then hidden; later calls only
		// show it again and look up R.id.search_text inside it.
		waittingDialog = new AlertDialog.Builder(this).show();
		waittingDialog.setContentView(R.layout.kagu_dialog_search);
		waittingDialog.dismiss();
		loadingListItem.setVisibility(View.GONE);

		audioSearchList = (ListView) findViewById(R.id.audioSearchList);
		audioSubmit = (ImageView) findViewById(R.id.audioSubmit);
		audioEdit = (EditText) findViewById(R.id.audioEdit);
		search_layout = findViewById(R.id.search_layout);

		audioSearchList.setDivider(null);
		audioSearchList.setOnScrollListener(this);
		audioSearchList.setOnItemClickListener(this);
		// The footer goes in before any setAdapter call, which older ListView versions require,
		// and it is added as not selectable.
		audioSearchList.addFooterView(loadingListItem, null, false);

		audioSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = audioEdit.getText().toString();
				if (StringUtils.isEmpty(content)) {
					showToast(KaguAudioListActivity.this,
							R.string.share_error_alert1, Toast.LENGTH_SHORT);
				} else {
					// A new search clears the chosen URL and highlight and stops any preview, so
					// audioListFinish has nothing to download until a new row is tapped.
					audioHttpUrl = null;
					position=-1;
					stopService(new Intent(KaguAudioListActivity.this,
							KaguMediaPlayService.class));
					submitSearch(content);
				}
			}
		});

		InputFilter[] inputFilters = new InputFilter[] { new KaguInputFilter(
				15, this, this.getResources().getString(
						R.string.word_count_alert1)) };
		audioEdit.setFilters(inputFilters);

		// The channel extra must be present: "0" opens search mode and anything else opens
		// recommendations.
		if (channel.equals("0")) {
			searthInit();
		} else {
			recommendInit();
		}
	}

	private void searthInit() {
		title_bar_text_view = (TextView) getWindow().findViewById(
				R.id.title_text_view);
		title_bar_text_view.setText(titles[0]);
		content = getIntent().getStringExtra("content");
		audioEdit.setText(content);
		audioSearchList.setAdapter(audioAdapter);
		submitSearch(content);
	}

	private void recommendInit() {
		title_bar_text_view = (TextView) getWindow().findViewById(
				R.id.title_text_view);
		title_bar_text_view.setText(titles[1]);
		search_layout.setVisibility(View.GONE);

		recommend = new ArrayList<String>();
		recommend2 = new ArrayList<String>();

		// Without the preferences file nothing is read and the recommendation list stays empty.
		File recommendFile = new File(getFilesDir().getParent()
				+ "/shared_prefs/audio_hot_tag.xml");

		if (recommendFile.exists()) {
			// Key "i" holds a group label and key "i|" its item text, so row 3 reads keys "3" and
			// "3|".
			String recommendKey[] = new String[30];
			String recommendKey2[] = new String[30];
			for (int i = start; i < end; i++) {
				recommendKey[i] = String.valueOf(i);
				recommendKey2[i] = String.valueOf(i) + "|";
			}
			Map<String, String> valuesParams = DbUtils
					.querySharedPreferences("audio_hot_tag",
							KaguAudioListActivity.this, recommendKey);
			Map<String, String> valuesParams2 = DbUtils
					.querySharedPreferences("audio_hot_tag",
							KaguAudioListActivity.this, recommendKey2);
			// Reading stops at the first key whose value is the text "null", so recommend and
			// recommend2 always grow together and stay the same length.
			for (int i = start; i < end && !"null".equals(valuesParams.get(recommendKey[i])); i++) {
				recommend.add(valuesParams.get(recommendKey[i]));
				recommend2.add(valuesParams2.get(recommendKey2[i]));
			}
		}
		recommendAdapter = new MyRecommendAdapter(recommend,
				R.layout.kagu_audio_recommend, this);
		audioSearchList.setAdapter(recommendAdapter);
	}

	/**
	 * Always asks for the first page (st = 1, 20 rows) with the query encoded as GBK; the wait
	 * dialog shown here is closed by MyAudioListReceiver.
	 */
	private void submitSearch(String content) {
		waittingDialog.show();
		st = 1;
		AudioTask myTask = new AudioTask(KaguAudioListActivity.this, st);
		try {
			myTask.execute("http://203.0.113.10/tage", "channel=103&n=20&q="
					+ URLEncoder.encode(content, "gbk") + "&uid="
					+ clientid + "&st=" + st);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MyAudioListReceiver also calls this directly, so new results get redrawn; on the first page
	 * the list jumps back to the top.
	 */
	protected void onResume() {
		super.onResume();
		if ("0".equals(channel)) {
			audioAdapter.notifyDataSetChanged();
			if (st == 1) {
				audioSearchList.setSelection(0);
			}
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Preview playback stops whenever the screen leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		stopService(new Intent(this, KaguMediaPlayService.class));
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		unregisterReceiver(myReceiver2);
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row, including the footer, is in view.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
			isNeedLoadingItem = true;
		} else {
			isNeedLoadingItem = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until scrolling comes to rest at the bottom, so one stop gives one load
		// instead of one per scroll event.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isNeedLoadingItem) {
				loadRemnantListItem();
			}
		}
	}

	private void loadRemnantListItem() {
		// Recommend mode moves the window 30 keys on, offsetting indexes by start so the arrays of
		// 30 fit: the second call reads keys "30" to "59" into slots 0 to 29.
		if (!"0".equals(channel)) {
			loadingListItem.setVisibility(View.VISIBLE);
			audioSearchList.setSelection(recommend2.size() - 1);
			start = start + 30;
			end = end + 30;
			String recommendKey[] = new String[30];
			String recommendKey2[] = new String[30];
			for (int i = start; i < end; i++) {
				recommendKey[i - start] = String.valueOf(i);
				recommendKey2[i - start] = String.valueOf(i) + "|";
			}
			Map<String, String> valuesParams = DbUtils
					.querySharedPreferences("audio_hot_tag",
							KaguAudioListActivity.this, recommendKey);
			Map<String, String> valuesParams2 = DbUtils
					.querySharedPreferences("audio_hot_tag",
							KaguAudioListActivity.this, recommendKey2);
			for (int i = start; i < end && !"null".equals(valuesParams.get(recommendKey[i - start])); i++) {
				recommend.add(valuesParams.get(recommendKey[i - start]));
				recommend2.add(valuesParams2.get((recommendKey2[i - start])));
			}
			loadingListItem.setVisibility(View.GONE);
			recommendAdapter.notifyDataSetChanged();
		} else {
			if (!StringUtils.isEmpty(content)) {
				// st moves forward by 20 before the check. With total = 45, st = 21 and st = 41 are
				// fetched, and the next step, st = 61, returns without a request.
				st = st + 20;
				if (st > total) {
					return;
				}
				// The footer is hidden again by MyAudioListReceiver when the page arrives.
				loadingListItem.setVisibility(View.VISIBLE);
				audioSearchList.setSelection(audioArrayList.size() - 1);
				AudioTask myTask = new AudioTask(KaguAudioListActivity.this, st);
				try {
					myTask.execute(
							"http://203.0.113.10/tage",
							"channel=103&mode=1&mode=1&n=20&q="
									+ URLEncoder.encode(content, "gbk") + "&uid="
									+ clientid + "&st=" + st);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
		// The tapped row is stored in both modes, so both adapters highlight it.
		position = pos;
		if ("0".equals(channel)) {
			if (clickItem != pos) {
				waittingDialog.show();
				TextView tv = (TextView) waittingDialog
						.findViewById(R.id.search_text);
				tv.setText(getResources().getString(R.string.loading_alert1));
				audioAdapter.notifyDataSetChanged();
				stopService(new Intent(this, KaguMediaPlayService.class));
				String id = Constant.fileUriList.get(pos).getId();
				// parseInt throws on an id that isn't numeric. For id 12345, dir / 1000 is 12 and
				// dir % 1000 is 345, giving prefix/12/345/tem.mp3.
				int dir = Integer.parseInt(id);
				// prefix/<id / 1000>/<id % 1000>/tem.mp3
				audioHttpUrl = Constant.fileUriList.get(pos).getPrefix() + "/"
						+ String.valueOf(dir / 1000) + "/"
						+ String.valueOf(dir % 1000) + "/"
						+ "tem.mp3";
				Intent intent = new Intent(this, KaguMediaPlayService.class);
				intent.putExtra("url", audioHttpUrl);
				// MyAudioReceiver handles this medialist_finish action by clearing clickItem, and
				// it closes the dialog when isStart is "1".
				intent.putExtra("action", "org.dravoza.kgty.action.action_medialist_finish");
				startService(intent);
				clickItem = pos;
			}
		} else {
			// A recommendation tap searches for its item text; the results broadcast then switches
			// channel to "0" and puts the search adapter on the list.
			recommendAdapter.notifyDataSetChanged();
			submitSearch(recommend2.get(pos));
			audioEdit.setText(recommend2.get(pos));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			audioListFinish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed and goes through audioListFinish, so a chosen clip is saved before
		// this screen closes; other keys keep their default handling.
		return true;
	}

	/**
	 * Handles each page of search results; it cancels the wait dialog and hides the footer first,
	 * so a failed page still unblocks the screen.
	 */
	private class MyAudioListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			waittingDialog.cancel();
			search_layout.setVisibility(View.VISIBLE);
			title_bar_text_view.setText(titles[0]);
			loadingListItem.setVisibility(View.GONE);
			// The AudioArrayList extra must be present. An empty page shows a toast and keeps the
			// current rows.
			st = intent.getIntExtra("st", 1);
			total = intent.getIntExtra("total", 0);
			List<String> temp = intent.getStringArrayListExtra("AudioArrayList");
			if (temp.isEmpty()) {
				showToast(KaguAudioListActivity.this, R.string.no_resources,
						Toast.LENGTH_SHORT);
			} else {
				audioArrayList.clear();
				audioArrayList.addAll(temp);
			}
			if ("1".equals(channel)) {
				channel = "0";
				audioSearchList.setAdapter(audioAdapter);
			}
			if (st == 1) {
				position=-1;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(audioEdit.getWindowToken(), 0);
			// onResume is called directly to redraw the list and, on page 1, scroll back to the
			// top.
			onResume();
		}
	}

	private class MyAudioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String isStart = intent.getStringExtra("isStart");
			if (action.equals("org.dravoza.kgty.action.action_medialist_finish")) {
				clickItem = -1;
				if ("1".equals(isStart)) {
					waittingDialog.cancel();
				}
			} else {
				// Any other action means the download has finished: the list, file path, URL,
				// chosen row and query text go back to the caller with RESULT_OK.
				waittingDialog.cancel();
				String download_filepath = intent
						.getStringExtra("download_filepath");
				Intent data = new Intent();
				data.putExtra("names", audioArrayList);
				data.putExtra("download_filepath", download_filepath);
				data.putExtra("audioHttpUrl", audioHttpUrl);
				data.putExtra("showIndex", position);
				data.putExtra("recommend", audioEdit.getText().toString());
				KaguAudioListActivity.this.setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * Draws each search result as a shortened name with a check icon on the chosen row.
	 */
	private class MyAdapter extends KaguAdapter {
		public MyAdapter(List<?> datas, int layoutId, Context context) {
			super(datas, layoutId, context);
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(layoutId, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.item_1);
			ImageView iv = (ImageView) convertView.findViewById(R.id.check_1);
			// The length is checked after trimming, but the cut is taken from the untrimmed text:
			// "abcdefghij" shows as "abcdefgh..".
			if (audioArrayList.get(pos).trim().length() <= 8) {
				tv.setText(audioArrayList.get(pos).trim());
			} else {
				tv.setText(audioArrayList.get(pos).substring(0, 8).trim()
						+ "..");
			}

			if (pos == position) {
				iv.setImageResource(R.drawable.audio_ckecked);
			} else {
				iv.setImageResource(R.drawable.audio_normal);
			}
			return convertView;
		}
	}

	/**
	 * Draws recommendation rows, caching each row's two TextViews in a ViewHolder stored as the
	 * view's tag so reused rows skip findViewById.
	 */
	private class MyRecommendAdapter extends KaguAdapter {
		public MyRecommendAdapter(List<?> datas, int layoutId, Context context) {
			super(datas, layoutId, context);
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.recommend = (TextView) convertView
						.findViewById(R.id.recommend);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (pos == position) {
				convertView.setBackgroundResource(R.drawable.list_item_back);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}

			holder.content.setText(recommend2.get(pos));
			holder.recommend.setText(recommend.get(pos));
			// show the group label only where it changes from the previous row
			if (pos == 0) {
				holder.recommend.setVisibility(View.VISIBLE);
			} else if (!holder.recommend.getText().toString()
					.equals(recommend.get(pos - 1))) {
				holder.recommend.setVisibility(View.VISIBLE);
			} else {
				holder.recommend.setVisibility(View.GONE);
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView recommend;
			public TextView content;
		}
	}

	/**
	 * Saves only in search mode with a chosen clip. The download reports back on the action
	 * MyAudioReceiver listens for, and that receiver finishes the screen. Otherwise the typed text
	 * goes back with RESULT_CANCELED.
	 */
	private void audioListFinish() {
		if (!StringUtils.isEmpty(audioHttpUrl) && "0".equals(channel)) {
			TextView tv = (TextView) waittingDialog.findViewById(R.id.search_text);
			tv.setText(getResources().getString(R.string.dailog_msg_saving));
			waittingDialog.show();
			// Playback is stopped before the download starts.
			stopService(new Intent(this, KaguMediaPlayService.class));
			AudioDownloadTask myTask = new AudioDownloadTask(this, audioHttpUrl, "org.dravoza.kgty.action.action_audio_list_service");
			myTask.execute(audioHttpUrl, String.valueOf(Constant.AUDIO_CHANNEL));
		} else {
			Intent data = new Intent();
			data.putExtra("recommend", audioEdit.getText().toString());
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}
}
