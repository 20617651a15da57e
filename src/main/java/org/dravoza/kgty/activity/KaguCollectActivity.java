/*
 * Shows a four-tab collection screen for text notes, pictures, expressions and audio clips, and
 * lets the user send, preview, play or delete the selected item. Notes are files read from a
 * directory; pictures, expressions and audio are media-store rows found through DbUtils queries on
 * their directories. onCreate builds the tabs and views, onResume reloads the notes, and
 * onTabChanged reloads whichever tab is shown. Shared fields nowSelectKey and position name the
 * current tab and the current item, and every click, delete and adapter highlight works from them.
 * The images list is shared by three tabs and holds only the URIs of the tab last loaded.
 */
package org.dravoza.kgty.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguMediaPlayService;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.views.GifView;

public class KaguCollectActivity extends TabActivity implements
		OnClickListener, OnItemClickListener, OnTabChangeListener {

	private TabHost mTabHost;
	private TabWidget tabWidget;
	// tab标签
	private static final String PART_KEY = "tab_part";
	/**
	 * Tab tags double as the values of nowSelectKey, so onTabChanged, onItemClick, delFile and
	 * ImageAdapter compare against these same strings.
	 */
	private static final String PIC_KEY = "tab_pic";
	private static final String EXPRESSION_KEY = "tab_expression";
	private static final String AUDIO_KEY = "tab_audio";
	/**
	 * MIME type set together with the URI on every picture and expression send intent.
	 */
	private static final String IMAGE_TYPE = "image/*";

	private AlertDialog collectDeleteDialog;// 删除对话框
	private TextView kindlyReminder;// 温馨提示文字
	private TextView collectcontent;// 删除是否
	private ImageView deleteOk;// 确定删除按钮
	private ImageView cancel;// 取消删除按钮
	private String nowSelectKey = PART_KEY;// 当前选择的key
	/**
	 * Index into the list of the current tab; every tab switch resets it to 0, and each adapter
	 * highlights the row whose index equals it.
	 */
	private int position; // 当前选择的跟items集合里同一索引的随笔标题
	private List<String> partArrayList; // 存放随笔标题的集合
	private List<String> audioArrayList; // 存放语音标题的集合
	private ViewGroup partControll;// 我的收藏随笔分享控制
	private ViewGroup picControll;// 我的收藏图片分享控制
	private ViewGroup audioControll;// 我的收藏音频分享控制
	private ViewGroup expressionControll;// 我的收藏表情分享控制
	private ImageView partSendCollecSms;// 发送随笔短信
	private ImageView partSendCollecWeibo;// 发送随笔微薄
	private ImageView partDeletCollec;// 随笔删除功能
	private ImageView picSendCollecSms;// 发送图片短信
	private ImageView picSendCollecWeibo;// 发送图片微薄
	private GridView picCollectView;// 图片收藏列表
	private ListView partCollecList;// 随笔收藏列表
	private ImageView picPreviewCollec;// 图片预览
	private ImageView picDeletCollec;// 图片删除功能
	private ImageView expSendCollecSms;// 发送表情短信
	private ImageView expSendCollecWeibo;// 发送表情微薄
	private GridView expressionCollectView;// 表情收藏列表
	private ImageView expPreviewCollec;// 表情预览
	private ImageView expDeletCollec;// 表情删除功能
	private PartAdapter partadapter; // 随笔收藏适配器
	private AudioAdapter audioadapter;// audio个适配器
	private ListView audiolist;
	private ImageAdapter imageAdapter;
	/**
	 * Holds picture, expression or audio URIs depending on the tab last loaded, because each tab
	 * switch replaces it.
	 */
	private List<Uri> images; // image集合
	private ContentResolver cr;
	private ImageView auidoSendCollecSms;
	private ImageView audioSendCollecWeibo;
	private ImageView audioDeletCollec;
	/**
	 * Last bitmap decoded for a preview; onDestroy recycles it.
	 */
	private Bitmap bitmap;
	private int screen_width;// 屏幕宽度
	private int screen_height;// 屏幕高度
	/**
	 * Action passed to the play service as the "action" extra and used as the filter of the
	 * receiver registered in onResume, so both sides share one string.
	 */
	private String action = "MediaPlay";// 播放音频action
	/**
	 * Index of the audio item last started, or -1 when none; a tap on this same index is ignored
	 * until the receiver resets it.
	 */
	private int clickItem = -1;
	private GifView previewView; // 预览图
	/**
	 * True when the caller asked for an attachment; item taps then return a result instead of
	 * offering share and delete controls.
	 */
	private boolean isSelectAcc; // 判断该页面是否是按选取附件进入的
	private TextView title_bar_text_view;
	/**
	 * audiourl and filepath are filled in step with audioArrayList in inintAudioList, so one index
	 * selects the same clip in all three lists.
	 */
	private List<String> audiourl;
	private List<String> filepath;
	private String audioHttpUrl = "";
	protected static final int NOTIFACTION_ID = 99;
	// 缓存广播循环
	private List<BroadcastReceiver> receiverCollection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the window feature must be requested before setContentView, init must add
		// the tabs and read the screen width before initTabHostView, and getIntentInfo needs the
		// control groups found in init. The listener is attached after tab 0 is already current,
		// so onTabChanged does not run for the first tab; onResume loads the note list instead.
		super.onCreate(savedInstanceState);
		// 将此activity添加进收藏collecion队列中
		CollectionActivity.getInstance().addActivity(this);

		// 实例化缓存广播接收者列表
		receiverCollection = new ArrayList<BroadcastReceiver>();

		// Android only accepts window feature requests before content is set, so this line must
		// stay above setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.kagu_mycollecttion_activity);
		init();
		initTabHostView();
		// 默认当前选中第一个
		getIntentInfo();
		mTabHost.setCurrentTab(0);
		// 设置tab监听事件
		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Each branch repaints all four tab indicators, giving the chosen tab its clicked drawable
		// and the rest their normal one. Child indices 0 to 3 are notes, pictures, expressions and
		// audio, matching the addTab order in init.
		nowSelectKey = tabId;
		// 停止多媒体播放的服务
		stopService(new Intent(this, KaguMediaPlayService.class));
		if (tabId.equals(PIC_KEY)) {
			View tabView = tabWidget.getChildAt(1);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpic_clicked));
			tabView = tabWidget.getChildAt(0);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpart_nomal));
			tabView = tabWidget.getChildAt(2);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectexp_nomal));
			tabView = tabWidget.getChildAt(3);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectaudio_nomal));
			// Resetting to 0 keeps position inside the freshly loaded list, so the first item is
			// highlighted and becomes the target of the action buttons.
			position = 0;
			cr = getContentResolver();
			// 创建目录
			File dirname = new File(Constant.KGTY_PICS_DIR);
			// mkdir creates only the last directory level and does nothing when the path already
			// exists as a directory.
			if (!dirname.isDirectory()) {
				dirname.mkdir();
			}
			images = DbUtils.queryExternalContentUri(Constant.KGTY_PICS_DIR, cr);
			imageAdapter = new ImageAdapter(this);
			picCollectView.setAdapter(imageAdapter);
			picCollectView.setOnItemClickListener(this);
			// Buttons become clickable only when there is an item, so the send, preview and delete
			// handlers never receive a tap on an empty list. This works only because init attached
			// the listeners first, since setOnClickListener makes a view clickable again.
			picSendCollecSms.setClickable(!images.isEmpty());
			picSendCollecWeibo.setClickable(!images.isEmpty());
			picPreviewCollec.setClickable(!images.isEmpty());
			picDeletCollec.setClickable(!images.isEmpty());
		} else if (tabId.equals(EXPRESSION_KEY)) {
			// 停止多媒体播放的服务
			stopService(new Intent(this, KaguMediaPlayService.class));

			View tabView = tabWidget.getChildAt(2);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectexp_clicked));
			tabView = tabWidget.getChildAt(0);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpart_nomal));
			tabView = tabWidget.getChildAt(1);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpic_nomal));
			tabView = tabWidget.getChildAt(3);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectaudio_nomal));
			position = 0;
			cr = getContentResolver();
			// 创建目录
			File dirname = new File(Constant.KGTY_PICS_DIR);
			if (!dirname.isDirectory()) {
				dirname.mkdir();
			}
			images = DbUtils.queryExternalContentUri(
					Constant.KAGU_EXPRESSIONS_DIR, cr);
			imageAdapter = new ImageAdapter(this);
			expressionCollectView.setAdapter(imageAdapter);
			expressionCollectView.setOnItemClickListener(this);
			expSendCollecSms.setClickable(!images.isEmpty());
			expSendCollecWeibo.setClickable(!images.isEmpty());
			expPreviewCollec.setClickable(!images.isEmpty());
			expDeletCollec.setClickable(!images.isEmpty());
		} else if (tabId.equals(PART_KEY)) {
			// 停止多媒体播放的服务
			stopService(new Intent(this, KaguMediaPlayService.class));
			View tabView = tabWidget.getChildAt(0);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpart_clicked));
			tabView = tabWidget.getChildAt(1);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpic_nomal));
			tabView = tabWidget.getChildAt(2);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectexp_nomal));
			tabView = tabWidget.getChildAt(3);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectaudio_nomal));
			position = 0;
			// Notes are reloaded from disk on every switch, so files added or removed elsewhere
			// show up here.
			partArrayList = initPartCollects();
			partadapter = new PartAdapter();
			partCollecList.setAdapter(partadapter);

			partSendCollecSms.setClickable(!partArrayList.isEmpty());
			partSendCollecWeibo.setClickable(!partArrayList.isEmpty());
			partDeletCollec.setClickable(!partArrayList.isEmpty());
		} else if (tabId.equals(AUDIO_KEY)) {
			View tabView = tabWidget.getChildAt(3);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectaudio_clicked));
			tabView = tabWidget.getChildAt(1);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpic_nomal));
			tabView = tabWidget.getChildAt(2);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectexp_nomal));
			tabView = tabWidget.getChildAt(0);
			tabView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tabView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kagu_mycollectpart_nomal));
			position = 0;
			cr = getContentResolver();
			// From here on images holds audio URIs, and inintAudioList turns them into titles
			// while also filling filepath and audiourl.
			images = DbUtils.queryExternalAudioContentUri(
					Constant.KAGU_AUDIO_DIR, cr);
			audioArrayList = inintAudioList(images);
			audioadapter = new AudioAdapter();
			audiolist.setAdapter(audioadapter);
			audiolist.setOnItemClickListener(this);
			auidoSendCollecSms.setClickable(!audioArrayList.isEmpty());
			audioSendCollecWeibo.setClickable(!audioArrayList.isEmpty());
			audioDeletCollec.setClickable(!audioArrayList.isEmpty());
		}
	}

	private void getIntentInfo() {
		// With the extra missing the default false applies and every control row stays visible.
		isSelectAcc = getIntent().getBooleanExtra("isSelectAcc", false);
		if (isSelectAcc) {
			partControll.setVisibility(View.INVISIBLE);
			picControll.setVisibility(View.INVISIBLE);
			expressionControll.setVisibility(View.INVISIBLE);
			audioControll.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		// The custom title layout is installed after setContentView, because FEATURE_CUSTOM_TITLE
		// was requested in onCreate.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tage_title_bar);
		title_bar_text_view = (TextView) getWindow().findViewById(
				R.id.title_text_view);
		title_bar_text_view.setText("收藏");
		ImageView backHomeBtn = (ImageView) getWindow().findViewById(
				R.id.title_home_button);
		backHomeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KaguCollectActivity.this.finish();
			}
		});
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width decides the tab height in initTabHostView, and both sizes are handed to
		// GifView in setPreView.
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;

		mTabHost = getTabHost();
		// Indicators are empty strings, so each tab's look comes only from the background
		// drawables set later.
		mTabHost.addTab(mTabHost.newTabSpec(PART_KEY).setIndicator("")
				.setContent(R.id.partLayout));
		mTabHost.addTab(mTabHost.newTabSpec(PIC_KEY).setIndicator("")
				.setContent(R.id.picLayout));
		mTabHost.addTab(mTabHost.newTabSpec(EXPRESSION_KEY)
				.setIndicator("").setContent(R.id.expressionLayout));
		mTabHost.addTab(mTabHost.newTabSpec(AUDIO_KEY)
				.setIndicator("").setContent(R.id.audioLayout));
		// 默认当前选中第一个
		mTabHost.setCurrentTab(0);

		partControll = (ViewGroup) findViewById(R.id.partControllLayout);
		picControll = (ViewGroup) findViewById(R.id.picControllLayout);
		expressionControll = (ViewGroup) findViewById(R.id.expressionControllLayout);
		audioControll = (ViewGroup) findViewById(R.id.audioControllLayout);
		// 随笔短信发送初始化
		partSendCollecSms = (ImageView) findViewById(R.id.partSendCollecSms);
		// 随笔微薄发送初始化
		partSendCollecWeibo = (ImageView) findViewById(R.id.partSendCollecWeibo);
		// 随笔删除初始化
		partDeletCollec = (ImageView) findViewById(R.id.partDeletCollec);
		// 图片短信初始化
		picSendCollecSms = (ImageView) findViewById(R.id.picSendCollecSms);
		// 图片微薄初始化
		picSendCollecWeibo = (ImageView) findViewById(R.id.picSendCollecWeibo);
		// 图片预览初始化
		picPreviewCollec = (ImageView) findViewById(R.id.picPreviewCollec);
		// 图片删除初始化
		picDeletCollec = (ImageView) findViewById(R.id.picDeletCollec);
		// 表情短信初始化
		expSendCollecSms = (ImageView) findViewById(R.id.expSendCollecSms);
		// 表情微薄初始化
		expSendCollecWeibo = (ImageView) findViewById(R.id.expSendCollecWeibo);
		// 表情预览初始化
		expPreviewCollec = (ImageView) findViewById(R.id.expPreviewCollec);
		// 表情删除初始化
		expDeletCollec = (ImageView) findViewById(R.id.expDeletCollec);
		partCollecList = (ListView) findViewById(R.id.partCollecList);
		// A null divider removes the separator line, leaving the row backgrounds set in
		// PartAdapter to mark the rows.
		partCollecList.setDivider(null);

		expressionCollectView = (GridView) findViewById(R.id.expressionCollectView);
		picCollectView = (GridView) findViewById(R.id.picCollectView);
		partArrayList = new ArrayList<String>();
		// 音频发送短信初始化
		auidoSendCollecSms = (ImageView) findViewById(R.id.audioSendCollecSms);
		// The audio SMS button is hidden, but it still gets a listener below and still has its
		// clickable state changed by the other methods.
		auidoSendCollecSms.setVisibility(View.GONE);
		// 音频发送微薄初始化
		audioSendCollecWeibo = (ImageView) findViewById(R.id.audioSendCollecWeibo);
		// 音频删除初始化
		audioDeletCollec = (ImageView) findViewById(R.id.audionDeletCollec);
		audiolist = (ListView) findViewById(R.id.audiolist);

		partSendCollecSms.setOnClickListener(this);
		partSendCollecWeibo.setOnClickListener(this);
		partDeletCollec.setOnClickListener(this);
		picSendCollecSms.setOnClickListener(this);
		picSendCollecWeibo.setOnClickListener(this);
		picPreviewCollec.setOnClickListener(this);
		picDeletCollec.setOnClickListener(this);
		expSendCollecSms.setOnClickListener(this);
		expSendCollecWeibo.setOnClickListener(this);
		expPreviewCollec.setOnClickListener(this);
		expDeletCollec.setOnClickListener(this);
		// Only the note list gets its item listener here; the picture grid, expression grid and
		// audio list get theirs in onTabChanged when those tabs are first loaded.
		partCollecList.setOnItemClickListener(this);
		auidoSendCollecSms.setOnClickListener(this);
		audioSendCollecWeibo.setOnClickListener(this);
		audioDeletCollec.setOnClickListener(this);
	}

	/**
	 * 初始化tab布局设置
	 * 
	 */
	private void initTabHostView() {
		tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View tabView = tabWidget.getChildAt(i);
			// 屏幕宽度为480则设置高度为70，否则为50
			if (screen_width == 480) {
				tabView.getLayoutParams().height = 70;
			} else {
				tabView.getLayoutParams().height = 50;
			}
			if (i == 0) {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.kagu_mycollectpart_clicked));
				tabView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			} else if (i == 1) {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.kagu_mycollectpic_nomal));
				tabView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			} else if (i == 2) {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.kagu_mycollectexp_nomal));
				tabView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			} else {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.kagu_mycollectaudio_nomal));
				tabView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		// Reflection swaps the TabWidget strip drawables for R.drawable.no. SDK levels up to 7
		// name the private fields mBottomLeftStrip and mBottomRightStrip, and later levels name
		// them mLeftStrip and mRightStrip. Build.VERSION.SDK is a string, so it is parsed first.
		// Any failure, such as a missing field or a bad number, is caught and printed, and the
		// default strips stay.
		try {
			Integer version = Integer.valueOf(android.os.Build.VERSION.SDK);
			if (version.intValue() <= 7) {
				Field mBottomLeftStrip = tabWidget.getClass()
						.getDeclaredField("mBottomLeftStrip");
				Field mBottomRightStrip = tabWidget.getClass()
						.getDeclaredField("mBottomRightStrip");
				// The fields are private, so setAccessible(true) is needed before Field.set will
				// write them.
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget, this.getResources()
						.getDrawable(R.drawable.no));
				mBottomRightStrip.set(tabWidget, this.getResources()
						.getDrawable(R.drawable.no));
			} else {
				Field mBottomLeftStrip = tabWidget.getClass()
						.getDeclaredField("mLeftStrip");
				Field mBottomRightStrip = tabWidget.getClass()
						.getDeclaredField("mRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget, this.getResources()
						.getDrawable(R.drawable.no));
				mBottomRightStrip.set(tabWidget, this.getResources()
						.getDrawable(R.drawable.no));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始初始化audio列表
	 * 
	 * @param images
	 * @return
	 */
	private List<String> inintAudioList(List<Uri> images) {
		// Each URI is queried on its own, and TITLE, DATA and COMPOSER are read from its first
		// row. The three lists grow together, one entry for each URI whose query returns a row.
		// The COMPOSER value is kept in audiourl and later appended to the audio share text.
		List<String> list = new ArrayList<String>();
		audiourl = new ArrayList<String>();
		filepath = new ArrayList<String>();
		// An empty input returns an empty title list, and both parallel lists are still reset to
		// empty.
		if (!images.isEmpty()) {
			for (int i = 0; i < images.size(); i++) {
				Cursor cursor = cr.query(images.get(i), null, null, null, null);
				if ((cursor != null) && (cursor.getCount() > 0)
						&& cursor.moveToFirst()) {
					String diaplayName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String filepathname = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					filepath.add(filepathname);
					String audioHttpUrl = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
					audiourl.add(audioHttpUrl);
					list.add(diaplayName);
				}
				cursor.close();
			}
			return list;
		} else {
			return list;
		}
	}

	private List<String> inintAudioUrl(List<Uri> images) {
		// Rebuilds only audiourl by querying every URI again; the audio share handler calls it to
		// read the COMPOSER value at position.
		audiourl = new ArrayList<String>();
		if (!images.isEmpty()) {
			for (int i = 0; i < images.size(); i++) {
				Cursor cursor = cr.query(images.get(i), null, null, null, null);
				if ((cursor != null) && (cursor.getCount() > 0)
						&& cursor.moveToFirst()) {
					String audioHttpUrl = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
					audiourl.add(audioHttpUrl);
				}
				cursor.close();
			}

		}
		return audiourl;
	}

	@Override
	protected void onDestroy() {
		// The preview bitmap is recycled and the receivers are unregistered before
		// super.onDestroy. Null entries in the list are skipped.
		if (bitmap != null) {
			bitmap.recycle();
		}
		for (int i = 0; i < receiverCollection.size(); i++) {
			if (receiverCollection.get(i) != null) {
				unregisterReceiver(receiverCollection.get(i));
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止多媒体播放的服务
		stopService(new Intent(this, KaguMediaPlayService.class));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// 注册你的广播
		registerReceiver(action, new MediaPlayBroadReciver());
		// Reloading here also fills the first tab on launch, since onTabChanged did not fire for
		// it.
		partArrayList = initPartCollects();
		partadapter = new PartAdapter();
		partCollecList.setAdapter(partadapter);

		partSendCollecSms.setClickable(!partArrayList.isEmpty());
		partSendCollecWeibo.setClickable(!partArrayList.isEmpty());
		partDeletCollec.setClickable(!partArrayList.isEmpty());
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Each case acts on the item at position in the list of the current tab, so position must
		// already be valid for that list.
		int id = v.getId();
		switch (id) {
		// 点击随笔短信发送图标
		case R.id.partSendCollecSms:
			// The note path at position is read as text and passed to the message screen under
			// "smsTxt".
			String content = FileUtils.readFile(partArrayList.get(position));
			Intent intent = new Intent(KaguCollectActivity.this,
					KaguMessageActivity.class);
			intent.putExtra("smsTxt", content);
			startActivity(intent);
			break;
		// 点击随笔微薄
		case R.id.partSendCollecWeibo:
			String content1 = FileUtils.readFile(partArrayList.get(position));
			Intent intent1 = new Intent(KaguCollectActivity.this,
					KaguMiniBlogActivity.class);
			// The note share to the blog screen carries the text under the same "smsTxt" key as
			// the SMS path, with a text MIME type.
			intent1.setType("txt/*");
			intent1.putExtra("smsTxt", content1);
			startActivity(intent1);
			break;
		// 点击随笔删除图标
		case R.id.partDeletCollec:
			delFile();
			break;
		// 图片个人短信
		case R.id.picSendCollecSms:
			Intent intent3 = new Intent(KaguCollectActivity.this,
					KaguMessageActivity.class);
			// Picture sends pass the media URI with the image MIME type and a "channel" extra
			// naming the picture channel; the expression cases differ only in the channel
			// constant.
			Uri uri = images.get(position);
			intent3
					.putExtra("channel", String
							.valueOf(Constant.PIC_CHANNEL));
			intent3.setDataAndType(uri, IMAGE_TYPE);
			startActivity(intent3);
			break;
			// 表情个人短信
		case R.id.expSendCollecSms:
			Intent intent6 = new Intent(KaguCollectActivity.this,
					KaguMessageActivity.class);
			Uri uri1 = images.get(position);
			intent6.putExtra("channel", String
					.valueOf(Constant.EXPRESSION_CHANNEL));
			intent6.setDataAndType(uri1, IMAGE_TYPE);
			startActivity(intent6);
			break;
			// 图片个人微薄
		case R.id.picSendCollecWeibo:
			Intent intent4 = new Intent(KaguCollectActivity.this,
					KaguMiniBlogActivity.class);
			Uri uri1_t = images.get(position);
			intent4.setDataAndType(uri1_t, IMAGE_TYPE);
			intent4.putExtra("channel", String
					.valueOf(Constant.PIC_CHANNEL));
			startActivity(intent4);
			break;
		// 点击图片删除图标
		case R.id.picDeletCollec:
			delFile();
			break;
		// 点击图片预览图标
		case R.id.picPreviewCollec:
			setPreView();
			break;
		// 点击表情预览
		case R.id.expPreviewCollec:
			setPreView();
			break;
		// 点击表情删除
		case R.id.expDeletCollec:
			delFile();
			break;
		// 点击表情微薄
		case R.id.expSendCollecWeibo:
			Intent intent7 = new Intent(KaguCollectActivity.this,
					KaguMiniBlogActivity.class);
			Uri uri1_t1 = images.get(position);
			intent7.putExtra("channel", String
					.valueOf(Constant.EXPRESSION_CHANNEL));
			intent7.setDataAndType(uri1_t1, IMAGE_TYPE);
			startActivity(intent7);
			break;
		// 点击audio短信发送图标
		case R.id.audioSendCollecSms:
			Intent intent9 = new Intent(KaguCollectActivity.this,
					KaguMessageActivity.class);
			Uri audiouri = images.get(position);
			intent9.putExtra("channel", String
					.valueOf(Constant.AUDIO_CHANNEL));
			intent9.setDataAndType(audiouri, "audio/" + "*");
			startActivity(intent9);
			break;
		// 点击audio微薄
		case R.id.audioSendCollecWeibo:
			Intent it = new Intent(KaguCollectActivity.this,
					KaguMiniBlogActivity.class);
			// The audio blog share passes the file path parsed as a Uri instead of the media-store
			// URI.
			String filename = filepath.get(position);
			String url = filename;
			Uri audiouriweibo = Uri.parse(url);
			it.setDataAndType(audiouriweibo, "audio" + "/*");
			audioHttpUrl = inintAudioUrl(images).get(position);
			// The share text is the fixed prefix, the title, a dash and the COMPOSER value; a
			// title "song" with value "v" gives the prefix followed by "-song-v".
			it.putExtra("smsTxt", "咔咕铃语-" + audioArrayList.get(position) + "-"
					+ audioHttpUrl);
			startActivity(it);
			break;
		// 点击音频删除
		case R.id.audionDeletCollec:
			delFile();
			break;
		default:
			break;
		}
	}

	// 遍历到第哪个图片，则把这个图片的大图绑定到当前预览界面Gallery里面。
	void setPreView() {

		// The DATA column gives the file path of the current image. If no row comes back,
		// file_path stays empty and the non-GIF branch is taken.
		String file_path = "";
		Cursor cursor = cr.query(images.get(position), null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			file_path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.kagu_collects_preview, null);
		previewView = null;
		previewView = (GifView) layout.findViewById(R.id.gallery_view);
		previewView.setCenterInParent(true);
		previewView.setScreen_width(screen_width);
		previewView.setScreen_height(screen_height);
		previewView.setScreenZoomImage();
		previewView.isZoomImage(true);
		try {
			// GIF files are streamed into GifView so it can animate them; anything else is decoded
			// as a still bitmap.
			if (file_path.endsWith("gif")) {
				previewView.updateUI(cr.openInputStream(images.get(position)));
			} else {
				// 设置图片采样率,对放大图片的时候避免OOM
				BitmapFactory.Options otps = new BitmapFactory.Options();
				// A sample size of 4 keeps every fourth pixel in each direction, so a 2048x1536
				// image decodes to 512x384, one sixteenth of the memory.
				otps.inSampleSize = 4;
				bitmap = BitmapFactory.decodeFile(file_path, otps);
				previewView.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is shown before addContentView, so the preview layout is added to a window
		// that already exists.
		imageDialog = new preViewDialog(this);
		imageDialog.show();
		imageDialog.addContentView(layout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The GifView thread runs while the dialog is open, and the cancel listener stops it.
		// Because preViewDialog cancels on any touch, one tap closes the preview and stops the
		// thread.
		previewView.startThread();
		imageDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {

				previewView.stopThread();
			}
		});

	}

	private preViewDialog imageDialog;

	/**
	 * AlertDialog subclass that calls cancel() on every touch event, which fires the cancel
	 * listener set in setPreView.
	 */
	public class preViewDialog extends AlertDialog {

		public preViewDialog(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			cancel();
			return super.onTouchEvent(event);
		}

	}

	/**
	 * 弹出删除确认对话框，确认后删除当前选中的收藏
	 */

	private void delFile() {
		// show() comes first because setContentView then replaces the dialog body with the confirm
		// layout, and findViewById on the dialog finds views only after that layout is set.
		collectDeleteDialog = new AlertDialog.Builder(this).show();
		collectDeleteDialog.setContentView(R.layout.kagu_dialog_confirm);
		kindlyReminder = (TextView) collectDeleteDialog
				.findViewById(R.id.dialog_title);
		kindlyReminder.setText(R.string.pointout);
		collectcontent = (TextView) collectDeleteDialog
				.findViewById(R.id.dialog_content);
		collectcontent.setText(R.string.isdeletcollces);
		collectcontent.setTextSize(15);
		deleteOk = (ImageView) collectDeleteDialog
				.findViewById(R.id.dialog_positive);
		deleteOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// On confirm, the branch that runs is chosen by the tab that is current at the
				// moment of the tap.
				if (nowSelectKey.equals(PIC_KEY)) {
					// Pictures are deleted through the content resolver, position steps back one
					// unless it is 0, and the list is requeried. For example, deleting index 2 of
					// 3 leaves position 1 in a list of 2. A new adapter is set so the grid redraws
					// from the new list.
					cr.delete(images.get(position), null, null);
					if (position > 0) {
						position--;
					}
					images = DbUtils.queryExternalContentUri(
							Constant.KGTY_PICS_DIR, cr);
					imageAdapter = new ImageAdapter(
							KaguCollectActivity.this);
					picCollectView.setAdapter(imageAdapter);
					picCollectView.setSelection(position);
					if (images.isEmpty()) {
						picSendCollecSms.setClickable(false);
						picSendCollecWeibo.setClickable(false);
						picPreviewCollec.setClickable(false);
						picDeletCollec.setClickable(false);
					}
				} else if (nowSelectKey.equals(EXPRESSION_KEY)) {
					cr.delete(images.get(position), null, null);
					if (position > 0) {
						position--;
					}
					images = DbUtils.queryExternalContentUri(
							Constant.KAGU_EXPRESSIONS_DIR, cr);
					imageAdapter = new ImageAdapter(
							KaguCollectActivity.this);
					expressionCollectView.setAdapter(imageAdapter);
					expressionCollectView.setSelection(position);
					if (images.isEmpty()) {
						expSendCollecSms.setClickable(false);
						expSendCollecWeibo.setClickable(false);
						expPreviewCollec.setClickable(false);
						expDeletCollec.setClickable(false);
					}
				} else if (nowSelectKey.equals(AUDIO_KEY)) {
					// 点击删除停掉当前音频播放
					stopService(new Intent(KaguCollectActivity.this,
							KaguMediaPlayService.class));
					// 把选中删除的当前position偿还给clicltem点击时position的初始位置，以便于在不点击的时候不在进上一条
					if (audioArrayList.size() > 0) {
						// The file, its path, its media row, its URI and its title are removed at
						// the same index, which keeps filepath, images and audioArrayList aligned.
						// audiourl is not trimmed here; the share action rebuilds it from images.
						FileUtils.deleteFile(filepath.get(position));
						filepath.remove(position);
						cr.delete(images.get(position), null, null);
						images.remove(position);
						audioArrayList.remove(position);
						if (position != 0) {
							position--;
						}
						// Resetting clickItem lets a tap on whichever clip now sits at the old
						// index start playback instead of being ignored.
						clickItem = -1;
						audioadapter.notifyDataSetChanged();
					}
					if (audioArrayList.isEmpty()) {
						auidoSendCollecSms.setClickable(false);
						audioSendCollecWeibo.setClickable(false);
						audioDeletCollec.setClickable(false);
					}
				} else if (nowSelectKey.equals(PART_KEY)) {
					if (partArrayList.size() > 0) {
						// A note is just a file path, so deleting the file and removing its entry
						// is enough; notifyDataSetChanged then redraws the list with the new
						// highlight.
						FileUtils.deleteFile(partArrayList.get(position));
						partArrayList.remove(position);
						if (position != 0) {
							position--;
						}
						partadapter.notifyDataSetChanged();
					}
					// Once the list is empty the buttons stop taking taps, so no handler indexes
					// an empty list.
					if (partArrayList.isEmpty()) {
						partSendCollecSms.setClickable(false);
						partSendCollecWeibo.setClickable(false);
						partDeletCollec.setClickable(false);
					}
				}
				collectDeleteDialog.dismiss();
			}
		});
		cancel = (ImageView) collectDeleteDialog
				.findViewById(R.id.dialog_negative);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				collectDeleteDialog.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// 统计选择的position，即选择的第几个item
		position = pos;
		Intent it = new Intent();
		if (nowSelectKey.equals(PIC_KEY) || nowSelectKey.equals(EXPRESSION_KEY)) {
			imageAdapter.notifyDataSetChanged();
			if (isSelectAcc) {
				// In attachment mode the image's DATA path is returned as the result data with the
				// image MIME type, which is a file path parsed as a Uri rather than the
				// media-store URI.
				String[] projections = { MediaStore.Images.Media.DATA };
				String filePath = "";
				Cursor cursor = getContentResolver().query(images.get(pos),
						projections, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(0);
					}
					cursor.close();
				}
				Uri uri = Uri.parse(filePath);
				it.setDataAndType(uri, "image/*");
			}
		} else if (nowSelectKey.equals(PART_KEY)) {
			partadapter.notifyDataSetChanged();
			if (isSelectAcc) {
				// In attachment mode a note is returned as its full text under "smsContent".
				it.putExtra("smsContent", FileUtils.readFile(partArrayList
						.get(pos)));
			}
		} else if (nowSelectKey.equals(AUDIO_KEY)) {
			audioadapter.notifyDataSetChanged();
			if (isSelectAcc) {
				Toast.makeText(this, "暂时不支持铃语彩信", Toast.LENGTH_SHORT).show();
			}
			// A second tap on the clip that is already started does nothing until the
			// play-finished broadcast resets clickItem to -1.
			if (clickItem == pos) {
				return;
			}
			// 点击一定启动服务之前首先要停掉服务否则就不能再次启动服务
			stopService(new Intent(KaguCollectActivity.this,
					KaguMediaPlayService.class));

			String filename = filepath.get(pos);
			String url = filename;

			// 开始现在点击的播放
			Intent i = new Intent();
			i.setClass(KaguCollectActivity.this,
					KaguMediaPlayService.class);
			// The service gets the file path and the broadcast action; the receiver registered in
			// onResume listens for that same action.
			i.putExtra("url", url);
			i.putExtra("action", action);
			startService(i);
			clickItem = pos;
			position = pos;

		}
		// 关闭activity
		if (isSelectAcc && (!nowSelectKey.equals(AUDIO_KEY))) {
			setResult(Activity.RESULT_OK, it);
			finish();
		}
	}

	/**
	 * 初始化文件夹的列表
	 * 
	 * @return
	 */
	private List<String> initPartCollects() {
		// listFiles returns null when the directory is missing or is not a directory, and that
		// case yields an empty list.
		File dir = new File(Constant.KAGU_PARTS_DIR);
		File[] files = dir.listFiles();
		List<String> list = new ArrayList<String>();
		if (files != null) {
			// Files are sorted by path and added in reverse, so for a, b and c the list becomes c,
			// b, a.
			Arrays.sort(files);
			// 遍历文件，从新到老排序
			for (int i = files.length - 1; i >= 0; --i) {
				list.add(files[i].getPath());
			}
			return list;
		}
		return list;
	}

	/**
	 * 音频播放的广播接收器
	 * 
	 */
	class MediaPlayBroadReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action1 = intent.getAction();
			// Only the shared action resets clickItem, which lets the same clip be started again
			// after it ends.
			if (action.equals(action1)) {
				clickItem = -1;
			}
		}
	}

	/**
	 * 注册请求广播接收者
	 * 
	 * @param action_name
	 *            请求广播Action
	 * @param br
	 *            请求广播接收者
	 */
	public void registerReceiver(String action_name, BroadcastReceiver br) {
		// Builds a one-action filter, registers the receiver through the platform overload, and
		// records it so onDestroy can unregister it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action_name);
		registerReceiver(br, filter);
		receiverCollection.add(br);
	}

	// 监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys get their default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 随笔适配器
	 * 
	 * 
	 */
	public class PartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads partArrayList directly, so any replacement of that field needs a new adapter
			// or a notify before the list is redrawn.
			return partArrayList.size();
		}

		@Override
		public Object getItem(int pos) {
			return partArrayList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Recycled views keep old colours, so both the highlighted and the plain branches
			// below set the background and the text colour.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.kagu_listview_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.item_1);
			// Each bind reads the full file from disk and shows its whole content as the row text.
			tv.setText(FileUtils.readFile(partArrayList.get(pos)));
			tv.setTextSize(15);
			tv.setLineSpacing(1.5f, 1.0f);
			// 点击文章时选中背景框和字体颜色
			if (position == pos) {
				convertView.setBackgroundResource(R.drawable.part_clicked_back);
				tv.setTextColor(getResources().getColor(R.color.blue));
			} else {
				convertView.setBackgroundResource(R.color.backColor);
				tv.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}
	}

	/**
	 * 图片/表情适配器
	 * 
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		// 用来导入布局
		private LayoutInflater inflater;

		// 构造器
		public ImageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Reads the shared images list, so the count follows whichever tab last reloaded it.
			return images.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			GifView i = null;
			// The cell layout and frame drawables depend on nowSelectKey, since the picture grid
			// and the expression grid use separate adapter instances of this one class.
			if (nowSelectKey.equals(PIC_KEY)) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.kagu_pic_gallery_view, parent, false);
				}
				i = (GifView) convertView.findViewById(R.id.gallery_view);
				View gallery_frame = convertView
						.findViewById(R.id.gallery_frame);
				// 点击gridView的item边框换成选中的蓝色
				if (position == pos) {
					gallery_frame.setBackgroundResource(R.drawable.picframe_small_clicked);
				} else {
					gallery_frame.setBackgroundResource(R.drawable.picframe_small_normal);
				}
			} else if (nowSelectKey.equals(EXPRESSION_KEY)) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.kagu_exp_gallery_view, parent, false);
				}
				i = (GifView) convertView.findViewById(R.id.gallery_view);
				View gallery_frame = convertView
						.findViewById(R.id.gallery_frame);
				// 点击gridView的item边框换成橙色
				if (position == pos) {
					gallery_frame.setBackgroundResource(R.drawable.expframe_small_clicked);
				} else {
					gallery_frame.setBackgroundResource(R.drawable.expframe_small_normal);
				}
			}
			try {
				// Each bind loads the full bitmap through MediaStore; on failure the error is
				// printed and the cell keeps whatever image it last showed.
				Bitmap bit = MediaStore.Images.Media.getBitmap(cr, images
						.get(pos));
				i.setImageBitmap(bit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * audio适配器
	 * 
	 * 
	 */
	public class AudioAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts titles; filepath and audiourl share these indices, as inintAudioList builds
			// them together.
			return audioArrayList.size();
		}

		@Override
		public Object getItem(int pos) {
			return audioArrayList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.kagu_audio_list_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.item_1);
			ImageView iv = (ImageView) convertView.findViewById(R.id.check_1);
			tv.setText(audioArrayList.get(pos));
			// The current item gets blue text and the checked icon, and every other row is reset,
			// because list rows are reused.
			if (position == pos) {
				tv.setTextColor(getResources().getColor(R.color.blue));
				iv.setImageResource(R.drawable.audio_ckecked);
			} else {
				tv.setTextColor(getResources().getColor(R.color.black));
				iv.setImageResource(R.drawable.audio_normal);
			}
			return convertView;
		}
	}
}
