/*
 * Exercises binding micro-blog accounts and posting to them, from the settings screen and from the
 * composer, against the stub server's blog API. That API records received posts in
 * server.blogs.posts, and its blog.users setting can change which password it accepts. Binding
 * happens either by user name and password in a dialog, or through an authorisation page. The test
 * plays that page itself by handing its HTML to the screen's JavaScript interface. Results are
 * read from screen labels, toasts and the microcobol_user_info preferences.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.dravoza.kgty.activity.KaguMiniBlogActivity;
import org.dravoza.kgty.activity.KaguSetUpActivity;
import org.dravoza.kgty.activity.KaguWebViewActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.stub.BlogApi;
import org.dravoza.kgty.utils.DbUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class BlogTest extends AppTest {

	@Test
	public void settingsBindWithPasswordAndChangeAccount() {
		loginToHome();
		device.click(R.id.setUp);
		assertEquals("未绑定", text(R.id.activated_sina));
		bindWithPassword(R.id.weibo_sina, "kagu", "wrong");
		// A wrong password leaves the row unbound and shows the failure toast. _toastTime is then
		// zeroed so the next toast is not dropped.
		device.runUntil(() -> "激活失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("未绑定", text(R.id.activated_sina));
		Constant._toastTime = 0;
		bindWithPassword(R.id.weibo_sina, "kagu", "kagu123");
		device.runUntil(() -> "已绑定".equals(text(R.id.activated_sina)), 10000);
		// The saved user name is kept so that rebinding can be seen as a change of that
		// preference.
		String first = blogPref("sina_username");
		// Tapping a bound row offers to change the account, and confirming opens the login dialog
		// directly, hence row 0 below.
		device.click(R.id.weibo_sina);
		device.click(R.id.activate_dialog_sure);
		bindWithPassword(0, "kagu2", "kagu456");
		device.runUntil(() -> !first.equals(blogPref("sina_username")), 10000);
		assertEquals("已绑定", text(R.id.activated_sina));
	}

	/** A blog password with the form's own characters (+ & = space) binds, in the settings and in the composer. */
	@Test
	public void bindWithAPasswordThatHoldsFormCharacters() {
		// The stub accepts user kagu with this password for this test only.
		server.settings.setProperty("blog.users", "kagu:ab+c&d=e f");
		loginToHome();
		device.click(R.id.setUp);
		bindWithPassword(R.id.weibo_sina, "kagu", "ab+c&d=e f");
		device.runUntil(() -> "已绑定".equals(text(R.id.activated_sina)), 10000);
		device.click(R.id.title_home_button);
		device.click(R.id.sendMiniblog);
		// The composer's sohuIcon opens the same login dialog; a saved sohu_username shows this
		// bind worked too.
		bindWithPassword(R.id.sohuIcon, "kagu", "ab+c&d=e f");
		device.runUntil(() -> blogPref("sohu_username").length() > 0, 10000);
	}

	/** The settings and the composer hear their binding results from the app alone (a signature permission). */
	@Test
	public void bindingResultsAreHeardFromTheAppAlone() {
		loginToHome();
		device.click(R.id.setUp);
		// On both screens exactly one receiver listens for the binding action, and it requires
		// Constant.BROADCAST_PERMISSION.
		assertEquals(1, bindingReceivers());
		device.click(R.id.title_home_button);
		device.click(R.id.sendMiniblog);
		assertEquals(1, bindingReceivers());
	}

	@Test
	public void settingsBindThroughTheAuthorisationPage() throws Exception {
		loginToHome();
		device.click(R.id.setUp);
		device.click(R.id.weibo_qq);
		// dialog_active chooses the authorisation page instead of the password dialog.
		device.click(R.id.dialog_active);
		playAuthorisationPage();
		// Back on settings, the qq row must read bound and a qq_username must have been saved.
		device.runUntil(() -> device.front() instanceof KaguSetUpActivity && "已绑定".equals(text(R.id.activated_qq)), 10000);
		assertTrue(blogPref("qq_username").length() > 0);
	}

	@Test
	public void postTextAndPictureToTwoAccounts() throws Exception {
		loginToHome();
		device.click(R.id.setUp);
		bindWithPassword(R.id.weibo_sina, "kagu", "kagu123");
		device.runUntil(() -> "已绑定".equals(text(R.id.activated_sina)), 10000);
		device.click(R.id.title_home_button);
		device.click(R.id.sendMiniblog);
		// Sina bound in the settings is chosen; QQ is bound from the composer, on its page
		device.click(R.id.qqIcon);
		device.click(R.id.dialog_active);
		playAuthorisationPage();
		device.runUntil(() -> device.front() instanceof KaguMiniBlogActivity && blogPref("qq_username").length() > 0, 10000);
		// text with the emoticon grid: [笑]你好[鼓掌]
		device.click(R.id.expressionBtn);
		GridView grid = (GridView) device.front().findViewById(R.id.expessionGrid);
		// Grid item 8 inserts [笑] and item 2 inserts [鼓掌], as the posted text shows. With 你好
		// between them the text is 3 + 2 + 4 = 9 characters, hence (9/140).
		grid.performItemClick(null, 8, 8);
		((EditText) device.front().findViewById(R.id.blogContent)).append("你好");
		grid.performItemClick(null, 2, 2);
		assertEquals("(9/140)", text(R.id.wordNumView));
		// a picture from the gallery
		File picture = new File(device.app.getFilesDir(), "photo.png");
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(), picture.toPath());
		device.click(R.id.picBtn);
		// The picture button sent an intent outside the app. The test answers the latest one as
		// the gallery would, with the file's path as data.
		Intent gallery = device.outside.get(device.outside.size() - 1);
		shadowOf(device.front()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture.getPath())));
		device.click(R.id.title_function_button);
		List<BlogApi.Post> posts = server.blogs.posts;
		// Waits for both posts and a toast of two lines, one result per account. The posts may
		// arrive in either order, so each is picked out by blogType.
		device.runUntil(() -> posts.size() == 2 && String.valueOf(ShadowToast.getTextOfLatestToast()).split("\n").length == 2, 10000);
		BlogApi.Post sina = posts.get(0).blogType == 0 ? posts.get(0) : posts.get(1);
		BlogApi.Post qq = posts.get(0).blogType == 1 ? posts.get(0) : posts.get(1);
		assertEquals("[笑]你好[鼓掌]", sina.content);
		// The qq post gets the emoticons rewritten as /笑 and /鼓掌 plus the picture's bytes, while
		// the other gets the text as typed and only the file name.
		assertEquals("/笑你好/鼓掌", qq.content);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), qq.picture);
		assertEquals("photo.png", sina.pic);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("新浪微博:发布成功"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("腾讯微博:发布成功"));
	}

	@Test
	public void emptyTextIsRefusedAndRepeatedContentAnswered() {
		loginToHome();
		device.click(R.id.sendMiniblog);
		// showToast drops a toast within 2.5 s of the last one, a static time: the test before must not hold this one back
		Constant._toastTime = 0;
		device.click(R.id.title_function_button);
		assertEquals("请编辑内容", ShadowToast.getTextOfLatestToast());
		bindWithPassword(R.id.sinaIcon, "kagu", "kagu123");
		device.runUntil(() -> blogPref("sina_username").length() > 0, 10000);
		((EditText) device.front().findViewById(R.id.blogContent)).setText("今天天气不错");
		device.click(R.id.title_function_button);
		device.runUntil(() -> "新浪微博:发布成功\n".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The first post succeeds. The same text sent again gets the repeated-content reply, and
		// the stub keeps no second post.
		device.click(R.id.title_function_button);
		device.runUntil(() -> "新浪微博:不能发布相同的微博\n".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(1, server.blogs.posts.size());
	}

	/** Opens a blog's login dialog (row 0: one already open) and binds with the user's password. */
	private void bindWithPassword(int row, String user, String password) {
		if (row != 0) {
			device.click(row);
		}
		((EditText) device.dialog().findViewById(R.id.username_edit)).setText(user);
		((EditText) device.dialog().findViewById(R.id.password_edit)).setText(password);
		device.click(R.id.dialog_sure);
	}

	/**
	 * Plays the authorisation page's part, which Robolectric's WebView neither loads nor scripts: fetches
	 * the page the screen loaded from the stub server and hands its HTML to the interface the screen
	 * registered, as the page's script does; like a WebView, it reaches only methods marked
	 * {@link JavascriptInterface}.
	 */
	private void playAuthorisationPage() throws Exception {
		device.runUntil(() -> device.front() instanceof KaguWebViewActivity, 10000);
		// The activity's WebView is the first child of its content view.
		WebView web = (WebView) ((ViewGroup) device.front().findViewById(android.R.id.content)).getChildAt(0);
		String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The screen registered its JavaScript bridge under HTMLOUT, and showHTML on it receives
		// the fetched page.
		Object page = shadowOf(web).getJavascriptInterface("HTMLOUT");
		for (Method m : page.getClass().getMethods()) {
			// Only a showHTML carrying @JavascriptInterface counts, since a WebView exposes
			// nothing else to scripts; if none is found the test fails.
			if (m.getName().equals("showHTML") && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				m.invoke(page, html);
				device.step();
				return;
			}
		}
		fail("showHTML is not visible to the page");
	}

	/** The receivers of binding results that the screens hold, each heard only from the app. */
	private int bindingReceivers() {
		int heard = 0;
		for (ShadowApplication.Wrapper w : shadowOf(device.app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("org.dravoza.kgty.action.action_active_mincrocobol")) {
				assertEquals(Constant.BROADCAST_PERMISSION, w.broadcastPermission);
				heard++;
			}
		}
		return heard;
	}

	private String text(int id) {
		return ((TextView) device.front().findViewById(id)).getText().toString();
	}

	private String blogPref(String key) {
		// Reads one key of the microcobol_user_info preferences, where each bound account's user
		// name is saved.
		return DbUtils.querySharedPreferences("microcobol_user_info", device.app, new String[] { key }).get(key);
	}
}
