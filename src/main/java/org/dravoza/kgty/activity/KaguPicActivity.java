/*
 * Drives the screen that searches for and shows animated pictures or expressions (chosen by the
 * "channel" extra) and keeps the last five results as thumbnails. A search or swipe starts a
 * PicTask or ExpressionTask, and MyReceiver later gets a broadcast carrying the downloaded file
 * path. The receiver copies that file into a five-slot ring of history files and stores its URL
 * and id in shared preferences, then hands the path to FlushGifView to redraw the main view and
 * thumbnails. The buttons all work on download_filepath and nowKaguJsons, which either a broadcast
 * or a thumbnail click has set, so each button first checks that a file exists. The ring position
 * is written back in onPause and read again in init.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.fiter.KaguInputFilter;
import org.dravoza.kgty.task.ExpressionTask;
import org.dravoza.kgty.task.GetExpHotTagTask;
import org.dravoza.kgty.task.GetPicHotTagTask;
import org.dravoza.kgty.task.PicChangeTask;
import org.dravoza.kgty.task.PicTask;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.views.GifView;
import org.dravoza.kgty.views.PreViewDialog;
import org.dravoza.kgty.vo.KaguJsons;

/**
 * 动图Activity
 *
 */
public class KaguPicActivity extends KaguActivity implements OnTouchListener {
	/**
	 * Search box; its current text is re-read and encoded for every page request, and FlushGifView
	 * copies it into nowEditContent.
	 */
	private EditText content_edit;
	/**
	 * Action buttons; init binds them to the picture or the expression layout, depending on
	 * channel.
	 */
	private ImageView send_message, send_micreocobol, change_word,
			save_collect ;
	private TextView title_bar_text_view;
	private GifView picGifView, prewView;
	/**
	 * history_http, history_id and histroy_path are parallel five-element arrays indexed by ring
	 * slot: preference keys for the URL, preference keys for the id, and the local file path.
	 * download_filepath is the file currently shown, and an empty value means nothing is shown
	 * yet.
	 */
	private String history_http[], history_id[], id, histroy_path[],
			download_filepath;
	private DisplayMetrics dm;
	private AlertDialog waittingDialog;
	private Dialog changeWordDialog;
	private String[] hotTag;
	private Bitmap bitmap;
	private EditText change_content;
	/**
	 * index is the ring slot written last and is persisted per channel. showIndex is the position
	 * in Constant.fileUriList. index_shadow is the thumbnail drawn undimmed.
	 */
	private int index_shadow, showIndex, index = -1;
	/**
	 * Metadata (id and text limit from getWlim) of the shown picture. It is null after a new
	 * search until a result arrives.
	 */
	private KaguJsons nowKaguJsons;
	/**
	 * Query whose result was last displayed; submitSearch pages forward instead of searching again
	 * when the query is unchanged.
	 */
	private String nowEditContent;
	// 接受到service传递过来的图片地址
	private String picHttpUrl;
	private ContentResolver cr;

	/**
	 * isNext records the direction of the last page request so saveHistroyTemplete moves the ring
	 * the same way. isSave stops the same picture being saved twice and is reset whenever the
	 * picture changes or the screen pauses.
	 */
	private boolean isNext = true, isSave = false;
	/**
	 * Ring slot to picture metadata, always five keys (0..4) with null for slots that have no
	 * data.
	 */
	private Map<Integer, KaguJsons> historyPicInfos;
	private View picShow, expressionShow, pic_bottom_buttons,
			exp_bottom_buttons;
	private ViewGroup finger_area, history_garlley;
	private MyReceiver myReceiver;
	/**
	 * Raw x of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
	 * swipe.
	 */
	private static int touchX;
	private int imageType;
	private FlushGifView flushGifView;
	
	private int channel ;// 2 表示从表情过来,101 表示图宇
	/**
	 * Device id sent as the uid parameter on every API request.
	 */
	private String clientid ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is also registered in CollectionActivity's list before the window is set
		// up.
		super.onCreate(savedInstanceState);
		// 添加到activityList中
		CollectionActivity.getInstance().addActivity(this);
		// Custom title must be requested before setContentView, and setFeatureInt below must come
		// after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_pic_activity);
		
		TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
		clientid = tm.getDeviceId();
		
		// When the extra is missing the screen opens in expression mode (2).
		channel = getIntent().getIntExtra("channel", 2);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tage_title_bar);
		// Title views come from the window, not the content view, because the custom title layout
		// lives outside kagu_pic_activity.
		title_bar_text_view = (TextView) getWindow().findViewById(
				R.id.title_text_view);
		ImageView backHomeBtn = (ImageView) getWindow().findViewById(
				R.id.title_home_button);
		// 返回主界面
		backHomeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
				// fileUriList is a static shared list of search results, so clearing it stops a
				// later visit from paging through stale results.
				Constant.fileUriList.clear();
				download_filepath = "";
				finish();
			}
		});

		pic_bottom_buttons = (View) findViewById(R.id.pic_bottom_buttons);
		exp_bottom_buttons = (View) findViewById(R.id.exp_bottom_buttons);

		// init needs title_bar_text_view and both bottom-button views, so it must run after they
		// are found.
		init();
	}

	private void init() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Map<String, String> keyParams = new HashMap<String, String>();
		String[] elements;
		// Each channel keeps its own ring position under a separate key in the "history_http"
		// preferences.
		if (channel == Constant.PIC_CHANNEL) {
			elements = new String[] { "pic_position" };
			keyParams = DbUtils.querySharedPreferences("history_http", this,
					elements);
			index = Integer.parseInt(keyParams.get("pic_position"));
		} else {
			elements = new String[] { "exp_position" };
			keyParams = DbUtils.querySharedPreferences("history_http", this,
					elements);
			index = Integer.parseInt(keyParams.get("exp_position"));
		}
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Showing the dialog once creates its window, so setContentView installs the layout and
		// later findViewById(R.id.search_text) calls find the text view; cancel hides it straight
		// away.
		waittingDialog = new AlertDialog.Builder(this).show();
		waittingDialog.setContentView(R.layout.kagu_dialog_search);
		waittingDialog.cancel();

		// Loaded before any broadcast can arrive, because saveHistroyTemplete writes into this
		// map.
		historyPicInfos = getHistroyPicList();

		picShow = (View) findViewById(R.id.picShow);
		expressionShow = (View) findViewById(R.id.expressionShow);
		// One content view holds both layouts; the views from the unused channel are hidden near
		// the end of init.
		if (channel == Constant.PIC_CHANNEL) {
			
			// Top margin scales with screen height on tall screens, for example 800 px gives 800 /
			// 12 = 66 px here and 800 / 8 = 100 px for expressions; shorter screens use fixed
			// margins.
			if (dm.heightPixels >= 800) {
				linearParams.setMargins(0, dm.heightPixels / 12, 0, 0);
			} else {
				linearParams.setMargins(0, 15, 0, 0);
			}
			title_bar_text_view.setText(R.string.title_pic);
			picGifView = (GifView) findViewById(R.id.picGifView);
			finger_area = (ViewGroup) findViewById(R.id.finger_area);
			history_garlley = (ViewGroup) findViewById(R.id.history_garlley);
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.kagu_pic_default);
			send_message = (ImageView) findViewById(R.id.pic_send_message);
			send_micreocobol = (ImageView) findViewById(R.id.pic_send_micreocobol);
			change_word = (ImageView) findViewById(R.id.pic_change_word);
			save_collect = (ImageView) findViewById(R.id.pic_save_collect);
		} else {
			if (dm.heightPixels >= 800) {
				linearParams.setMargins(0, dm.heightPixels / 8, 0, 0);
			} else {
				linearParams.setMargins(0, 35, 0, 0);
			}
			title_bar_text_view.setText(R.string.title_exp);
			picGifView = (GifView) findViewById(R.id.expGifView);
			finger_area = (ViewGroup) findViewById(R.id.finger_area2);
			history_garlley = (ViewGroup) findViewById(R.id.history_garlley2);

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.kagu_expression_default);
			send_message = (ImageView) findViewById(R.id.exp_send_message);
			send_micreocobol = (ImageView) findViewById(R.id.exp_send_micreocobol);
			change_word = (ImageView) findViewById(R.id.pic_change_word);
			save_collect = (ImageView) findViewById(R.id.exp_save_collect);
		}
		finger_area.setLayoutParams(linearParams);
		
		// 分享到微博
		send_micreocobol.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(KaguPicActivity.this,
						KaguMiniBlogActivity.class);
				// Sharing needs a downloaded file; otherwise only a toast is shown.
				if (StringUtils.isEmpty(download_filepath)) {
					showToast(KaguPicActivity.this, R.string.no_content,
							Toast.LENGTH_SHORT);
				} else {
					Uri uri = Uri.parse(download_filepath);
					intent.putExtra("filePath", download_filepath);
					intent.setDataAndType(uri, "image/*");
					// The receiving activity gets the file as both a path extra and an image data
					// Uri, along with the picture metadata and the channel as a string.
					intent.putExtra("temInfo", nowKaguJsons);
					intent.putExtra("channel", String.valueOf(channel));
					startActivity(intent);
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
				}
			}
		});
		// 发送图片消息
		send_message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isEmpty(download_filepath)) {
					showToast(KaguPicActivity.this, R.string.no_content,
							Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(KaguPicActivity.this,
							KaguMessageActivity.class);
					Uri uri = Uri.parse(download_filepath);
					intent.putExtra("temInfo", nowKaguJsons);
					intent.putExtra("picUrl", picHttpUrl);
					// Besides the file, the message screen gets the remote URL and the current
					// search text.
					intent.putExtra("smsTxt", content_edit.getText()
							.toString());
					intent.putExtra("channel", String.valueOf(channel));
					intent.setDataAndType(uri,"image/*");
					startActivity(intent);
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
				}
			}
		});
		// 保存当前图片
		save_collect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isEmpty(download_filepath)) {
					showToast(KaguPicActivity.this,
							R.string.dailog_msg_save_error, Toast.LENGTH_SHORT);
				} else {
					String saveFilePath;
					// id comes from the last broadcast or thumbnail click; only the expression
					// branch uses it, to build the file name.
					int numId = Integer.parseInt(id);
					if (channel == Constant.PIC_CHANNEL) {
						File dir = new File(Constant.KGTY_PICS_DIR);
						if (!dir.isDirectory()) {
							dir.mkdir();
						}
						File[] dirs = dir.listFiles();
						// A collection directory that already holds exactly 100 entries refuses
						// further saves.
						if (dirs != null && dirs.length == 100) {
							showToast(KaguPicActivity.this,
									R.string.many_collect, Toast.LENGTH_SHORT);
							return;
						}

						// Picture names come from the current millisecond, so only isSave blocks a
						// repeat save. Expression names are id + 1988 (id 5 gives 1993.gif), so
						// the same expression always maps to the same file and file.exists()
						// catches a repeat.
						saveFilePath = Constant.KGTY_PICS_DIR
								+ "/"
								+ String.valueOf(System.currentTimeMillis())
								+ "." + "gif";

					} else {
						File dir = new File(Constant.KAGU_EXPRESSIONS_DIR);
						if (!dir.isDirectory()) {
							dir.mkdir();
						}
						File[] dirs = dir.listFiles();
						if (dirs != null && dirs.length == 100) {
							showToast(KaguPicActivity.this,
									R.string.many_collect, Toast.LENGTH_SHORT);
							return;
						}

						saveFilePath = Constant.KAGU_EXPRESSIONS_DIR + "/"
								+ (numId + 1988) + "." + "gif";
					}

					File file = new File(saveFilePath);
					// 如果sd卡中没有这张图片才保存
					if (file.exists() || isSave) {
						showToast(KaguPicActivity.this,
								R.string.expression_saved, Toast.LENGTH_SHORT);
					} else {
						if (Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED)) {
							// For ".../1993.gif" suffix becomes "gif" (used in the MIME type) and
							// name becomes "1993.gif".
							String suffix = saveFilePath.substring(saveFilePath
									.lastIndexOf(".") + 1);
							String name = saveFilePath.substring(saveFilePath
									.lastIndexOf("/") + 1);
							if (!StringUtils.isEmpty(saveFilePath)) {
								// In both calls to copyFile in this class the target path comes
								// first and the downloaded file second.
								FileUtils.copyFile(saveFilePath,
										download_filepath);
							}
							// 这个图片从外部调用时所邦定的属性(内容提供者)
							Map<String, String> values = new HashMap<String, String>();
							String displayName;
							if (channel == Constant.PIC_CHANNEL) {
								// Picture display names carry id and text limit, for example id
								// 12, limit 8 and name 123.gif give "t12l8d123.gif".
								displayName = "t" + nowKaguJsons.getId() + "l"
										+ nowKaguJsons.getWlim() + "d" + name;
							} else {
								displayName = name;
							}
							values.put(Images.Media.TITLE, displayName);
							values.put(Images.Media.DISPLAY_NAME, displayName);
							values.put(Images.Media.DATE_TAKEN, String
									.valueOf(new Date().getTime()));
							values.put(Images.Media.MIME_TYPE, "image/" + suffix);
							// "_data" is the media-store column for the file's absolute path, so
							// the gallery entry points at the copied file.
							values.put("_data", saveFilePath);

							// Registers the copy with the media provider through cr; isSave then
							// blocks repeat saves until the picture changes.
							DbUtils.insertExternalContentUri(values, cr);
							isSave = true;
							showToast(KaguPicActivity.this,
									R.string.dailog_msg_saved, Toast.LENGTH_SHORT);
						} else {
							showToast(KaguPicActivity.this,
									R.string.no_sdcard, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
		// 提交输入框中内容,进行搜索
		ImageView submit = (ImageView) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty input only shows a toast; any other text goes to submitSearch, which
				// decides between a new search and the next page.
				String content = content_edit.getText().toString();
				if (StringUtils.isEmpty(content)) {
					showToast(KaguPicActivity.this,
							R.string.share_error_alert1, Toast.LENGTH_SHORT);
				} else {
					submitSearch(content);
				}
			}
		});
		content_edit = (EditText) findViewById(R.id.content_edit);
		// 控制edittext中输入字数
		InputFilter[] inputFilters = { new KaguInputFilter(Constant.SEARCH_EDIT_MAX_WORDS, this,
				getResources().getString(R.string.word_count_alert1)) };
		// Caps the search text at Constant.SEARCH_EDIT_MAX_WORDS; KaguInputFilter gets the alert
		// text to show when the cap is hit.
		content_edit.setFilters(inputFilters);

		picGifView.setImageBitmap(bitmap);
		// 由手指区域处理点击预览和左右滑动切换
		finger_area.setLongClickable(true);
		// The finger area, not the picture view, takes the gestures; onTouch turns them into a
		// preview or paging.
		finger_area.setOnTouchListener(this);
		// 修改水印
		change_word.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isEmpty(download_filepath)) {
					showToast(KaguPicActivity.this,
							R.string.change_word_alert1, Toast.LENGTH_SHORT);
				} else {
					showChangeWordDialog();
				}
			}
		});

		// 获取当前热词组
		ImageView recommendview = (ImageView) findViewById(R.id.recommendview);
		recommendview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Map<String, String> hotTagsMap;
				// Hot tags are stored by the hot-tag tasks under keys "0", "1", ... in a
				// per-channel preferences file.
				if (channel == Constant.PIC_CHANNEL) {
					hotTagsMap = DbUtils.querySharedPreferences(
							"pic_hot_tag", KaguPicActivity.this, null);
				} else {
					hotTagsMap = DbUtils.querySharedPreferences(
							"expression_hot_tag", KaguPicActivity.this, null);
				}
				// Entries are read by consecutive index, so a gap in the keys leaves a null entry
				// in hotTag.
				hotTag = new String[hotTagsMap.size()];
				for (int i = 0; i < hotTagsMap.size(); i++) {
					hotTag[i] = hotTagsMap.get(String.valueOf(i));
				}
				showHotTagDialog();
			}
		});
		cr = getContentResolver();
		
		// Removes pic_temp0.gif left in the app files directory, which is outside the five history
		// slots.
		File file = new File(
				"/data/data/org.dravoza.kgty/files/pic_temp0.gif");
		if (file.exists()) {
			file.delete();
		}

		// One receiver handles both the search result and the watermark-change result; onDestroy
		// unregisters it.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(
				"org.dravoza.kgty.action.action_pic_service");
		// Only senders holding Constant.BROADCAST_PERMISSION can deliver these actions.
		registerReceiver(myReceiver, filter, Constant.BROADCAST_PERMISSION, null);

		IntentFilter filter2 = new IntentFilter(
				"org.dravoza.kgty.action.action_pic_change_service");
		registerReceiver(myReceiver, filter2, Constant.BROADCAST_PERMISSION, null);

		// Each channel starts its own hot-tag download and uses its own file names and preference
		// keys for the five history slots.
		if (channel == Constant.PIC_CHANNEL) {
			expressionShow.setVisibility(View.GONE);// 不显示表情
			exp_bottom_buttons.setVisibility(View.GONE);
			GetPicHotTagTask myTask = new GetPicHotTagTask(this);
			myTask.execute(new String[] { "http://203.0.113.10/storage2/Tmp/app/config/TuYu.json" });
			histroy_path = new String[] {
					getFilesDir() + "/pic_temp1.gif",
					getFilesDir() + "/pic_temp2.gif",
					getFilesDir() + "/pic_temp3.gif",
					getFilesDir() + "/pic_temp4.gif",
					getFilesDir() + "/pic_temp5.gif" };
			history_http = new String[] { "pic_history1", "pic_history2",
					"pic_history3", "pic_history4", "pic_history5" };
			history_id = new String[] { "pic_id_history1", "pic_id_history2",
					"pic_id_history3", "pic_id_history4", "pic_id_history5" };
		} else {
			picShow.setVisibility(View.GONE);// 不显示图片
			pic_bottom_buttons.setVisibility(View.GONE);
			histroy_path = new String[] {
					getFilesDir() + "/exp_temp1.gif",
					getFilesDir() + "/exp_temp2.gif",
					getFilesDir() + "/exp_temp3.gif",
					getFilesDir() + "/exp_temp4.gif",
					getFilesDir() + "/exp_temp5.gif" };
			history_http = new String[] { "exp_history1", "exp_history2",
					"exp_history3", "exp_history4", "exp_history5" };
			history_id = new String[] { "exp_id_history1", "exp_id_history2",
					"exp_id_history3", "exp_id_history4", "exp_id_history5" };
			GetExpHotTagTask myTask = new GetExpHotTagTask(this);
			myTask.execute(new String[] { "http://203.0.113.10/storage2/Tmp/app/config/BiaoQing.json" });
		}
		// 刷新占位小图
		showHistoryPic();
	}

	/**
	 * 动态显示五个缓存的小图
	 * 
	 */
	private void showHistoryPic() {
		// Each child of history_garlley is a frame whose first child is the thumbnail ImageView;
		// child i shows slot i.
		for (int i = 0; i < history_garlley.getChildCount(); i++) {
			ImageView nowView = (ImageView) ((ViewGroup) history_garlley
					.getChildAt(i)).getChildAt(0);
			
			// SRC_ATOP with alpha 0xbb darkens the thumbnail to mark it as not selected.
			nowView.setColorFilter(0xbb000000,PorterDuff.Mode.SRC_ATOP);
			nowView.setBackgroundResource(R.color.shadow);
			if (nowView != null) {
				// Only slots that have a cached file are made visible and decoded; the others keep
				// their layout state.
				if (new File(histroy_path[i]).exists()) {
					((ViewGroup) history_garlley.getChildAt(i))
							.setVisibility(View.VISIBLE);
					BitmapFactory.Options otps = new BitmapFactory.Options();
					// inSampleSize 4 decodes a quarter of the width and height, one sixteenth of
					// the pixels, which is enough for a thumbnail.
					otps.inSampleSize = 4;
					bitmap = BitmapFactory.decodeFile(histroy_path[i], otps);
					nowView.setImageBitmap(bitmap);
				}
				// 点击切换图片
				nowView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A different picture is about to be shown, so saving is allowed again.
						isSave = false;
						ViewGroup parent = (ViewGroup) v.getParent();
						ImageView history = (ImageView) v;
						if (channel == Constant.PIC_CHANNEL) {
							parent.setBackgroundResource(R.drawable.pic_history_bian_clicked);
						} else {
							parent.setBackgroundResource(R.drawable.exp_history_bian_clicked);
							// Expressions are drawn centred and unscaled, matching how
							// FlushGifView shows a fresh expression result.
							picGifView.isZoomImage(false);
							picGifView.setScreen_width(picGifView.getWidth());
							picGifView.setScreen_height(picGifView.getHeight());
							picGifView.setCenterInParent(true);
						}
						// A fully transparent colour filter removes the dimming from the clicked
						// thumbnail.
						history.setColorFilter(0x000000,PorterDuff.Mode.SRC_ATOP);
						history.setBackgroundResource(0);
						int showHistroyPic = 0;
						// The loop both dims every other thumbnail and finds the clicked one's
						// slot, which becomes the shown slot and index_shadow.
						for (int i = 0; i < history_garlley.getChildCount(); i++) {
							ImageView nowView = (ImageView) ((ViewGroup) history_garlley
									.getChildAt(i)).getChildAt(0);
							
							if (nowView != v) {
								nowView.setColorFilter(0xbb000000,PorterDuff.Mode.SRC_ATOP);
								nowView.setBackgroundResource(R.color.shadow);
								if (channel == Constant.PIC_CHANNEL) {
									history_garlley.getChildAt(i)
											.setBackgroundResource(
													R.drawable.pic_history_bian_normal);
								} else {
									history_garlley.getChildAt(i)
											.setBackgroundResource(
													R.drawable.exp_history_bian_normal);
								}
							} else {
								showHistroyPic = i;
								index_shadow = i;
							}
						}

						// The clicked slot's cached file becomes the current file, so the send,
						// save and watermark buttons then act on it.
						download_filepath = histroy_path[showHistroyPic];
						showGifView(picGifView, download_filepath);
						// The map always holds five keys, so this is true for every slot; a slot
						// without stored data yields null and showChangeWordDialog then falls back
						// to fileUriList.
						if (historyPicInfos.size() > showHistroyPic) {
							nowKaguJsons = historyPicInfos.get(showHistroyPic);
						}

						Map<String, String> valuesParams = new HashMap<String, String>();
						String[] elements = new String[] { history_http[showHistroyPic] };
						// The remote URL and the id are restored from the keys that
						// saveHistroyTemplete wrote for this slot.
						valuesParams = DbUtils
								.querySharedPreferences("history_http",
										KaguPicActivity.this, elements);
						picHttpUrl = valuesParams
								.get(history_http[showHistroyPic]);
						valuesParams.clear();

						elements = new String[] { history_id[showHistroyPic] };
						valuesParams = DbUtils
								.querySharedPreferences("history_http",
										KaguPicActivity.this, elements);
						id = valuesParams.get(history_id[showHistroyPic]);
					}
				});
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Session reporting is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	/**
	 * 程序销毁时，要将位图回收
	 */
	protected void onDestroy() {
		// bitmap holds only the last image decoded here.
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (picGifView != null) {
			// Stops the animation thread so it does not outlive the activity.
			picGifView.stopThread();
		}
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Persists the ring position so the next init resumes writing after the same slot.
		isSave = false;
		Map<String, String> valuesParams = new HashMap<String, String>();
		if (channel == Constant.PIC_CHANNEL) {
			valuesParams.put("pic_position", String.valueOf(index));
		} else {
			valuesParams.put("exp_position", String.valueOf(index));
		}
		DbUtils.insertSharedPreferences("history_http", valuesParams, this);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back key does the same cleanup as the title-bar home button and consumes the event;
			// other keys go to the default handling.
			Constant.fileUriList.clear();
			download_filepath = "";
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * 显示下一页图片
	 */
	private void showNextPic() {
		// Moves one result forward and asks the server for that result index with the same query
		// text.
		showIndex++;

		isNext = true;
		// Past the end of the list the index is clamped to the last result and only a toast is
		// shown.
		if (showIndex < Constant.fileUriList.size()) {
			TextView tv = (TextView) waittingDialog
					.findViewById(R.id.search_text);
			tv.setText(getResources().getString(R.string.dailog_load));
			waittingDialog.show();
			String content = content_edit.getText().toString();
			if (channel == Constant.PIC_CHANNEL) {
				// Pictures use channel 101 and expressions channel 102. The query is encoded as
				// GBK and the device id is appended as uid.
				PicTask myTask = new PicTask(this, false, showIndex);
				try {
					myTask.execute(new String[] {
							"http://203.0.113.11/api",
							"channel=101&q=" + URLEncoder.encode(content, "gbk") + "&uid="
							+ clientid });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				ExpressionTask myTask = new ExpressionTask(this, false,
						showIndex);
				try {
					myTask.execute(new String[] {
							"http://203.0.113.11/api",
							"channel=102&q=" + URLEncoder.encode(content, "gbk") + "&uid="
							+ clientid });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			showIndex = Constant.fileUriList.size() - 1;
			showToast(this, R.string.pic_next_search_alert, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 显示上一页图片
	 */
	private void showPreviousPic() {
		// Mirror of showNextPic; isNext false makes the next saved result step the ring backwards.
		showIndex--;

		isNext = false;
		if (showIndex >= 0) {
			TextView tv = (TextView) waittingDialog
					.findViewById(R.id.search_text);
			tv.setText(getResources().getString(R.string.dailog_load));
			waittingDialog.show();
			String content = content_edit.getText().toString();
			if (channel == Constant.PIC_CHANNEL) {
				PicTask myTask = new PicTask(this, false, showIndex);
				try {
					myTask.execute(new String[] {
							"http://203.0.113.11/api",
							"channel=101&q=" + URLEncoder.encode(content, "gbk") + "&uid="
							+ clientid });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				ExpressionTask myTask = new ExpressionTask(this, false,
						showIndex);
				try {
					myTask.execute(new String[] {
							"http://203.0.113.11/api",
							"channel=102&q=" + URLEncoder.encode(content, "gbk") + "&uid="
							+ clientid });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Before the first result the index is clamped to 0 and only a toast is shown.
			showIndex = 0;
			showToast(this, R.string.pic_next_search_alert, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 将当前图片存入历史缓存，并记录其地址和id
	 */
	private void saveHistroyTemplete() {
		// Nothing is recorded while there are no search results.
		if (Constant.fileUriList.size() == 0) {

		} else {
			isSave = false;
			// Five-slot ring that follows the paging direction: forward from 4 gives (4 + 1) % 5 =
			// 0, and backward from 0 gives (-1 + 5) % 5 = 4.
			if (isNext) {
				index = (++index) % 5;
			} else {
				index = (--index + 5) % 5;
			}
			// The newly written slot becomes the highlighted thumbnail when FlushGifView redraws.
			index_shadow = index;
			// Copies the download into the slot's file, overwriting the oldest entry.
			FileUtils.copyFile(histroy_path[index], download_filepath);
			Map<String, String> valuesParams = new HashMap<String, String>();
			valuesParams.put(history_http[index], picHttpUrl);
			DbUtils.insertSharedPreferences("history_http", valuesParams, this);

			valuesParams.clear();
			// Needs showIndex to be valid in fileUriList; MyReceiver only calls this after
			// checking the size.
			id = Constant.fileUriList.get(showIndex).getId();
			valuesParams.put(history_id[index], id);
			DbUtils.insertSharedPreferences("history_http", valuesParams, this);
			// Only the picture channel persists metadata, as "id:wlim" strings under keys "0".."4"
			// in "pic_history".
			if (channel == Constant.PIC_CHANNEL) {
				historyPicInfos.put(index, nowKaguJsons);
				valuesParams.clear();
				// historyPicInfos always holds five keys, so this covers slots 0 to 4 and skips
				// those without data.
				for (int i = 0; i < historyPicInfos.size(); i++) {
					KaguJsons kj = historyPicInfos.get(i);
					if (kj != null) {
						String value = new StringBuilder(String.valueOf(kj
								.getId())).append(":").append(kj.getWlim())
								.toString();
						valuesParams.put(String.valueOf(i), value);
					}
				}
				DbUtils.insertSharedPreferences("pic_history", valuesParams,
						this);
			}
		}
	}

	/**
	 * 获取历史缓存图片信息
	 * 
	 * @return 图片历史信息列表
	 */
	private Map<Integer, KaguJsons> getHistroyPicList() {
		// Rebuilds the map from "id:wlim" strings, for example "12:8" gives id "12" and limit "8";
		// missing slots map to null.
		Map<Integer, KaguJsons> map = new HashMap<Integer, KaguJsons>(5);
		Map<String, String> values = DbUtils.querySharedPreferences(
				"pic_history", this, null);
		for (int i = 0; i < 5; i++) {
			String infoStr = values.get(String.valueOf(i));
			KaguJsons kj = null;
			if (!StringUtils.isEmpty(infoStr)) {
				kj = new KaguJsons();
				String[] arr = infoStr.split(":");
				kj.setId(arr[0]);
				kj.setWlim(arr[1]);
			}
			map.put(i, kj);
		}
		return map;
	}

	/**
	 * 显示更改水印框
	 */
	private void showChangeWordDialog() {
		// Watermark editing works on nowKaguJsons; its text limit bounds the input and its id is
		// sent as tid.
		changeWordDialog = new Dialog(this, R.style.myDialog);
		changeWordDialog.setContentView(R.layout.kagu_dialog_change_word);
		changeWordDialog.show();
		changeWordDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				// Cancelling clears Constant._httpflag, which the existing comment below ties to
				// stopping the download.
				Constant._httpflag = false;
			}
		});
		change_content = (EditText) changeWordDialog
				.findViewById(R.id.dialog_input);
		ImageView positive = (ImageView) changeWordDialog
				.findViewById(R.id.dialog_positive);
		// 控制输入字符最大长度
		if (nowKaguJsons == null) {
			// With no metadata yet (for example a thumbnail slot with no stored data) the current
			// search result is used.
			nowKaguJsons = Constant.fileUriList.get(showIndex);
		}
		// The limit comes from the picture's wlim, so "8" allows at most 8 characters.
		InputFilter[] inputFilters = { new KaguInputFilter(Integer
				.parseInt(nowKaguJsons.getWlim()), this, "不能超过"
				+ nowKaguJsons.getWlim() + "个字") };
		change_content.setFilters(inputFilters);
		positive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (StringUtils.isEmpty(change_content.getText().toString())) {
					showToast(KaguPicActivity.this, R.string.share_error_alert1,
							Toast.LENGTH_LONG);
				} else {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(change_content.getWindowToken(),
							0);
					// 确定不是取消：取消会停止下载（_httpflag），而图片在后台下载
					changeWordDialog.dismiss();
					TextView tv = (TextView) waittingDialog
							.findViewById(R.id.search_text);
					tv.setText(getResources().getString(
							R.string.change_word_watting_alert));
					waittingDialog.show();
					// Request uses mode=2 with the new text and the picture id; its result comes
					// back as the change broadcast.
					PicChangeTask myTask = new PicChangeTask(
							KaguPicActivity.this);
					try {
						myTask.execute(new String[] {
								"http://203.0.113.11/api",
								"channel=101&mode=2&q="
								+ URLEncoder.encode(change_content.getText()
										.toString(), "gbk") + "&tid="
								+ nowKaguJsons.getId() + "&uid="
								+ clientid });
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		changeWordDialog.show();
	}

	/**
	 * 显示热词对话框
	 */
	private void showHotTagDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.recommend).setItems(
				hotTag, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int index) {
						// Picking a tag fills the search box, moves the cursor to the end and
						// searches at once, so no submit tap is needed.
						content_edit.setText(hotTag[index]);
						content_edit.setSelection(content_edit.getText()
								.length());
						TextView tv = (TextView) waittingDialog
								.findViewById(R.id.search_text);
						tv.setText(getResources().getString(
								R.string.dailog_load));
						waittingDialog.show();
						submitSearch(hotTag[index]);
					}
				}).show();
	}

	/**
	 * 提交搜索任务
	 * 
	 * @param content
	 *            需要进行搜索的内容
	 */
	private void submitSearch(String content) {
		// Cleared so later code takes metadata from the new result instead of the previous
		// picture.
		nowKaguJsons = null;
		// Re-submitting the text already shown pages forward instead of restarting at result 0.
		if (content.equals(nowEditContent)) {
			showNextPic();
		} else {
			// Cancelling the wait dialog clears Constant._httpflag, the same flag the watermark
			// dialog uses.
			waittingDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					Constant._httpflag = false;
				}
			});
			TextView tv = (TextView) waittingDialog
					.findViewById(R.id.search_text);
			tv.setText(getResources().getString(R.string.dailog_load));
			waittingDialog.show();
			// Pauses any open preview animation; MyReceiver restarts it when the result arrives.
			if (prewView != null) {
				prewView.stopThread();
			}
			isNext = true;
			if (channel == Constant.PIC_CHANNEL) {
				// A new search starts at result 0 and moves forward, so the first result goes into
				// the next ring slot.
				PicTask myTask = new PicTask(this, true, 0);
				try {
					myTask.execute(new String[] {
							"http://203.0.113.11/api",
							"channel=101&q=" + URLEncoder.encode(content, "gbk") + "&uid="
							+ clientid });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				ExpressionTask myTask = new ExpressionTask(this, true, 0);
				try {
					myTask.execute(new String[] {
							"http://203.0.113.11/api",
							"channel=102&q=" + URLEncoder.encode(content, "gbk") + "&uid="
							+ clientid });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示动图，判断是不是GIF 如果不是，显示静态图片
	 * 
	 * @param gf
	 *            显示的gifview控件
	 * @param filePath
	 *            需显示的图片路径
	 */
	private void showGifView(GifView gf, String filePath) {
		// Any animation already running in the target view is stopped before new content is
		// loaded.
		if (gf != null) {
			gf.stopThread();
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the file cannot be opened the view keeps its old content.
		if (in != null) {
			// The type is taken from download_filepath, which is also what every caller in this
			// class passes as filePath.
			imageType = FileUtils.checkImageType(download_filepath);
			if (FileUtils.ImageType.GIF.ordinal() == imageType) {
				// GIFs animate through the view's own thread; JPG and PNG are decoded once into
				// bitmap. Other types show nothing, but the stream is still closed.
				gf.updateUI(in);
				gf.startThread();
			} else if (FileUtils.ImageType.JPG.ordinal() == imageType) {
				bitmap = BitmapFactory.decodeStream(in);
				gf.setImageBitmap(bitmap);
			} else if (FileUtils.ImageType.PNG.ordinal() == imageType) {
				bitmap = BitmapFactory.decodeStream(in);
				gf.setImageBitmap(bitmap);
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isInFilesDir(String path) {
		try {
			// Canonical paths resolve ".." and symlinks, and the trailing separator stops a
			// sibling such as "files2" from matching "files/".
			String base = getFilesDir().getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		int eventaction = event.getAction();
		// Raw screen x, so the distance does not depend on where inside the finger area the touch
		// started.
		int x = (int) event.getRawX();
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			touchX = x;
			break;
		case MotionEvent.ACTION_UP:
			preShowOrSearch(x);
			break;
		}
		// Returning true for ACTION_DOWN is what makes the ACTION_UP for the same gesture arrive
		// here.
		return true;
	}

	/**
	 * 预览或切换图片
	 * 
	 * @param x
	 */
	private void preShowOrSearch(int x) {
		// Movement below AndroidUtils.px2dip(this, 20) counts as a tap and opens a full-screen
		// preview of the current file.
		if (Math.abs(touchX - x) < AndroidUtils.px2dip(this, 20)) {
			if (StringUtils.isEmpty(download_filepath)) {

			} else {
				LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = factory.inflate(R.layout.kagu_collects_preview,
						null);
				prewView = (GifView) layout.findViewById(R.id.gallery_view);
				// The preview view is scaled to the whole screen from dm, unlike the main view.
				prewView.isZoomImage(true);
				prewView.setScreen_width(dm.widthPixels);
				prewView.setScreen_height(dm.heightPixels);
				prewView.setScreenZoomImage();
				showGifView(prewView, download_filepath);

				PreViewDialog prewDialog = new PreViewDialog(KaguPicActivity.this);
				prewDialog.show();
				prewDialog.addContentView(layout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				// Closing the preview stops its animation thread.
				prewDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						prewView.stopThread();
					}
				});
			}
		} else {
			if (StringUtils.isEmpty(download_filepath)) {
				showToast(KaguPicActivity.this, R.string.share_error_alert1,
						Toast.LENGTH_SHORT);
			} else {
				// 向右滑动看前一张
				if (x - touchX > 10) {
					showPreviousPic();
					// 向左滑动看后一张
				} else if (touchX - x > 10) {
					showNextPic();
				}
			}
		}
	}

	/**
	 * 刷新当前图片和缓存小图的Handler
	 * 
	 */
	private class FlushGifView extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Records the query behind the shown result so that submitting it again pages forward.
			nowEditContent = content_edit.getText().toString();
			String path = msg.getData().getString("path");
			// 如果是表情，不缩放图片，居中显示
			if (channel == Constant.EXPRESSION_CHANNEL) {
				picGifView.isZoomImage(false);
				picGifView.setScreen_width(picGifView.getWidth());
				picGifView.setScreen_height(picGifView.getHeight());
				picGifView.setCenterInParent(true);
			}
			picGifView.stopThread();
			showGifView(picGifView, path);

			// Redraws every cached thumbnail dimmed, since saveHistroyTemplete may have just
			// overwritten one of the slot files.
			for (int i = 0; i < history_garlley.getChildCount(); i++) {
				ImageView nowView = (ImageView) ((ViewGroup) history_garlley
						.getChildAt(i)).getChildAt(0);

				if (nowView != null) {
					if (new File(histroy_path[i]).exists()) {
						((ViewGroup) history_garlley.getChildAt(i))
								.setVisibility(View.VISIBLE);
						BitmapFactory.Options otps = new BitmapFactory.Options();
						otps.inSampleSize = 4;
						bitmap = BitmapFactory.decodeFile(histroy_path[i], otps);
						nowView.setImageBitmap(bitmap);
						nowView.setColorFilter(0xbb000000,
								PorterDuff.Mode.SRC_ATOP);
						nowView.setBackgroundResource(R.color.shadow);
					}
				}
			}

			// Then undims the thumbnail for index_shadow, the slot just written or clicked.
			ImageView nowView = (ImageView) ((ViewGroup) history_garlley
					.getChildAt(index_shadow)).getChildAt(0);
			nowView.setColorFilter(0x000000, PorterDuff.Mode.SRC_ATOP);
			nowView.setBackgroundResource(0);
		}
	}

	/**
	 * 接收返回结果类
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			// Cancelling also runs any cancel listener set on the wait dialog, which clears
			// Constant._httpflag.
			waittingDialog.cancel();
			if (prewView != null) {
				// Restarts a preview animation that submitSearch stopped.
				prewView.startThread();
			}

			String action = intent.getAction();
			picHttpUrl = intent.getStringExtra("picHttpUrl");
			download_filepath = intent.getStringExtra("download_filepath");
			// A path outside the app's files directory is dropped, so the "no resources" toast is
			// shown instead of the file.
			if (!StringUtils.isEmpty(download_filepath)
					&& !isInFilesDir(download_filepath)) {
				download_filepath = null;
			}
			// A search result is added to the history ring only when a file arrived and showIndex
			// is within the result list.
			if (action.equals("org.dravoza.kgty.action.action_pic_service")) {
				showIndex = intent.getIntExtra("showIndex", 0);
				if (!StringUtils.isEmpty(download_filepath)
						&& (Constant.fileUriList.size() > showIndex)) {
					nowKaguJsons = Constant.fileUriList.get(showIndex);
					// 保存到历史模板
					saveHistroyTemplete();
				}
			} else if (action.equals("org.dravoza.kgty.action.action_pic_change_service")) {
			}

			if (!StringUtils.isEmpty(download_filepath)) {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);

				// The handler is created on the thread running onReceive, so drawing happens on
				// that thread's looper after this callback returns.
				flushGifView = new FlushGifView();
				Message msg = flushGifView.obtainMessage();
				Bundle data = new Bundle();
				data.putString("path", download_filepath);
				msg.setData(data);
				msg.sendToTarget();
			} else {
				showToast(KaguPicActivity.this, R.string.no_resources,
						Toast.LENGTH_SHORT);
			}
		}
	}
}
