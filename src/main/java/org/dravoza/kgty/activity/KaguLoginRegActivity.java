/*
 * Drives the login screen: it restores saved checkbox state and credentials from shared
 * preferences, checks a mobile-number username and a password, and hands them to an async HTTP
 * task. Results come back as broadcasts. The login receiver saves credentials, starts
 * data-fetching tasks, opens the home activity and a heartbeat service, then finishes this
 * activity. The PIN receiver reports the password-recovery result and records when the PIN was
 * sent. Every handler reuses valuesParams as scratch space for preference reads and writes, so
 * each one clears or replaces it first; receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.service.KaguBootHreatService;
import org.dravoza.kgty.service.KaguCallbackPasswordService;
import org.dravoza.kgty.task.BirthdayTask;
import org.dravoza.kgty.task.FestivalTask;
import org.dravoza.kgty.task.HistoryTask;
import org.dravoza.kgty.task.KaguLoginHttpTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.UserCenterDBUtils;

public class KaguLoginRegActivity extends KaguActivity {

	/**
	 * Time of the last throttled toast; a new toast is shown only when more than interval
	 * milliseconds have passed since this value.
	 */
	protected long toastTime = 0;
	/**
	 * Throttle window in milliseconds, so repeated taps give at most one toast per 2.5 seconds.
	 */
	protected long interval = 2500;

	private EditText inputusernametext;
	private EditText inputsecrettext;

	private TextView forgetsecretview;

	private ImageView loginbutton;
	private ImageView registernowbutton;

	private CheckBox remebersecretbox;
	private CheckBox autologinbox;

	/**
	 * Shared scratch map for preference reads and writes; it is reassigned by
	 * querySharedPreferences and cleared before most writes, so its contents only hold for the
	 * handler that last filled it.
	 */
	private Map<String, String> valuesParams;

	private EditText phonenumber;

	private ImageView positive;
	private ImageView negative;

	private Dialog findpassdialog;

	private TextView loginprogrecess;

	private TextView findpasstitle;
	private TextView findpasscontent;

	private AlertDialog loginfindpassdialog;

	private AlertDialog waittingDialog;

	private InputFilter[] inputFilters;

	/**
	 * Every receiver registered through the local registerReceiver helper, kept so onDestroy can
	 * unregister each one.
	 */
	private List<BroadcastReceiver> receiverCollection;

	protected static boolean isLoginSuccess = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		receiverCollection = new ArrayList<BroadcastReceiver>();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kagu_login_activity);

		valuesParams = new HashMap<String, String>();
		findpassdialog = new Dialog(this, R.style.myDialog);

		inputusernametext = (EditText) findViewById(R.id.inputusernametext);
		inputsecrettext = (EditText) findViewById(R.id.inputsecrettext);

		forgetsecretview = (TextView) findViewById(R.id.forgetsecretview);
		forgetsecretview.setText(Html
				.fromHtml("<u>忘记密码</u>"));

		loginbutton = (ImageView) findViewById(R.id.loginbutton);
		registernowbutton = (ImageView) findViewById(R.id.registernowbutton);

		remebersecretbox = (CheckBox) findViewById(R.id.remebersecretbox);
		autologinbox = (CheckBox) findViewById(R.id.autologinbox);

		inputFilters = new InputFilter[1];
		// Caps password length at Constant.USER_MAX_USERPASSWORD; the length cut itself is done by
		// the super call, and the override only updates toastTime when typing hits the cap.
		inputFilters[0] = new InputFilter.LengthFilter(Constant.USER_MAX_USERPASSWORD) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.length() > 0 && dest.length() == Constant.USER_MAX_USERPASSWORD
						&& System.currentTimeMillis() - toastTime > interval) {
					toastTime = System.currentTimeMillis();
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		};
		inputsecrettext.setFilters(inputFilters);

		// By the time onClick runs, the CheckBox has already toggled itself, so isChecked()
		// reflects the user's new choice.
		remebersecretbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valuesParams.clear();
				// While auto-login is on, remember-password must stay on, so the click is undone
				// by flipping the box back and a throttled toast explains why; nothing is written
				// to preferences in this branch.
				if (autologinbox.isChecked()) {
					if (remebersecretbox.isChecked()) {
						remebersecretbox.setChecked(false);
					} else {
						remebersecretbox.setChecked(true);
					}
					if (System.currentTimeMillis() - toastTime > interval) {
						toastTime = System.currentTimeMillis();
						Toast toast = Toast.makeText(KaguLoginRegActivity.this,
								R.string.setup_remeber_error,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} else if (remebersecretbox.isChecked()) {
					valuesParams.put("remember_password", "1");
					DbUtils.insertSharedPreferences("system_setup",
							valuesParams, KaguLoginRegActivity.this);
				} else if (!remebersecretbox.isChecked()) {
					valuesParams.put("remember_password", "0");
					DbUtils.insertSharedPreferences("system_setup",
							valuesParams, KaguLoginRegActivity.this);
				}
			}

		});

		// Turning auto-login on also forces remember-password on and stores both flags together;
		// turning it off writes only auto_login and leaves remember_password as it was.
		autologinbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valuesParams.clear();
				if (autologinbox.isChecked()) {
					remebersecretbox.setChecked(true);
					valuesParams.clear();
					valuesParams.put("auto_login", "1");
					valuesParams.put("remember_password", "1");
					DbUtils.insertSharedPreferences("system_setup",
							valuesParams, KaguLoginRegActivity.this);
				} else if (!autologinbox.isChecked()) {
					valuesParams.put("auto_login", "0");
					DbUtils.insertSharedPreferences("system_setup",
							valuesParams, KaguLoginRegActivity.this);
				}
			}

		});

		// Allows one recovery request per five minutes, measured from the PIN time that
		// MySendPinReceiver stores in login_info; a missing value counts as 0, so the first
		// request always passes.
		forgetsecretview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// 当前时间转成毫秒
				long time = c.getTimeInMillis();

				String[] elements = { Constant.GETPASSWORD_PIN_TIME };
				valuesParams = DbUtils.querySharedPreferences("login_info",
						KaguLoginRegActivity.this, elements);
				// 距上次获取验证码的时间
				long difference = time
						- Long.parseLong(valuesParams
								.get(Constant.GETPASSWORD_PIN_TIME) == null ? "0"
								: valuesParams
										.get(Constant.GETPASSWORD_PIN_TIME));
				// Worked example: 90 s since the last request gives difference 90000, and (300000
				// - 90000) / 60000 + 1 = 3 + 1 = 4 minutes, because integer division rounds down
				// and the +1 rounds up.
				if (difference < 5 * (60 * 1000)) {
					String alertStr = "还需要等待"
							+ String.valueOf((5 * 60 * 1000 - difference)
									/ (60 * 1000) + 1) + "分钟才能使用该功能";
					Toast toast = Toast.makeText(KaguLoginRegActivity.this,
							alertStr, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The dialog's views are looked up again after each setContentView, so
					// positive and negative always point to the dialog that is showing.
					findpassdialog.setContentView(
							R.layout.kagu_login_findpass_dialog);
					findpassdialog.show();
					phonenumber = (EditText) findpassdialog
							.findViewById(R.id.phonenumber_input);
					positive = (ImageView) findpassdialog
							.findViewById(R.id.dialog_positive);
					negative = (ImageView) findpassdialog
							.findViewById(R.id.dialog_negative);

					negative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							findpassdialog.dismiss();
						}
					});

					positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// Accepts 11-digit numbers starting with 13, with 15 followed by any
							// digit but 4, or with 18 followed by 0 or 5 to 9, then eight more
							// digits.
							Pattern p = Pattern.compile("^((13[0-9])|(15[^4," +
									"\\D])|(18[0,5-9]))\\d{8}$");
							Matcher m = p.matcher(phonenumber
									.getText()
									.toString());

							if (m.matches()) {
								findpassdialog.dismiss();

								Intent intent = new Intent(
										KaguLoginRegActivity.this,
										KaguCallbackPasswordService.class);
								intent.putExtra("sendnumber", phonenumber
										.getText().toString());

								// The waiting dialog stays open until MySendPinReceiver cancels
								// it, after KaguCallbackPasswordService broadcasts its result.
								waittingDialog = new AlertDialog.Builder(
										KaguLoginRegActivity.this).show();
								waittingDialog.setContentView(
										R.layout.kagu_dialog_search);
								loginprogrecess = (TextView) waittingDialog
										.findViewById(R.id.search_text);
								loginprogrecess.setText("正在获取中...");
								startService(intent);
							} else if (StringUtils.isEmpty(phonenumber
									.getText().toString())) {
								Toast toast = Toast.makeText(
										KaguLoginRegActivity.this,
										R.string.share_error_alert9,
										Toast.LENGTH_SHORT);
								toast.show();
							} else if (!m.matches()) {
								Toast toast = Toast.makeText(
										KaguLoginRegActivity.this,
										R.string.share_error_alert13,
										Toast.LENGTH_SHORT);
								toast.show();
							} else if (System.currentTimeMillis() - toastTime
									> interval) {
								toastTime = System.currentTimeMillis();

								Toast toast = Toast.makeText(
										KaguLoginRegActivity.this,
										R.string.usernameError,
										Toast.LENGTH_SHORT);
								toast.show();
							}

						}
					});
				}
			}
		});

		// The soft keyboard is hidden first so the waiting dialog and any toast are not covered.
		loginbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(inputusernametext.getWindowToken(), 0);

				// All three conditions must hold to log in; the else-if chain below reports only
				// the first failing one, in the order empty username, wrong username length, then
				// empty password.
				if (!StringUtils.isEmpty(inputusernametext.getText()
						.toString()) &&
						inputusernametext.getText().toString().length() == Constant.MOBILE_NUMBER &&
						!StringUtils.isEmpty(inputsecrettext.getText()
								.toString())) {

					waittingDialog = new AlertDialog.Builder(
							KaguLoginRegActivity.this).show();
					waittingDialog.setContentView(R.layout.kagu_dialog_search);
					loginprogrecess = (TextView) waittingDialog.findViewById(
							R.id.search_text);
					loginprogrecess.setText(R.string.logining);

					// Cleared once, so the second insert below writes both remember_password and
					// auto_login; the checkbox state is saved before the request is sent, whatever
					// its result.
					valuesParams.clear();
					if (remebersecretbox.isChecked()) {
						valuesParams.put("remember_password", "1");
						DbUtils.insertSharedPreferences("system_setup",
								valuesParams, KaguLoginRegActivity.this);
					} else {
						valuesParams.put("remember_password", "0");
						DbUtils.insertSharedPreferences("system_setup",
								valuesParams, KaguLoginRegActivity.this);
					}

					if (autologinbox.isChecked()) {
						valuesParams.put("auto_login", "1");
						DbUtils.insertSharedPreferences("system_setup",
								valuesParams, KaguLoginRegActivity.this);
					} else {
						valuesParams.put("auto_login", "0");
						DbUtils.insertSharedPreferences("system_setup",
								valuesParams, KaguLoginRegActivity.this);
					}

					String userName = inputusernametext.getText().toString();
					String userPassword = inputsecrettext.getText().toString();

					// The action string passed here is the one MyLoginReceiver is registered for
					// in onCreate, which is how the task's result gets back to this activity.
					KaguLoginHttpTask kght = new KaguLoginHttpTask(
							KaguLoginRegActivity.this,
							userName,
							userPassword,
							"org.dravoza.kgty.action.action_login_service");
					// Both fields are URL-encoded into a form body; the Java platform always
					// supports UTF-8, so the catch is only there because the encode signature
					// declares the exception.
					try {
						kght.execute("https://sso.example/clientsso/casxxxkoologin.action",
								"username=" + URLEncoder.encode(userName, "UTF-8") + "&password=" +
										URLEncoder.encode(userPassword, "UTF-8"),
								null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (StringUtils.isEmpty(inputusernametext.getText()
						.toString())) {
					Toast toast = Toast.makeText(KaguLoginRegActivity.this,
							R.string.share_error_alert9,
							Toast.LENGTH_SHORT);
					toast.show();
				} else if (inputusernametext.getText().toString()
						.length() != Constant.MOBILE_NUMBER) {
					// A wrong-length username gives a throttled toast, unlike an empty one, which
					// always toasts.
					if (System.currentTimeMillis() - toastTime > interval) {
						toastTime = System.currentTimeMillis();

						Toast toast = Toast.makeText(KaguLoginRegActivity.this,
								R.string.usernameError,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} else if (System.currentTimeMillis() - toastTime > interval) {
					toastTime = System.currentTimeMillis();

					showToast(KaguLoginRegActivity.this,
							R.string.share_error_alert12, Toast.LENGTH_SHORT);
				}
			}
		});

		registernowbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(),
						KaguRegisterActivity.class);
				startActivity(i);
			}
		});

		// Both receivers use the same broadcast permission, so only senders that hold it can
		// deliver results here.
		registerReceiver("org.dravoza.kgty.action.action_login_service",
				new MyLoginReceiver());
		registerReceiver("org.dravoza.kgty.action.action_find_password",
				new MySendPinReceiver());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes every activity tracked by CollectionActivity, which this one joined in
		// onCreate; the super call still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CollectionActivity.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		// The map is replaced just below; this clear only empties the old map object.
		valuesParams.clear();

		String[] elements = { "auto_login", "remember_password" };
		valuesParams = DbUtils.querySharedPreferences("system_setup",
				KaguLoginRegActivity.this, elements);

		// A flag counts as on only when it is exactly "1", so a missing key leaves the box
		// unchecked.
		autologinbox.setChecked("1".equals(valuesParams.get(elements[0])));
		remebersecretbox.setChecked("1".equals(valuesParams.get(elements[1])));
		// Saved credentials fill the fields only when remember-password is on; otherwise the
		// fields keep whatever they held before.
		if ("1".equals(valuesParams.get(elements[1]))) {
			String[] elements1 = { Constant.LOGIN_USERNAME,
					Constant.LOGIN_PASSWORD };
			valuesParams = DbUtils.querySharedPreferences("login_info",
					KaguLoginRegActivity.this, elements1);
			inputusernametext.setText(valuesParams.get(Constant.LOGIN_USERNAME));
			inputsecrettext.setText(valuesParams.get(Constant.LOGIN_PASSWORD));
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Null entries are skipped; the list only holds receivers added by the local
		// registerReceiver helper.
		for (int i = 0; i < receiverCollection.size(); i++) {
			if (receiverCollection.get(i) != null) {
				unregisterReceiver(receiverCollection.get(i));
			}
		}
		// Empties the global file URI list when this activity is destroyed, whether or not login
		// succeeded.
		if (Constant.fileUriList != null) {
			Constant.fileUriList.clear();
		}
		super.onDestroy();
	}

	/**
	 * Handles the broadcast from KaguLoginHttpTask; a "res" extra of "0" means success, and any
	 * other value gives a throttled failure toast.
	 */
	private class MyLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getStringExtra("res").equals("0")) {

				// On success the credentials come from Constant._userInfo rather than the text
				// fields, and they are saved under login_info for onResume to restore.
				valuesParams.clear();
				valuesParams.put(Constant.LOGIN_USERNAME,
						Constant._userInfo.getUserName());
				valuesParams.put(Constant.LOGIN_PASSWORD,
						Constant._userInfo.getUserPassword());
				DbUtils.insertSharedPreferences("login_info", valuesParams,
						KaguLoginRegActivity.this);

				UserCenterDBUtils dbHelper = new UserCenterDBUtils(
						KaguLoginRegActivity.this);
				dbHelper.insertNewNick(Constant._userInfo.getId());

				Constant._isLogin = true;

				// The three global URI lists and the festival count are reset before the new tasks
				// are started.
				final String searchDate = StringUtils.getDate().get(0);
				Constant._festivalUriList.clear();
				Constant._historyUriList.clear();
				Constant._birthdayUriList.clear();

				Constant._festival_count = 0;

				ContentResolver cr = getContentResolver();
				Map<Integer, List<Long>> NearlyBirthday = AbstractContactAccessor
						.getInstance().queryNearlyBirthday(cr);

				// The birthday task runs only when queryNearlyBirthday returns at least one
				// contact under key 1, 2 or 3; the history and festival tasks always run for
				// searchDate.
				if (NearlyBirthday.get(1).size() > 0
						|| NearlyBirthday.get(2).size() > 0
						|| NearlyBirthday.get(3).size() > 0) {
					BirthdayTask myBirthdayTask = new BirthdayTask(
							KaguLoginRegActivity.this);
					myBirthdayTask.execute("http://203.0.113.10/storage1/FrontShow/Birthday//index.json");
				}

				HistoryTask myHistoryTask = new HistoryTask(
						KaguLoginRegActivity.this);
				myHistoryTask.execute("http://203.0.113.10/storage1/FrontShow/History/"
						+ searchDate + "/index.json");

				FestivalTask myFestivalTask2 = new FestivalTask(
						KaguLoginRegActivity.this, 0);
				myFestivalTask2.execute("http://203.0.113.10/storage1/FrontShow/Festival/"
						+ searchDate + "/index.json");

				// The home activity receives isLogin = 0 and the heartbeat service gets the user
				// id; this activity then finishes, so back from home does not return here.
				Intent it2 = new Intent();
				it2.putExtra("isLogin", 0);
				it2.setClass(KaguLoginRegActivity.this, KaguHomeActivity.class);
				startKaguActivity(it2);

				Intent it1 = new Intent(KaguLoginRegActivity.this,
						KaguBootHreatService.class);
				it1.putExtra("userId", Constant._userInfo.getId());
				startKaguService(it1);

				KaguLoginRegActivity.this.finish();

			} else if (System.currentTimeMillis() -
					toastTime > interval) {
				toastTime = System.currentTimeMillis();

				Toast toast = Toast.makeText(KaguLoginRegActivity.this,
						R.string.share_error_alert3,
						Toast.LENGTH_SHORT);
				toast.show();
			}
			// The waiting dialog is closed on both success and failure; it was created by the
			// login click before the task started.
			waittingDialog.cancel();
		}
	}

	/**
	 * Handles the recovery result from KaguCallbackPasswordService: it closes the waiting dialog
	 * and shows an info dialog whose text depends on the "result" extra.
	 */
	private class MySendPinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String res = intent.getStringExtra("result");

			waittingDialog.cancel();

			loginfindpassdialog = new AlertDialog.Builder(
					KaguLoginRegActivity.this).show();
			loginfindpassdialog.setContentView(
					R.layout.kagu_loginfindpass_dialog);
			findpasstitle = (TextView) loginfindpassdialog.findViewById(
					R.id.dialog_title);
			findpasscontent = (TextView) loginfindpassdialog.findViewById(
					R.id.dialog_content);

			findpasstitle.setText(R.string.pointout);
			positive = (ImageView) loginfindpassdialog.findViewById(
					R.id.dialog_positive);

			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loginfindpassdialog.cancel();
				}
			});

			// The comparison ignores case. Only on success is the current time saved as the PIN
			// time, which starts the five-minute wait that the forgot-password click enforces.
			if (res.toLowerCase().equals("success")) {
				findpasscontent.setText(R.string.findsecretinfo);
				Calendar c = Calendar.getInstance();
				// 当前时间转成毫秒
				long time = c.getTimeInMillis();
				// The time is added to whatever valuesParams holds at this point, and that whole
				// map is written to login_info.
				valuesParams.put(Constant.GETPASSWORD_PIN_TIME,
						String.valueOf(time));
				DbUtils.insertSharedPreferences("login_info",
						valuesParams, KaguLoginRegActivity.this);
			} else {
				findpasscontent.setText(R.string.findsecreterror);
			}

		}
	}

	/**
	 * Overloads the Context method so each receiver is registered for one action, guarded by
	 * Constant.BROADCAST_PERMISSION, and recorded for unregistration in onDestroy.
	 */
	public void registerReceiver(String action_name, BroadcastReceiver br) {

		IntentFilter filter = new IntentFilter();
		filter.addAction(action_name);
		registerReceiver(br, filter, Constant.BROADCAST_PERMISSION, null);
		receiverCollection.add(br);
	}

}
