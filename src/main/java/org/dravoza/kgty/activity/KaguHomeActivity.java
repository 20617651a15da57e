/*
 * Runs the home screen. Every id in BUTTONS goes to onClick, which either starts another screen or
 * acts on one of three panels: history, festival and birthday. Each panel shows the item at
 * index[panel] from a shared list in Constant. HomeReceiver redraws a panel when its list arrives,
 * stores the picture bytes that GetHttpImageTask reports, and handles share and update-check
 * results. showPanel, step and send all read the same index, images and views arrays, so a panel
 * number must stay between 0 and 2.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.service.KaguUpdateService;
import org.dravoza.kgty.task.GetHttpImageTask;
import org.dravoza.kgty.task.StatisticsTask;
import org.dravoza.kgty.task.UpdateGrade;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.vo.HistoryJsons;
import org.dravoza.kgty.vo.KaguJsons;

/**
 * 首页：打开各个频道和功能，显示今天的历史、节日和生日内容
 */
public class KaguHomeActivity extends KaguActivity implements View.OnClickListener {

	/**
	 * Each id here gets this activity as its click listener in onCreate, so each must exist in the
	 * layout; findViewById would return null and the call would throw. Every id also has a case in
	 * onClick.
	 */
	private static final int[] BUTTONS = { R.id.pic, R.id.expression, R.id.audio, R.id.part, R.id.sendSms,
			R.id.sendMiniblog, R.id.myCollect, R.id.userCenter, R.id.setUp, R.id.help, R.id.about,
			R.id.smsShare, R.id.miniBlogShare, R.id.checkUp, R.id.hisPre, R.id.hisNext, R.id.hisMessage,
			R.id.hisMiniBlog, R.id.festPre, R.id.festNext, R.id.festMessage, R.id.festMiniBlog, R.id.birthPre,
			R.id.birthNext, R.id.birthMessage, R.id.birthMiniBlog, R.id.set_birthday_text };

	// 今天的三个栏目：历史、节日、生日，各自的当前位置和图片
	private static final int HISTORY = 0;
	private static final int FESTIVAL = 1;
	private static final int BIRTHDAY = 2;
	/**
	 * Current position in each panel's list, starting at 0; step keeps it within 0 to size-1.
	 */
	private int[] index = new int[3];
	/**
	 * Picture bytes of each panel's current item, null until the image broadcast arrives; send
	 * passes them on so the next screen does not have to download them again.
	 */
	private byte[][] images = new byte[3][];
	/**
	 * Row per panel, columns in the order showPanel and the receiver index them: 0 intro text, 1
	 * count, 2 picture, 3 description, 4 progress bar.
	 */
	private int[][] views = {
			{ R.id.his_intro, R.id.his_count, R.id.hisPic, R.id.hisDes, R.id.progress_his },
			{ R.id.fest_intro, R.id.fest_count, R.id.festPic, R.id.festDes, R.id.progress_fest },
			{ R.id.birth_intro, R.id.birth_count, R.id.birthPic, R.id.birthDes, R.id.progress_birth } };

	private HomeReceiver homeReceiver;
	private AlertDialog updateDialog;
	private AlertDialog checkDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with CollectionActivity so that its exit() can also finish the home screen.
		CollectionActivity.getInstance().addActivity(this);
		// Android only accepts window features before content is added, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kagu_home_activity);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		homeReceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_HISTORY_SERVICE);
		filter.addAction(Constant.ACTION_FESTIVAL_SERVICE);
		filter.addAction(Constant.ACTION_BIRTHDAY_SERVICE);
		filter.addAction(Constant.ACTION_HTTP_IMAGE_SERVICE);
		filter.addAction(Constant.ACTION_SHARE_SERVICE);
		filter.addAction(Constant.ACTION_UPDATE_SERVICE);
		// The filter covers the three panel lists, picture downloads, share results and the update
		// check; onDestroy unregisters the same receiver object.
		registerReceiver(homeReceiver, filter);
		// 今天的内容可能在首页打开之前就已取回
		for (int panel = HISTORY; panel <= BIRTHDAY; panel++) {
			// An empty list makes showPanel return at once; the matching broadcast draws the panel
			// later.
			showPanel(panel);
		}
		statistics();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeReceiver);
		super.onDestroy();
	}

	/** 装机统计，成功之前每次进入首页都提交 */
	private void statistics() {
		String[] elements = { "whether_statistics" };
		// The value "1" under whether_statistics in system_setup preferences stops the report; any
		// other value, or none, sends it again on every onCreate.
		if (!"1".equals(DbUtils.querySharedPreferences("system_setup", this, elements).get("whether_statistics"))) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The device id goes in the query string as uid; HttpTask appends it after a "?".
			new StatisticsTask(this).execute(Constant.INSTALLED_STATISTICS_URL, "uid=" + tm.getDeviceId());
		}
	}

	/**
	 * Maps a panel number to its shared list; any value other than 0 or 1 falls through to the
	 * birthday list.
	 */
	private List<HistoryJsons> list(int panel) {
		return panel == HISTORY ? Constant._historyUriList
				: panel == FESTIVAL ? Constant._festivalUriList : Constant._birthdayUriList;
	}

	/** 显示栏目当前位置的内容，并取回它的图片 */
	private void showPanel(int panel) {
		List<HistoryJsons> items = list(panel);
		if (items.isEmpty()) {
			return;
		}
		HistoryJsons item = items.get(index[panel]);
		TextView intro = (TextView) findViewById(views[panel][0]);
		// Only the festival and birthday intros are rewritten, the festival one from title plus
		// fname. The birthday one comes from the intro list at the same index, and only while that
		// list has an entry there. The history intro keeps its layout text.
		if (panel == FESTIVAL) {
			intro.setText(item.getTitle() + item.getFname());
		} else if (panel == BIRTHDAY && index[panel] < Constant._birthdayIntroList.size()) {
			intro.setText(Constant._birthdayIntroList.get(index[panel]));
		}
		((TextView) findViewById(views[panel][1])).setText((index[panel] + 1) + "/" + items.size());
		((TextView) findViewById(views[panel][3])).setText(item.getDes());
		// Clearing first keeps send from passing the previous item's picture while the new one
		// loads, and the spinner shows until the image broadcast hides it.
		images[panel] = null;
		findViewById(views[panel][4]).setVisibility(View.VISIBLE);
		// The channel is panel + 1 (history 1, festival 2, birthday 3); the receiver subtracts 1
		// to find the panel again.
		new GetHttpImageTask(this, panel + 1, Constant.ACTION_HTTP_IMAGE_SERVICE).execute(picUrl(item));
		if (panel == BIRTHDAY) {
			// The birthday area appears only once a birthday item exists. Its reminder count is
			// queried from the contacts on every redraw.
			findViewById(R.id.birth_view).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.birthday_remind_text)).setText(getString(R.string.birthdayRemind,
					birthdayContacts().size()));
		}
	}

	private String picUrl(HistoryJsons item) {
		// Prefers the preview picture and falls back to the full path when prev is empty.
		return StringUtils.isEmpty(item.getPrev()) ? item.getPath() : item.getPrev();
	}

	private void step(int panel, int by) {
		int size = list(panel).size();
		if (size > 0) {
			// Adding size keeps the sum non-negative for a step of -1, so the index wraps both
			// ways. With size 5, index 0 and a step of -1, (0 - 1 + 5) % 5 = 4; with index 4 and a
			// step of +1, (4 + 1 + 5) % 5 = 0.
			index[panel] = (index[panel] + by + size) % size;
			showPanel(panel);
		}
	}

	/** 近三天过生日的联系人 */
	private List<Contact> birthdayContacts() {
		List<Contact> contacts = new ArrayList<Contact>();
		AbstractContactAccessor accessor = AbstractContactAccessor.getInstance();
		Map<Integer, List<Long>> nearly = accessor.queryNearlyBirthday(getContentResolver());
		for (int day = 1; day <= 3; day++) {
			// Days 1 to 3 must each map to a list, which may be empty; a missing key would give
			// null and the loop would throw. Contacts are added in day order.
			for (Long id : nearly.get(day)) {
				contacts.add(accessor.loadAllContactInfoById(id, getContentResolver()));
			}
		}
		return contacts;
	}

	/** 把栏目当前的内容交给发短信或发微博 */
	private void send(int panel, Class<?> to) {
		List<HistoryJsons> items = list(panel);
		if (items.isEmpty()) {
			return;
		}
		HistoryJsons item = items.get(index[panel]);
		// Only the path, description and word limit are copied into a KaguJsons, the type the
		// message and blog screens read from temInfo.
		KaguJsons tem = new KaguJsons();
		tem.setPath(item.getPath());
		tem.setDes(item.getDes());
		tem.setWlim(item.getWlim());
		Intent it = new Intent(this, to);
		it.putExtra("picUrl", picUrl(item));
		it.putExtra("temInfo", tem);
		it.putExtra("channel", "109");
		// Birthday items use the intro text when one exists for this index; otherwise the item's
		// description is the message.
		it.putExtra("smsTxt", panel == BIRTHDAY && index[panel] < Constant._birthdayIntroList.size()
				? Constant._birthdayIntroList.get(index[panel]) : item.getDes());
		// This may be null if the picture has not arrived yet or the download failed.
		it.putExtra("imageByteFormHome", images[panel]);
		if (panel == BIRTHDAY) {
			// The contact list is wrapped as the single element of an ArrayList, so the extra is
			// one serializable list holding it.
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(birthdayContacts());
			it.putExtra("selectPhoneList", list);
		}
		startKaguActivity(it);
	}

	private void checkUpdate() {
		// The dialog stays open until ACTION_UPDATE_SERVICE arrives, and the receiver dismisses it
		// there; the result comes back only by broadcast.
		checkDialog = new AlertDialog.Builder(this).show();
		checkDialog.setContentView(R.layout.kagu_dialog_search);
		((TextView) checkDialog.findViewById(R.id.search_text)).setText(R.string.dailog_checkup);
		startKaguService(new Intent(this, UpdateGrade.class));
	}

	/** 有新版本时提示下载 */
	private void userUpdate(final String url) {
		// Kept in a field so both button listeners can dismiss it.
		updateDialog = new AlertDialog.Builder(this).show();
		updateDialog.setContentView(R.layout.kagu_dialog_confirm);
		((TextView) updateDialog.findViewById(R.id.dialog_title)).setText(R.string.pointout);
		((TextView) updateDialog.findViewById(R.id.dialog_content)).setText(R.string.need_update_alert);
		updateDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(KaguHomeActivity.this, KaguUpdateService.class);
				// The URL is the second "+"-separated part of the update check result.
				i.putExtra("down_load_url", url);
				startKaguService(i);
				updateDialog.dismiss();
			}
		});
		updateDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Cases that open a screen set it and break to the shared startKaguActivity at the end;
		// cases that act in place return first.
		Intent it = null;
		switch (v.getId()) {
		case R.id.pic:
			it = new Intent(this, KaguPicActivity.class);
			it.putExtra("channel", Constant.PIC_CHANNEL);
			break;
		case R.id.expression:
			it = new Intent(this, KaguPicActivity.class);
			it.putExtra("channel", Constant.EXPRESSION_CHANNEL);
			break;
		case R.id.audio:
			it = new Intent(this, KaguAudioActivity.class);
			break;
		case R.id.part:
			it = new Intent(this, KaguPartActivity.class);
			break;
		case R.id.sendSms:
			it = new Intent(this, KaguMessageActivity.class);
			break;
		case R.id.sendMiniblog:
			it = new Intent(this, KaguMiniBlogActivity.class);
			break;
		case R.id.myCollect:
			it = new Intent(this, KaguCollectActivity.class);
			break;
		case R.id.userCenter:
			it = new Intent(this, KaguUserCenterActivity.class);
			break;
		case R.id.setUp:
			it = new Intent(this, KaguSetUpActivity.class);
			break;
		case R.id.set_birthday_text:
			it = new Intent(this, KaguFriendsActivity.class);
			it.putExtra("isFromHome", true);
			break;
		case R.id.help:
			// The shared Constant._hide is set before KaguTextActivity starts. Help uses 1 and
			// about uses 2; the two share entries both use 4 and differ only by the value extra,
			// "0" for SMS and "1" for the microblog.
			Constant._hide = 1;
			it = new Intent(this, KaguTextActivity.class);
			break;
		case R.id.about:
			Constant._hide = 2;
			it = new Intent(this, KaguTextActivity.class);
			break;
		case R.id.smsShare:
			Constant._hide = 4;
			it = new Intent(this, KaguTextActivity.class);
			it.putExtra("value", "0");
			break;
		case R.id.miniBlogShare:
			Constant._hide = 4;
			it = new Intent(this, KaguTextActivity.class);
			it.putExtra("value", "1");
			break;
		case R.id.checkUp:
			checkUpdate();
			return;
		case R.id.hisPre:
			step(HISTORY, -1);
			return;
		case R.id.hisNext:
			step(HISTORY, 1);
			return;
		case R.id.festPre:
			step(FESTIVAL, -1);
			return;
		case R.id.festNext:
			step(FESTIVAL, 1);
			return;
		case R.id.birthPre:
			step(BIRTHDAY, -1);
			return;
		case R.id.birthNext:
			step(BIRTHDAY, 1);
			return;
		case R.id.hisMessage:
			send(HISTORY, KaguMessageActivity.class);
			return;
		case R.id.hisMiniBlog:
			send(HISTORY, KaguMiniBlogActivity.class);
			return;
		case R.id.festMessage:
			send(FESTIVAL, KaguMessageActivity.class);
			return;
		case R.id.festMiniBlog:
			send(FESTIVAL, KaguMiniBlogActivity.class);
			return;
		case R.id.birthMessage:
			send(BIRTHDAY, KaguMessageActivity.class);
			return;
		case R.id.birthMiniBlog:
			send(BIRTHDAY, KaguMiniBlogActivity.class);
			return;
		}
		startKaguActivity(it);
	}

	private class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constant.ACTION_HISTORY_SERVICE.equals(action)) {
				showPanel(HISTORY);
			} else if (Constant.ACTION_FESTIVAL_SERVICE.equals(action)) {
				showPanel(FESTIVAL);
			} else if (Constant.ACTION_BIRTHDAY_SERVICE.equals(action)) {
				showPanel(BIRTHDAY);
			} else if (Constant.ACTION_HTTP_IMAGE_SERVICE.equals(action)) {
				// The channel carries panel + 1 from showPanel; a missing extra falls back to 1,
				// the history panel. A value outside 1 to 3 would index past the arrays.
				int panel = intent.getIntExtra("channel", 1) - 1;
				byte[] bt = intent.getByteArrayExtra("bt");
				// The spinner is hidden whether or not bytes came back; without bytes the old
				// picture stays and images keeps the null set in showPanel.
				findViewById(views[panel][4]).setVisibility(View.GONE);
				if (bt != null) {
					images[panel] = bt;
					((ImageView) findViewById(views[panel][2])).setImageBitmap(BitmapFactory.decodeByteArray(bt, 0,
							bt.length));
				}
			} else if (Constant.ACTION_SHARE_SERVICE.equals(action)) {
				// Only a res of exactly "success" counts as success; anything else, null included,
				// shows the failure toast.
				showToast(KaguHomeActivity.this, "success".equals(intent.getStringExtra("res")) ? "分享成功"
						: "分享失败", Toast.LENGTH_SHORT);
			} else if (Constant.ACTION_UPDATE_SERVICE.equals(action)) {
				// This relies on checkUpdate having created checkDialog before the service
				// answered.
				checkDialog.dismiss();
				String res = intent.getStringExtra("result");
				// The result is split on a literal "+", for example "1.3+u" gives ["1.3", "u"].
				// Fewer than two parts means no usable answer, an equal version means no update,
				// and any other version offers the download.
				String[] arr = res == null ? new String[0] : res.split("\\+");
				try {
					// getPackageInfo can throw if the package is not found; the catch below only
					// prints it, so no toast or dialog appears then.
					String nowVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					if (arr.length < 2) {
						showToast(KaguHomeActivity.this, R.string.network_not_available, Toast.LENGTH_SHORT);
					} else if (nowVersion.equals(arr[0].trim())) {
						showToast(KaguHomeActivity.this, R.string.unneed_update_alert, Toast.LENGTH_SHORT);
					} else {
						userUpdate(arr[1].trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
