/*
 * Shows one attachment of a multimedia message on its own page and lets the user cancel, delete or
 * reword it, passing the choice back to the caller. onCreate copies the intent extras into fields,
 * then init builds a menu popup that a tap on the page shows for five seconds. onResume fills the
 * content area with a WebView for images or a play toggle for audio. Dismissing the popup stops
 * the audio service, and so does onDestroy. Delete returns isDelete and rewording returns
 * changeWordContent, both with RESULT_OK.
 */
package org.dravoza.kgty.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.fiter.KaguInputFilter;
import org.dravoza.kgty.service.KaguMediaPlayService;
import org.dravoza.kgty.utils.AndroidUtils;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.vo.KaguJsons;

public class KaguAccActivity extends KaguActivity implements
		PopupWindow.OnDismissListener {
	private EditText changeWordContent;
	private CheckBox addNameParams;
	private ViewGroup myView;
	private String filePath;//彩信中存储流的地址(http地址或者本地地址)
	private String channel;
	private String audioName;
	private String smsTxt;
	private PopupWindow pw;
	/**
	 * Counts taps on the audio icon; its parity picks the icon, odd meaning clicked.
	 */
	private int isPlayingAudio;
	private View popupMenuWindowView;
	private String accType;
	private KaguJsons temInfo;
	private Bitmap bitmap = null;
	
	/**
	 * Holds only the most recent auto-dismiss thread; each tap on the page replaces it.
	 */
	private Thread t;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_acc_window);
		CollectionActivity.getInstance().addActivity(this);
		getIntentInfo();
		init();
	}
	
	
	
	protected void onResume() {
		super.onResume();
		if("image/*".equals(accType)){
			showPicAcc();
		}else if("audio/*".equals(accType)){
			showAudioAcc();
		}
		
	}
	/**
	 * 停止音频播放服务
	 */
	public void onDismiss() {
		// Runs on every dismissal, including the five-second timeout, so hiding the menu always
		// stops playback.
		Intent it = new Intent(KaguAccActivity.this,KaguMediaPlayService.class);
		stopService(it);
	}

	
	/**
	 * 销毁资源
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		if(t != null){
			// Interrupting the sleeping thread makes it skip the dismiss it would post later.
			t.interrupt();
		}
		Intent it = new Intent(KaguAccActivity.this,KaguMediaPlayService.class);
		stopService(it);
	}
	

	
	/**
	 * 获取上个页面通过intent传递过来的信息
	 */
	private void getIntentInfo() {
		Intent it = getIntent();
		filePath = it.getStringExtra("filePath");
		channel = it.getStringExtra("channel");
		audioName = it.getStringExtra("audioName");
		smsTxt = it.getStringExtra("smsTxt");
		accType = it.getStringExtra("accType");// get the type of the acc
		temInfo = (KaguJsons) it.getSerializableExtra("temInfo");
	}

	/**
	 * 初始化页面，例如添加事件等
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The menu is inflated once here and reused by every tap that shows the popup.
		popupMenuWindowView = LayoutInflater.from(this).inflate(
				R.layout.pic_acc_menu_window, null);
		
		TextView accTitile = (TextView) popupMenuWindowView.findViewById(R.id.accTitle);
		accTitile.setText(StringUtils.isEmpty(audioName) ? "" : audioName);
		
		ImageView picCancel = (ImageView) popupMenuWindowView.findViewById(R.id.picCancel);
		picCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishes without calling setResult, unlike delete and reword, so the caller
				// receives no data.
				filePath = "";
				audioName = "";
				finish();
			}
		});

		ImageView picDelete = (ImageView) popupMenuWindowView.findViewById(R.id.picDelete);
		picDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("isDelete", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		ImageView picChangeBtn = (ImageView) popupMenuWindowView.findViewById(R.id.picChangeBtn);
		// Rewording is offered only when channel is "101"; otherwise the button's parent is made
		// INVISIBLE, so it keeps its space but cannot be tapped.
		if("101".equals(channel)){
			picChangeBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showPicChangeWordDialog(temInfo);
				}
			});
		}else{
			ViewGroup par = (ViewGroup) picChangeBtn.getParent();
			par.setVisibility(View.INVISIBLE);
		}
		


		myView = (ViewGroup) findViewById(R.id.popup1);
		// Covers the full width and the screen height less 25 pixels, e.g. an 800-pixel screen
		// gives a 775-pixel popup.
		pw = new PopupWindow(popupMenuWindowView,
				dm.widthPixels,
				dm.heightPixels - 25);

		//点击放回键 或者在点击弹窗外部时候停止所有音频的播放
		pw.setOnDismissListener(this);

		myView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				pw.showAtLocation(myView, Gravity.CENTER, 0, 0);
				// A new timer thread is started on every tap; it sleeps for 5000 ms off the UI
				// thread and then posts the dismiss back through runOnUiThread.
				t = new Thread(){
					public void run(){
						try{
							//显示5秒后将改词的弹窗关掉
							Thread.sleep(5000);
							runOnUiThread(new Runnable() {
								public void run() {
									pw.dismiss();
								}
							});
						}catch(Exception x){
							x.printStackTrace();
						}
					}
				};
				t.start();
			}
		});
	}

	/**
	 * 点击彩信左下角的改词按钮 显示弹窗
	 */
	private void showPicChangeWordDialog(KaguJsons tem) {
		// The dialog is shown before its views are looked up; the listeners run later, after
		// changeWordContent has been assigned below.
		Dialog changeWordDialog = new Dialog(this, R.style.myDialog);
		changeWordDialog.setContentView(R.layout.kagu_message_pic_change_word_dialog);
		changeWordDialog.show();


		ImageView PositiveButton = ((ImageView) changeWordDialog
				.findViewById(R.id.dialog_positive));// 确定按钮
		ImageView NegativeButton = ((ImageView) changeWordDialog
				.findViewById(R.id.dialog_negative));// 取消按钮

		PositiveButton.setOnClickListener(new View.OnClickListener() {// 确定监听事件

					public void onClick(View v) {
						Intent it = new Intent();
						it.putExtra("changeWordContent", changeWordContent.getText().toString());
						setResult(RESULT_OK, it);
						finish();
					}
				});

		NegativeButton.setOnClickListener(new View.OnClickListener() {// 取消监听事件

					public void onClick(View v) {
						changeWordDialog.cancel();
						// Clearing the field after cancel means a later positive tap needs a
						// freshly opened dialog.
						changeWordContent = null;
					}
				});
		changeWordContent = (EditText) changeWordDialog.findViewById(R.id.change_content);
		changeWordContent.setText(smsTxt);
		
		if(String.valueOf(Constant.PIC_CHANNEL).equals(channel)){
			changeWordContent.setText(smsTxt);
		}
		
		if (null != tem) {
			// The filter limit is wlim plus 6, e.g. wlim "20" gives 26; the inserted name token is
			// itself six characters long.
			InputFilter[] inputFilters = new InputFilter[] { new KaguInputFilter(
					Integer.parseInt(tem.getWlim()) + 6, this,
					"只能输入" + tem.getWlim() + "个字") };
			changeWordContent.setFilters(inputFilters);
		}
		
		addNameParams = (CheckBox) changeWordDialog.findViewById(R.id.addNameParams);
		addNameParams.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a tap that checks the box inserts the token; unchecking removes nothing,
				// and checking it again inserts another copy.
				if (addNameParams.isChecked()) {
					addNameParams(changeWordContent, temInfo);
				}
			}
		});
		
	}

	/**
	 * 为改词中添加姓名变量
	 * 
	 * @param ed
	 * @param tem
	 */
	private void addNameParams(EditText ed, KaguJsons tem) {
		// Splits the text at the cursor and puts the token between the halves, e.g. "ab|cd"
		// becomes "ab[姓名变量]cd".
		String content = ed.getText().toString();
		int pos = ed.getSelectionStart();
		// pos就是光标的位置，把str分成两段
		String start = content.substring(0, pos);
		String end = content.substring(pos);
		content = start + "[姓名变量]" + end;
		ed.setText(content);

		Editable etext = ed.getText();
		// The cursor then goes to the end of the whole text, not just after the token; in the
		// example above it lands at 10.
		pos = etext.length();
		Selection.setSelection(etext, pos);
	}

	/**
	 * 显示彩信内容或者附件
	 */
	private void showPicAcc() {
		ViewGroup picAccWebView = (ViewGroup) findViewById(R.id.picAccWebView);

		WebView wv = new WebView(this);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = wv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        int width;
        int height;
        //网络地址
		if(filePath.startsWith("http://")){
			width = AndroidUtils.dip2px(KaguAccActivity.this, 176.0f);
			height = AndroidUtils.dip2px(KaguAccActivity.this, 230.0f);

			// 设置imageView的布局大小
			picAccWebView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
			wv.loadUrl(filePath);
		}
		else{
			// 获取到bitmap的宽度和高度
			Bitmap bit = FileUtils.getThumBitmap(filePath, 320f);
			width = bit != null ? bit.getWidth() : 0;
			height = bit != null ? bit.getHeight() : 0;
			
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 超出屏幕的时候
			if (width > dm.widthPixels) {
				width = dm.widthPixels;
			}

			if (height > dm.heightPixels) {
				height = dm.heightPixels;
			}
			// The clamped sizes are passed through dip2px before they become the layout size.
			picAccWebView.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtils.dip2px(KaguAccActivity.this,
							width), AndroidUtils .dip2px( KaguAccActivity.this,height)));
			wv.loadUrl("file://"+filePath);
		}
		
		// Clearing first keeps a single view in the area when onResume runs again.
		picAccWebView.removeAllViews();
		picAccWebView.addView(wv);
	}
	
	/**
	 * 显示音频附件
	 */
	private void showAudioAcc(){
		ViewGroup picAccWebView = (ViewGroup) findViewById(R.id.picAccWebView);

		ImageView iv = new ImageView(this);
		iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				// 点击次数，奇数次为选中状态
				isPlayingAudio++;
				Intent it = new Intent(KaguAccActivity.this,KaguMediaPlayService.class);
				it.putExtra("url", filePath);
				startService(it);
				
				if (isPlayingAudio % 2 != 0) {
					// 设置选中的状态
	    			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.blog_ring_clicked);
				} else {
					// 设置正常状态
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blog_ring_normal);
				}
				iv.setImageBitmap(bitmap);
			}
		});
		
		// The icon always starts in the normal state, whatever the count is.
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.blog_ring_normal);
		iv.setImageBitmap(bitmap);
		
		picAccWebView.removeAllViews();
		picAccWebView.addView(iv);
	}
	
	
}
