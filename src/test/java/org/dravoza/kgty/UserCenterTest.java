/*
 * Drives the user centre from the home screen through its balance and counters, nickname,
 * password, phone number and switch-user actions. Each test logs in, clicks through the screen and
 * its dialogs, and then checks what the screen shows against what the server's account record now
 * holds. The record is looked up in server.accounts by phone number, so a number change must move
 * the same Account object to its new key. Server replies arrive in the background, so results are
 * awaited with runUntil rather than read straight after a click. The small helpers read a TextView
 * of the front screen or type into an EditText of the dialog shown last.
 */
package org.dravoza.kgty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import org.dravoza.kgty.activity.KaguHomeActivity;
import org.dravoza.kgty.activity.KaguLoginRegActivity;
import org.dravoza.kgty.activity.KaguUserCenterActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguBootHreatService;
import org.dravoza.kgty.stub.AccountApi;
import org.dravoza.kgty.utils.UserCenterDBUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The user centre, from the home screen, against the stub account server. */
public class UserCenterTest extends AppTest {

	/**
	 * The balance is set after login but before the screen opens, so the wait proves that the
	 * screen fetched it: 2345 shows as 23.45元, a hundredth per unit. The account returned is the
	 * one under PHONE, which tests then check for server-side changes.
	 */
	private AccountApi.Account openUserCenter() {
		loginToHome();
		server.accounts.accounts.get(PHONE).balance = 2345;
		device.click(R.id.userCenter);
		// the balance comes from the server in the background
		device.runUntil(() -> device.front() instanceof KaguUserCenterActivity && text(R.id.accountbalance).equals("23.45元"), 5000);
		return server.accounts.accounts.get(PHONE);
	}

	/**
	 * Reads only the front screen, not a dialog over it; an id the screen lacks gives a
	 * NullPointerException here.
	 */
	private String text(int id) {
		return ((TextView) device.front().findViewById(id)).getText().toString();
	}

	/**
	 * Types into the dialog shown last; with no dialog showing, or a dialog without that view,
	 * this throws a NullPointerException.
	 */
	private void type(int id, String s) {
		((EditText) device.dialog().findViewById(id)).setText(s);
	}

	/** The balance in yuan and the counters, also on a second visit (the refresh and the opening must keep them). */
	@Test
	public void balanceAndCounters() {
		loginToHome();
		// 123456 must show as 1,234.56元: divided by 100, with a thousands separator.
		server.accounts.accounts.get(PHONE).balance = 123456;
		String id = Constant._userInfo.getId();
		// The counters are written straight into the local database before the first visit, so the
		// screen must take them from there. These five calls lead to the counts asserted below,
		// and updatebindweio, called once, gives the 1个.
		new UserCenterDBUtils(device.app).querysendsms(id, 3);
		new UserCenterDBUtils(device.app).querysendweibo(id, 2);
		new UserCenterDBUtils(device.app).updatebindweio(id);
		new UserCenterDBUtils(device.app).updatesetbirthday(id, 4);
		new UserCenterDBUtils(device.app).updatesetautograph(id, 5);
		// Two visits, each left through the title's home button, so the second opening must show
		// the same balance and counts as the first.
		for (int visit = 0; visit < 2; visit++) {
			device.click(R.id.userCenter);
			device.runUntil(() -> text(R.id.accountbalance).equals("1,234.56元"), 5000);
			assertEquals(PHONE, text(R.id.moblenumber));
			assertEquals("3条 2条 1个 4个 5个", text(R.id.sendsmsnum) + " " + text(R.id.sendweibonum) + " "
					+ text(R.id.bindweibonum) + " " + text(R.id.bindbirthdaynum) + " " + text(R.id.autographnum));
			device.click(R.id.title_home_button);
		}
	}

	@Test
	public void changeNickname() {
		AccountApi.Account a = openUserCenter();
		device.click(R.id.updateautograph);
		type(R.id.autograph_input, "咔咕迷");
		device.click(R.id.dialog_positive);
		// The nickname goes into the autograph field and comes back in R.id.autograph once the
		// server has answered. Only then are the account's nickName and the success dialog
		// checked.
		device.runUntil(() -> text(R.id.autograph).equals("咔咕迷"), 5000);
		assertEquals("咔咕迷", a.nickName);
		assertEquals(device.app.getString(R.string.nickname_succeed),
				((TextView) device.dialog().findViewById(R.id.dialog_content)).getText().toString());
	}

	@Test
	public void changePassword() {
		AccountApi.Account a = openUserCenter();
		device.click(R.id.updatepassword);
		type(R.id.inputoldpassword, PASSWORD);
		type(R.id.inputnewpassword, "abc12345");
		type(R.id.inputnewpasswordagain, "abc12345");
		device.click(R.id.dialog_positive);
		// The strength label changing to 强度中 marks the reply's arrival. The new password must then
		// be in both the server's record and the logged-in user held in Constant._userInfo.
		device.runUntil(() -> text(R.id.passwordstrength).equals("强度中"), 5000);
		assertEquals("abc12345", a.password);
		assertEquals("abc12345", Constant._userInfo.getUserPassword());
	}

	/** A code for the new number (one per five minutes), a wrong password (the server's "6"), then the change and back to the login screen. */
	@Test
	public void changePhone() {
		AccountApi.Account a = openUserCenter();
		String phone = "13900139000";
		device.click(R.id.updatenumber);
		type(R.id.inputpassword, PASSWORD);
		type(R.id.inputnewnumber, phone);
		device.click(R.id.getauthcode);
		device.runUntil(() -> "发送成功！请注意收取验证码。".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The code is read from the server rather than the screen, and the same code serves both
		// attempts below.
		String code = server.accounts.sentCode(phone, "3");
		device.click(R.id.getauthcode);
		// Read straight after the click, with no wait: the second request comes within the
		// five-minute limit.
		assertEquals("还需要等待5分钟才能使用该功能", ShadowToast.getTextOfLatestToast());
		// Same number and code but a wrong password; the change must be refused with this toast.
		type(R.id.inputpassword, "abc999");
		type(R.id.inputauthcode, code);
		device.click(R.id.okupdatebtn);
		device.runUntil(() -> "您输入的密码有误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The dialog is opened and filled again after the failure, and the earlier code is used
		// again.
		device.click(R.id.updatenumber);
		type(R.id.inputpassword, PASSWORD);
		type(R.id.inputnewnumber, phone);
		type(R.id.inputauthcode, code);
		device.click(R.id.okupdatebtn);
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 5000);
		assertEquals("手机号修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// The same Account object must now sit under the new number, with nothing left under the
		// old one.
		assertEquals(a, server.accounts.accounts.get(phone));
		assertNull(server.accounts.accounts.get(PHONE));
	}

	/** A password with the form's own characters (+ & = space) changes the phone number, then the password. */
	@Test
	public void passwordWithFormCharactersChangesPhoneThenPassword() {
		// Each of +, & and = and the space would be read as form syntax if the request carried it
		// unescaped, so both changes below depend on the app encoding it.
		String password = "ab+c&d=e f";
		String phone = "13900139000";
		// A fresh account with this password is added before launch, so this test does not use
		// loginToHome.
		AccountApi.Account a = server.accounts.add(PHONE, password);
		device.launch();
		logInAs(PHONE, password);
		device.click(R.id.userCenter);
		device.click(R.id.updatenumber);
		type(R.id.inputpassword, password);
		type(R.id.inputnewnumber, phone);
		device.click(R.id.getauthcode);
		device.runUntil(() -> "发送成功！请注意收取验证码。".equals(ShadowToast.getTextOfLatestToast()), 5000);
		type(R.id.inputauthcode, server.accounts.sentCode(phone, "3"));
		device.click(R.id.okupdatebtn);
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 5000);
		assertEquals(a, server.accounts.accounts.get(phone));
		// Logging in on the new number with the unchanged password shows that the number change
		// kept the password.
		logInAs(phone, password);
		device.click(R.id.userCenter);
		device.click(R.id.updatepassword);
		type(R.id.inputoldpassword, password);
		type(R.id.inputnewpassword, "abc12345");
		type(R.id.inputnewpasswordagain, "abc12345");
		device.click(R.id.dialog_positive);
		// the wait dialog first, then the reply's
		device.runUntil(() -> device.dialog() != null && device.dialog().findViewById(R.id.dialog_content) != null
				&& device.app.getString(R.string.password_succeed)
				.equals(((TextView) device.dialog().findViewById(R.id.dialog_content)).getText().toString()), 5000);
		assertEquals("abc12345", a.password);
	}

	/**
	 * Waits up to ten seconds for the login screen, fills its two fields on the front screen (not
	 * in a dialog), and waits for home. A wrong password ends in runUntil's AssertionError.
	 */
	private void logInAs(String phone, String password) {
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity, 10000);
		((EditText) device.front().findViewById(R.id.inputusernametext)).setText(phone);
		((EditText) device.front().findViewById(R.id.inputsecrettext)).setText(password);
		device.click(R.id.loginbutton);
		device.runUntil(() -> device.front() instanceof KaguHomeActivity, 10000);
	}

	/** Switch user, then a new login. */
	@Test
	public void logout() {
		AccountApi.Account a = openUserCenter();
		device.click(R.id.switchuser);
		device.click(R.id.dialog_positive);
		// The wait ends only when the login screen is in front and the server has emptied the
		// account's token.
		device.runUntil(() -> device.front() instanceof KaguLoginRegActivity && a.token.isEmpty(), 5000);
		assertNull(Constant._userInfo);
		// No KaguBootHreatService instance may be left running after logout.
		assertNull(device.service(KaguBootHreatService.class));
		// a new login leaves one home screen, which Back closes
		logIn();
		device.back();
		// front() is null only when the stack is empty, so no earlier screen was left under the
		// new home screen.
		assertNull(device.front());
	}
}
