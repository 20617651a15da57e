/*
 * Shows a bundled HTML page from the app's assets in a WebView under the custom title bar, with a
 * fixed title text. The title-bar button and the back key both close the screen.
 */
package org.dravoza.kgty.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.dravoza.kgty.R;

public class KaguDealActivity extends KaguActivity {
	private TextView title_bar_text_view;
	private ImageView returnbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_deal_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.tage_title_bar);	
		WebView webTextView = (WebView) findViewById(R.id.deal_view);
		WebSettings settings = webTextView.getSettings();
		// GBK is only used for pages that don't declare their own charset.
		settings.setDefaultTextEncodingName("gbk");
		webTextView.requestFocus();
		// The page is loaded from the APK's assets folder, so it works without a network
		// connection.
		webTextView.loadUrl("file:///android_asset/1.html");
		title_bar_text_view = (TextView)getWindow().findViewById(R.id.title_text_view);
		title_bar_text_view.setText("\u5494\u5495\u534f\u8bae");
		//返回键监听
		returnbutton = (ImageView)findViewById(R.id.title_home_button);
		returnbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KaguDealActivity.this.finish();
			}
		});
	}
	/**
	 * Back finishes the screen and is still passed on to the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
