/*
 * Loads an account authorization page for the AccessToken passed in the intent, then sends the
 * result to the server. After every page load, the page's HTML is passed back to Java through the
 * HTMLOUT bridge. There showHTML looks for an authorization code or a success page. On a match it
 * starts ActiveBlogTask with the token pair, the blogType and the code, then closes; otherwise it
 * waits for the next page.
 */
package org.dravoza.kgty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobclick.android.MobclickAgent;

import org.dravoza.kgty.task.ActiveBlogTask;
import org.dravoza.kgty.vo.AccessToken;

/**
 * 微博账号授权网页
 * 
 */
public class KaguWebViewActivity extends KaguActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This must come before setContentView, which runs only when a token was passed; without
		// one the activity stays empty.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		Intent i = getIntent();
		AccessToken at = (AccessToken) i.getSerializableExtra("accessToken");
		// Defaults to -1 when the extra is missing and is sent unchanged in the request.
		int blogType = i.getIntExtra("blogType", -1);
		if (at != null) {
			WebView qqWebView = new WebView(this);
			qqWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Sends the html element's inner markup, wrapped in head tags, to the HTMLOUT
					// bridge after each page finishes loading.
					view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+"
							+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				}
			});
			qqWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so
					// 50 percent becomes 5000.
					KaguWebViewActivity.this.setProgress(newProgress * 100);
				}
			});
			qqWebView.getSettings().setJavaScriptEnabled(true);
			qqWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			KaguJavaScripte javaScripte = new KaguJavaScripte(at, blogType);
			qqWebView.addJavascriptInterface(javaScripte, "HTMLOUT");
			qqWebView.requestFocus();
			// Sized 40 pixels smaller than the screen each way, e.g. 440 by 760 on a 480 by 800
			// display.
			setContentView(qqWebView, new ViewGroup.LayoutParams(dm.widthPixels - 40, dm.heightPixels - 40));
			qqWebView.loadUrl(at.getActiveUrl());
		}
	}

	private class KaguJavaScripte {
		private AccessToken accessToken;

		private int blogType;

		public KaguJavaScripte(AccessToken acToken, int blogType) {
			accessToken = acToken;
			this.blogType = blogType;
		}

		@android.webkit.JavascriptInterface
		public void showHTML(String html) {
			ActiveBlogTask blogTask;
			String pincode;
			String params;
			Log.i("KaguWebViewActivity", html);
			// The code sits between the marker and the next </li>: skipping the marker's four
			// characters in "授权码：1234</li>" leaves pincode "1234".
			if (html.contains("授权码：")) {
				int index = html.indexOf("授权码：");
				String s = html.substring(index + 4);
				index = s.indexOf("</li>");
				pincode = s.substring(0, index);
				blogTask = new ActiveBlogTask(KaguWebViewActivity.this, "org.dravoza.kgty.action.action_active_mincrocobol");
				params = "clientId=0&blogType=" + blogType + "&oauthToken=" + accessToken.getTokenKey()
						+ "&oauthTokenSecret=" + accessToken.getTokenSecrect() + "&authorizationCode=" + pincode;
				blogTask.execute(new String[] { "https://203.0.113.10:8181/ActiveAccount", params });
				KaguWebViewActivity.this.finish();
			} else if (html.contains("You have successfully")
					|| html.contains("<head><head></head><body></body></head>")) {
				// A success message or an empty page, which the injected wrapper turns into
				// exactly this string, carries no code, so 0 is sent.
				blogTask = new ActiveBlogTask(KaguWebViewActivity.this, "org.dravoza.kgty.action.action_active_mincrocobol");
				params = "clientId=0&blogType=" + blogType + "&oauthToken=" + accessToken.getTokenKey()
						+ "&oauthTokenSecret=" + accessToken.getTokenSecrect() + "&authorizationCode=0";
				blogTask.execute(new String[] { "https://203.0.113.10:8181/ActiveAccount", params });
				KaguWebViewActivity.this.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng栏目浏览统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
