/*
 * Drives the account screens end to end, through the device and stub server set up by AppTest. It
 * covers registering, logging in, the forgotten-password dialog, auto-login on restart and the
 * prompt shown when the same account logs in elsewhere. Each test launches the app, acts on views
 * by id, then waits with runUntil for a screen, dialog or toast. The private helpers look an id up
 * in the open dialog before the front screen, count heartbeat-service starts, and make a second
 * login directly against the server's SSO action.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;

import org.dravoza.kgty.activity.CollectionActivity;
import org.dravoza.kgty.activity.KaguDealActivity;
import org.dravoza.kgty.activity.KaguHeartbeatActivity;
import org.dravoza.kgty.activity.KaguHomeActivity;
import org.dravoza.kgty.activity.KaguLoginRegActivity;
import org.dravoza.kgty.activity.KaguUserCenterActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguBootHreatService;
import org.dravoza.kgty.utils.DbUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTest {

	@Test
	public void registerThenLogIn() {
		registerScreenWithCode();
		// The agreement link opens a WebView on the bundled asset page, and title_home_button
		// returns to the register form, which must still hold PHONE and the sent code's state.
		device.click(R.id.kagudeal);
		assertEquals("file:///android_asset/1.html",
				shadowOf((WebView) device.front(KaguDealActivity.class).findViewById(R.id.deal_view)).getLastLoadedUrl());
		device.click(R.id.title_home_button);
		// The code is read back from the stub server by phone and "1", so the test types exactly
		// what the server sent.
		type(R.id.securitycode, server.accounts.sentCode(PHONE, "1"));
		type(R.id.registerpassword, PASSWORD);
		type(R.id.registerpassword2, PASSWORD);
		((CheckBox) view(R.id.agreecheck)).setChecked(true);
		device.click(R.id.title_function_button);
		reply("您注册已成功，请点击确定按钮直接登录！");
		// Confirming the success dialog leads to the login screen, where the new account must log
		// in and start exactly one heartbeat.
		device.click(R.id.dialog_positive);
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
		logInToHome();
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		server.accounts.add(PHONE, PASSWORD);
		start();
		logIn(PHONE, "abc124");
		device.runUntil(() -> string(R.string.share_error_alert3).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// Runs on after the error toast so that a late move to the home screen would still be
		// caught by the next assert.
		device.run(300);
		assertTrue(device.front() instanceof KaguLoginRegActivity);
	}

	@Test
	public void forgotPassword() {
		server.accounts.add(PHONE, PASSWORD);
		start();
		device.click(R.id.forgetsecretview);
		// The dialog is confirmed with different input each time. Empty gives share_error_alert9,
		// the malformed 12345678901 gives share_error_alert13, an unregistered number gets the
		// findsecreterror reply, and the registered PHONE gets the findsecretinfo reply.
		device.click(R.id.dialog_positive);
		assertEquals(string(R.string.share_error_alert9), ShadowToast.getTextOfLatestToast());
		type(R.id.phonenumber_input, "12345678901");
		device.click(R.id.dialog_positive);
		assertEquals(string(R.string.share_error_alert13), ShadowToast.getTextOfLatestToast());
		type(R.id.phonenumber_input, "13900139000");
		device.click(R.id.dialog_positive);
		reply(string(R.string.findsecreterror));
		device.click(R.id.dialog_positive);
		device.click(R.id.forgetsecretview);
		type(R.id.phonenumber_input, PHONE);
		device.click(R.id.dialog_positive);
		reply(string(R.string.findsecretinfo));
		device.click(R.id.dialog_positive);
		// once in five minutes
		device.click(R.id.forgetsecretview);
		assertEquals("还需要等待5分钟才能使用该功能", ShadowToast.getTextOfLatestToast());
	}

	/** With a password that holds the form's own characters (+ & = space). */
	@Test
	public void autoLoginOnNextStart() {
		// The characters + & = and space change meaning in a form-encoded request if sent
		// unescaped, so reaching home shows the password arrived intact.
		String password = "ab+c&d=e f";
		server.accounts.add(PHONE, password);
		start();
		// Ticking auto-login also ticks remember-password, which the next assert requires.
		device.click(R.id.autologinbox);
		assertTrue(((CheckBox) view(R.id.remebersecretbox)).isChecked());
		logIn(PHONE, password);
		device.runUntil(() -> device.front() instanceof KaguHomeActivity, 10000);
		// Exiting through CollectionActivity and launching again acts as a fresh start, which must
		// reach home on the saved credentials with nothing typed.
		CollectionActivity.getInstance().exit();
		device.run(100);
		device.launch();
		device.runUntil(() -> device.front() instanceof KaguHomeActivity, 10000);
		assertFalse(device.front().getIntent().hasExtra("isLogin"));
	}

	@Test
	public void replacedTokenPromptsAndHeartbeatRunsAgain() throws Exception {
		// Set for this test only; the finally block clears it because all tests share one JVM and
		// its system properties.
		System.setProperty("kagu.heartbeat", "100");
		try {
			loginToHome();
			// Logging PHONE in again from outside the app replaces the app's session, which the
			// running heartbeat reports through the prompt on KaguHeartbeatActivity.
			loginElsewhere();
			device.runUntil(() -> device.front() instanceof KaguHeartbeatActivity && device.dialog() != null, 10000);
			assertEquals(string(R.string.repeat_login_alert), text(R.id.dialog_content));
			// Positive gives up the session: the login screen comes back, and logging in again
			// must start exactly one new heartbeat.
			device.click(R.id.dialog_positive);
			device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
			logInToHome();
			loginElsewhere();
			device.runUntil(() -> device.front() instanceof KaguHeartbeatActivity && device.dialog() != null, 10000);
			// The second prompt is answered with negative, which returns to home instead of the
			// login screen.
			device.click(R.id.dialog_negative);
			device.runUntil(() -> device.front() instanceof KaguHomeActivity, 10000);
			// staying keeps the same user
			device.click(R.id.userCenter);
			assertEquals(PHONE, ((TextView) device.front(KaguUserCenterActivity.class).findViewById(R.id.moblenumber)).getText().toString());
		} finally {
			System.clearProperty("kagu.heartbeat");
		}
	}

	/** On the single-login prompt a key other than Back (volume) does nothing; Back on the prompt logs out. */
	@Test
	public void onlyBackOnTheReplacedTokenPromptLogsOut() throws Exception {
		System.setProperty("kagu.heartbeat", "100");
		try {
			loginToHome();
			loginElsewhere();
			device.runUntil(() -> device.front() instanceof KaguHeartbeatActivity && device.dialog() != null, 10000);
			Dialog prompt = device.dialog();
			// A full down/up pair of volume up must leave the screen, the prompt and
			// Constant._userInfo exactly as they were.
			prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
			device.run(300);
			assertTrue(device.front() instanceof KaguHeartbeatActivity);
			assertTrue(prompt.isShowing());
			assertTrue(Constant._userInfo != null);
			// Back, also as a down/up pair, logs out: the login screen returns, the prompt closes
			// and KaguBootHreatService is no longer running.
			prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
			assertFalse(prompt.isShowing());
			assertTrue(device.service(KaguBootHreatService.class) == null);
		} finally {
			System.clearProperty("kagu.heartbeat");
		}
	}

	@Test
	public void loginChecksAndBoxesKeptInSetup() {
		server.accounts.add(PHONE, PASSWORD);
		start();
		// The screen keeps its own toastTime, which is zeroed by reflection before checks whose
		// toast closely follows another, so that toast is shown.
		KaguLoginRegActivity login = device.front(KaguLoginRegActivity.class);
		device.click(R.id.loginbutton);
		assertEquals(string(R.string.share_error_alert9), ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of a phone number, fails the user-name check. With PHONE and no
		// password, the check moves on to share_error_alert12.
		type(R.id.inputusernametext, "1380013800");
		device.click(R.id.loginbutton);
		assertEquals(string(R.string.usernameError), ShadowToast.getTextOfLatestToast());
		type(R.id.inputusernametext, PHONE);
		ReflectionHelpers.setField(login, "toastTime", 0L);
		device.click(R.id.loginbutton);
		assertEquals(string(R.string.share_error_alert12), ShadowToast.getTextOfLatestToast());
		// auto-login needs remember-password
		device.click(R.id.autologinbox);
		ReflectionHelpers.setField(login, "toastTime", 0L);
		// While auto-login is ticked, unticking remember-password is refused with
		// setup_remeber_error and the box stays ticked.
		device.click(R.id.remebersecretbox);
		assertEquals(string(R.string.setup_remeber_error), ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) view(R.id.remebersecretbox)).isChecked());
		// Unticking auto-login is stored at once as "0" under auto_login in the system_setup
		// preferences.
		device.click(R.id.autologinbox);
		assertEquals("0", DbUtils.querySharedPreferences("system_setup", device.app,
				new String[] { "auto_login" }).get("auto_login"));
		// the screen shows what system_setup keeps when it comes back
		device.click(R.id.registernowbutton);
		device.click(R.id.title_home_button);
		assertFalse(((CheckBox) view(R.id.autologinbox)).isChecked());
		assertTrue(((CheckBox) view(R.id.remebersecretbox)).isChecked());
		logInToHome();
	}

	@Test
	public void registerChecks() {
		start();
		device.click(R.id.registernowbutton);
		// Each row holds phone, code, password, repeated password and the expected toast. The rows
		// follow the order in which the form checks its fields, each one fixing the field the
		// previous row got wrong.
		String[][] cases = {
				{ "", "", "", "", "对不起，您输入的手机号不能为空！" },
				{ "1380013800", "", "", "", "对不起，您输入的手机号格式有误！" },
				{ PHONE, "", "", "", "对不起，您输入的验证码不能为空！" },
				{ PHONE, "12345", "", "", "对不起，您输入的验证码格式有误！" },
				{ PHONE, "123456", "abc12", "abc12", "对不起，您输入的密码不能少于六位！" },
				{ PHONE, "123456", PASSWORD, "abc124", "对不起，您两次输入的密码不一致！" },
				{ PHONE, "123456", PASSWORD, PASSWORD, "对不起，请您勾选中同意咔咕协议！" } };
		for (String[] c : cases) {
			type(R.id.inputphonenum, c[0]);
			type(R.id.securitycode, c[1]);
			type(R.id.registerpassword, c[2]);
			type(R.id.registerpassword2, c[3]);
			// Zeroed before every submit because a toast shown too soon after the last one is
			// dropped, and every row expects its own toast.
			Constant._toastTime = 0;
			device.click(R.id.title_function_button);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) view(R.id.agreecheck)).setChecked(true);
		// Choosing othercode reveals the invitation-code field, which must then be filled and well
		// formed. The three-group 0002-0043-000000 fails the format check, while
		// registerServerReplies uses a four-group code that gets as far as the server.
		device.click(R.id.othercode);
		assertEquals(View.VISIBLE, view(R.id.registersharenum).getVisibility());
		Constant._toastTime = 0;
		device.click(R.id.title_function_button);
		assertEquals("对不起，请您填选邀请码信息！", ShadowToast.getTextOfLatestToast());
		type(R.id.registersharenum, "0002-0043-000000");
		Constant._toastTime = 0;
		device.click(R.id.title_function_button);
		assertEquals("对不起，您输入的邀请码格式有误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerServerReplies() {
		server.accounts.add("13900139000", PASSWORD);
		registerScreenWithCode();
		// A code was sent moments ago, so asking again is refused with the five-minute wait.
		device.click(R.id.securitycodebutton);
		assertEquals("还需要等待5分钟才能使用该功能", ShadowToast.getTextOfLatestToast());
		type(R.id.registerpassword, PASSWORD);
		type(R.id.registerpassword2, PASSWORD);
		((CheckBox) view(R.id.agreecheck)).setChecked(true);
		// One code serves every row. The last row succeeds with it, so the failed attempts before
		// it left the code valid.
		String code = server.accounts.sentCode(PHONE, "1");
		String[][] cases = { { "13900139000", code, "", "对不起，你输入的手机号已存在！" },
				{ PHONE, "000000", "", "对不起，你输入的验证码有误！" },
				{ PHONE, code, "AAAA-BBBB-CCCCCC-DDDDDD", "对不起，你输入的邀请码不存在！" },
				{ PHONE, code, "", "您注册已成功，请点击确定按钮直接登录！" } };
		for (String[] c : cases) {
			type(R.id.inputphonenum, c[0]);
			type(R.id.securitycode, c[1]);
			// Rows without an invitation code pick defaultcode; the others pick othercode, which
			// shows registersharenum before it is typed into.
			device.click(c[2].isEmpty() ? R.id.defaultcode : R.id.othercode);
			type(R.id.registersharenum, c[2]);
			device.click(R.id.title_function_button);
			reply(c[3]);
			// Confirming closes the reply dialog, so reply() in the next row again finds exactly
			// one dialog showing.
			device.click(R.id.dialog_positive);
		}
	}

	private void start() {
		device.launch();
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
	}

	/** The register screen, after the server sent a code to PHONE. */
	private void registerScreenWithCode() {
		start();
		device.click(R.id.registernowbutton);
		type(R.id.inputphonenum, PHONE);
		device.click(R.id.securitycodebutton);
		device.runUntil(() -> "发送成功！请注意收取验证码。".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private void logIn(String phone, String password) {
		type(R.id.inputusernametext, phone);
		type(R.id.inputsecrettext, password);
		device.click(R.id.loginbutton);
	}

	/** One login: one home screen and one heartbeat. */
	private void logInToHome() {
		long before = heartbeats();
		logIn(PHONE, PASSWORD);
		device.runUntil(() -> device.front() instanceof KaguHomeActivity, 10000);
		// Runs on briefly so that a doubled heartbeat start would also show; counting before and
		// after makes both a missing and an extra start fail.
		device.run(300);
		assertEquals(before + 1, heartbeats());
	}

	/** The result dialog with the words given, shown once. */
	private void reply(String words) {
		device.runUntil(() -> device.dialog() != null && words.equals(text(R.id.dialog_content)), 10000);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}

	private long heartbeats() {
		// Counts every recorded start intent aimed at KaguBootHreatService, so each login that
		// starts the heartbeat adds one.
		return device.serviceStarts.stream()
				.filter(i -> i.getComponent().getClassName().equals(KaguBootHreatService.class.getName())).count();
	}

	private void loginElsewhere() throws Exception {
		// Logs PHONE in outside the app through the server's SSO action. PASSWORD goes into the
		// query unescaped, which works because it holds no reserved characters, and reading the
		// body completes the request.
		new URL(server.url() + "/clientsso/casxxxkoologin.action?username=" + PHONE + "&password=" + PASSWORD)
				.openStream().readAllBytes();
	}

	private View view(int id) {
		// A dialog's view wins when the dialog has that id; otherwise the front screen is
		// searched. This lets the same helpers serve forms in dialogs and on screens.
		Dialog d = device.dialog();
		return d != null && d.findViewById(id) != null ? d.findViewById(id) : device.front().findViewById(id);
	}

	private void type(int id, String s) {
		((EditText) view(id)).setText(s);
	}

	private String text(int id) {
		View v = view(id);
		// Returns null for views that are not TextViews, so reply() compares against null and
		// keeps waiting instead of throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	private String string(int id) {
		return device.app.getString(id);
	}
}
