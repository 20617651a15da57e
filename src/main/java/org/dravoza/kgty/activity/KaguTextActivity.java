/*
 * Shows one of three screens in one layout, chosen by the shared value Constant._hide, which
 * onCreate reads once. Modes 1 and 2 put string resources into a text view under a custom title
 * bar. Mode 4 hides that text, loads a bundled HTML page into a web view and makes the title's
 * function button a confirm action. Confirming sends two background requests built from
 * Constant._userInfo. In every mode the home button finishes the activity.
 */
package org.dravoza.kgty.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.task.HttpTask;
import org.dravoza.kgty.task.ShareTask;

/**
 * 帮助、版权与分享信息页面
 * 
 */
public class KaguTextActivity extends KaguActivity {
	/**
	 * Set only in mode 4, from the intent's "value" extra, and passed to ShareTask on confirm; it
	 * stays null in the other modes.
	 */
	private String sort;
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		// The custom title must be requested before setContentView, and its layout can only be
		// supplied afterwards through setFeatureInt, which is why each branch calls setFeatureInt
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// 加载页面
		setContentView(R.layout.kagu_help_activity);

		// 功能类型 1为帮助信息，2为版权信息，4为分享信息
		int _hide = Constant._hide;

		// 界面初始化
		if (_hide == 1) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.tage_title_bar);
			TextView text_view = (TextView) findViewById(R.id.text);
			// The title views belong to the window's custom title, so they are looked up through
			// getWindow().
			TextView title_bar_text_view = (TextView) (getWindow().findViewById(R.id.title_text_view));
			ImageView backHomeBtn = (ImageView) getWindow().findViewById(R.id.title_home_button);
			backHomeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			title_bar_text_view.setText(R.string.title_help);
			text_view.setText(R.string.help);
			// Without LinkMovementMethod, link spans in the text would show but not respond to
			// taps.
			text_view.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (_hide == 2) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.tage_title_bar);
			TextView text_view = (TextView) findViewById(R.id.text);
			TextView title_bar_text_view = (TextView) (getWindow()
					.findViewById(R.id.title_text_view));
			ImageView backHomeBtn = (ImageView) getWindow().findViewById(
					R.id.title_home_button);
			backHomeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title_bar_text_view.setText(R.string.title_about);
			text_view.setText(R.string.about);
			text_view.setTextSize(18);
			text_view.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// At most one branch runs; for any value other than 1, 2 or 4 only the base layout is
		// shown.
		if (_hide == 4) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.tage_title_bar);
			TextView text_view = (TextView) findViewById(R.id.text);
			// The share screen shows its content in the web view, so the text view is removed from
			// layout.
			text_view.setVisibility(View.GONE);
			TextView title_bar_text_view = (TextView) (getWindow().findViewById(R.id.title_text_view));
			ImageView backHomeBtn = (ImageView) getWindow().findViewById(R.id.title_home_button);
			ImageView sure = (ImageView) findViewById(R.id.title_function_button);
			sure.setImageResource(R.drawable.share_sure_selector);
			backHomeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			sort = this.getIntent().getStringExtra("value");

			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the in-memory user as having shared before either request starts; the
					// listener starts both tasks and leaves the activity open.
					Constant._userInfo.setShare("1");
					HttpTask myTask2 = new HttpTask();
					myTask2.execute(new String[] {
							"http://user.app.example/ShareServlet",
							"phone=" + Constant._userInfo.getUserName() });
					ShareTask myTask = new ShareTask(KaguTextActivity.this,sort);
					myTask.execute(new String[] {
							"http://user.app.example/MobileUserServlet",
									"opType=2&usrId="+ Constant._userInfo.getId() });
				}
			});
			title_bar_text_view.setText(R.string.title_share);

			WebView webTextView = (WebView) findViewById(R.id.web_view);
			webTextView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条在WebView外侧显示
			
			webTextView.setVisibility(View.VISIBLE);
			// The bundled page is decoded as GBK unless it declares its own charset.
			webTextView.getSettings().setDefaultTextEncodingName("gbk");
			webTextView.requestFocus();
			webTextView.loadUrl("file:///android_asset/2.html"); // 加载页面
		}
	}
	protected void onResume() {
		super.onResume();
		// umeng栏目浏览统计
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
