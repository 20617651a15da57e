/*
 * Shows the signed-in user's account page, with phone number, nickname, password strength, balance
 * and usage totals, and lets the user change the phone number, nickname or password or log out.
 * onCreate reads values from the shared Constant._userInfo and from UserCenterDBUtils, fills the
 * views and registers the broadcast receivers. onClick loads the chosen form into one reusable
 * Dialog, checks the input and starts a background task. Each task's outcome comes back as a
 * broadcast to an inner receiver, which cancels the waiting dialog created at submit time and
 * updates the views, Constant._userInfo and the login_info preferences. onResume refreshes the
 * balance through AccountTask, and onDestroy unregisters every receiver.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguBootHreatService;
import org.dravoza.kgty.task.GetAuthCodeTask;
import org.dravoza.kgty.task.HttpTask;
import org.dravoza.kgty.task.KaguModifyUserInfoTask;
import org.dravoza.kgty.task.KaguUserCenterUpdatenumTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.UserCenterDBUtils;

/*
 * 内容：用户中心展示视图
 */
public class KaguUserCenterActivity extends KaguActivity implements
		OnClickListener {

	private TextView switchtitle; // 注销按钮框标题
	private TextView switchcontent; // 注销提示内容
	private AlertDialog usercenterswitchdialog; // 注销提示框
	private TextView accountbalance; // 账户余额展示
	private ViewGroup updatenumber; // 菜单修改电话码
	private ViewGroup updateautograph; // 菜单修改签名
	private ViewGroup updatepassword; // 菜单修改密码
	private ImageView okswitchuser; // 注销提示框确定按钮
	private ImageView cancelswitchuser; // 注销提示框取消按钮
	private ImageView switchuser; // 注销按钮

	private TextView moblenumber; // 电话菜单条目
	private TextView autograph; // 签名菜单条目
	private TextView passwordstrengt; // 密码菜单条目
	private TextView suggestmodify; // 密码强度建议修改
	private TextView sendsmsnum; // 共发送短信统计
	private TextView sendweibonum; // 共发送微博统计
	private TextView bindweibonum; // 绑定微博账号统计
	private TextView bindbirthdaynum; // 绑定生日提醒账号统计
	private TextView autographnum; // 签名修改统计
	private String number = ""; // 获取用户手机号码
	private String autographname; // 获取用户签名
	private String passwordrange; // 获取用户密码
	private String showStrent; // 密码强度提示
	private AlertDialog updateDialog; // 更新结果提示框
	private TextView updateTitle; // 更新结果提示框标题
	private TextView updateContent; // 更新结果提示框内容
	private ImageView positive; // 更新结果提示确定按钮
	private String balance; // 账户余额变量
	private EditText autographtext; // 对话框修改签名内容
	/**
	 * Preferences map shared by the auth-code and password flows. The get-code handler replaces it
	 * with values read from login_info. Both receivers then add one key and write the whole map
	 * back, so every key it holds at that moment is saved again.
	 */
	private Map<String, String> valuesParams;
	/**
	 * Scratch value reused by every TextWatcher to move the caret to the end after filtering; it
	 * means nothing between callbacks.
	 */
	private int len;// 记录光标的位置
	/**
	 * One Dialog instance is reused for all three edit forms. Each click calls setContentView to
	 * swap its layout, so the EditText and button fields refer to whichever form was shown last.
	 */
	private Dialog usercenterdialog;// 用户中心修改对话框
	private AlertDialog waittingDialog; // 正在提交提示框
	private TextView registerProgrecess; // 正在提交提示框内容
	private EditText inputoldpassword; // 更新密码对话框，旧密码
	private EditText inputnewpassword; // 更新密码对话框，新密码
	private EditText inputnewpasswordagain; // 更新密码对话框，再次输入新密码
	private ImageView updateconfirmbutton; // 更新密码对话框确认按钮
	private ImageView updatecancelbutton; // 更新密码对话框取消按钮
	private ImageView dialogpositive; // 对话框确定按钮
	private ImageView dialognegative; // 对话框取消按钮
	private int miniblogrecord; // 微博发布统计
	private int birthdayrecord; // 设置生日提醒统计
	private int messagerecord; // 手机短信发送统计
	private int autographnumber; // 签名修改统计
	private int bindminiblog; // 绑定微博统计
	private MyUpdateNicknameReceiver myUpdateNicknameReceiver; // 修改昵称接收广播
	private MyUpdatePasswordReceiver myUpdatePasswordReceiver; // 修改密码接收广播
	private GetAuthCodeReceiver getAuthCodeReceiver; // 获取验证码接受广播
	private UpdateNumberLoginReceiver updateNumberLoginReceiver; // 接受更新电话号码结果广播
	/**
	 * Gets one entry per registerReceiver call, so a receiver registered for several actions
	 * appears here several times; onDestroy unregisters through the individual fields instead.
	 */
	private List<BroadcastReceiver> receiverCollection; // 接受广播集合
	private InputFilter[] inputFilters; // 输入过滤器
	private InputFilter[] inputFiltersPass;
	/**
	 * Throttle window in milliseconds for repeated toasts. A toast guarded by toastTime shows only
	 * when more than 2500 ms have passed since toastTime was last set, and the length filters also
	 * reset toastTime.
	 */
	protected long interval = 2500; // 时间间隔（毫秒）
	protected long toastTime = 0;
	private EditText inputpassword; // 输入旧手机号码的密码
	private EditText inputnewnumber; // 输入新手机号码
	private EditText inputauthcode; // 输入验证码
	private String inputpass; // 旧手机密码
	/**
	 * Session counters start at 0 and are added to the stored totals in onCreate.
	 */
	private int brithdayCount = 0; // 简单统计在一个会话中，同一用户设置生日提醒的次数
	private int nickNameCount = 0;
	private String inputnewnum; // 新手机号码
	private String authcode; // 验证码
	private ProgressDialog waitDialog; // 正在更新的进度条
	/**
	 * Operation code sent as opType: "1" for the nickname change and "0" for the password change.
	 */
	private String optype; // 控制器识别码
	private ImageView okupdatebtn; // 更新电话号码确定监听按钮
	private String originalnum; // 原来的电话号码
	private ImageView cancelbtn; // 更新电话号码取消监听按钮
	private ImageView getauthcode; // 获取验证码监听按钮
	
	private ImageView title_home_button;

	/*
	 * 主方法，初始化页面布局文件、视图控件和接受广播对象
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		// FEATURE_CUSTOM_TITLE has to be requested before setContentView, and setFeatureInt can
		// only install the title layout after it, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.kagu_usercenter_activity);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.tage_title_bar);

		// The title text and home button sit in the custom title bar layout, so they are looked up
		// through getWindow() rather than the content view.
		TextView headervew = (TextView) getWindow().findViewById(
				R.id.title_text_view);
		headervew.setText("用户中心");
		
		title_home_button = (ImageView) getWindow().findViewById(R.id.title_home_button);
		title_home_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		UserCenterDBUtils userdb = new UserCenterDBUtils(
				KaguUserCenterActivity.this);
		// Reads the stored totals for the current user id. If several rows come back, the loop
		// keeps the last row's values; if the cursor is null, all totals stay 0.
		Cursor cursor = userdb.queryUserCenterInfo(Constant._userInfo.getId());// 查询数据
		if (cursor != null) {
			// 如果查询结果不为空，则循环取出绑定微博数、设置生日提醒次数、发送短信总数、发送微博总数、修改签名次数
			while (cursor.moveToNext()) {
				bindminiblog = cursor.getInt(cursor
						.getColumnIndex("bindweibonum"));
				birthdayrecord = cursor.getInt(cursor
						.getColumnIndex("setbirthdaynum"));
				messagerecord = cursor.getInt(cursor
						.getColumnIndex("sendsmsnum"));
				miniblogrecord = cursor.getInt(cursor
						.getColumnIndex("sendweibonum"));
				autographnumber = cursor.getInt(cursor
						.getColumnIndex("setautographnum"));
			}
			cursor.close();
		}
		userdb.close();
		// 当页面开启的时候，将当前用户在一个会话中设置生日提醒的个数，加到总的数据库数据中，随后进行展示
		UserCenterDBUtils userdb2 = new UserCenterDBUtils(
				KaguUserCenterActivity.this);
		// Writes back the loaded total plus the session counter; while both counters hold their
		// initial 0, the total is rewritten as read. Each update uses its own UserCenterDBUtils
		// instance.
		userdb2.updatesetbirthday(Constant._userInfo.getId(), birthdayrecord + brithdayCount);
		// 当页面开启的时候，将当前用户在一个会话中修改签名的个数，加到总的数据库数据中，随后进行展示
		UserCenterDBUtils userdb3 = new UserCenterDBUtils(
				KaguUserCenterActivity.this);
		userdb3.updatesetautograph(Constant._userInfo.getId(), autographnumber + nickNameCount);

		valuesParams = new HashMap<String, String>();
		// 自定义dialog对象初始化
		usercenterdialog = new Dialog(KaguUserCenterActivity.this,
				R.style.myDialog);

		// 初始化广播接受集合
		receiverCollection = new ArrayList<BroadcastReceiver>();

		// 设置自定义的输入过滤
		inputFilters = new InputFilter[1];
		// Caps the nickname at 10 characters. When a character is typed into an already full
		// field, the throttle timestamp is refreshed, which also holds back the empty-nickname
		// toast in the confirm handler for 2.5 s. The actual cut comes from LengthFilter.
		inputFilters[0] = new InputFilter.LengthFilter(10) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.length() > 0 && dest.length() == 10) {
					if (System.currentTimeMillis() - toastTime > interval) {
						toastTime = System.currentTimeMillis();
					}
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		};

		// 设置密码框输入过滤
		inputFiltersPass = new InputFilter[1];
		// Same pattern for both new-password fields, with the cap taken from
		// Constant.USER_MAX_USERPASSWORD.
		inputFiltersPass[0] = new InputFilter.LengthFilter(Constant.USER_MAX_USERPASSWORD) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.length() > 0 && dest.length() == Constant.USER_MAX_USERPASSWORD) {
					if (System.currentTimeMillis() - toastTime > interval) {
						toastTime = System.currentTimeMillis();
					}
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		};

		// 从全局变量中，获取用户手机号码、签名、密码、余额并处理。
		number = Constant._userInfo.getUserName(); // 获取用户手机号码
		autographname = Constant._userInfo.getNickName(); // 获取用户签名
		passwordrange = Constant._userInfo.getUserPassword(); // 获取用户密码
		balance = Constant._userInfo.getBalance(); // 获取账户余额
		// The stored balance is in fen: dividing by 100 gives yuan, and at least one fraction
		// digit is kept. For example, "1234" shows as 12.34 and "1200" as 12.0.
		// NumberFormat.getInstance() follows the default locale, so a grouping separator may
		// appear, as in 1,234.56.
		if (!StringUtils.isEmpty(balance)) {
			double bb = Double.parseDouble(balance) / 100; // 将账户余额单位由分转化为元
			NumberFormat floa = NumberFormat.getInstance();
			floa.setMinimumFractionDigits(1);
			balance = floa.format(bb);
		}

		// 初始化修改密码、修改签名时对应的等待进度条
		waitDialog = new ProgressDialog(KaguUserCenterActivity.this);
		// Cancelling the progress dialog clears the shared Constant._httpflag.
		waitDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Constant._httpflag = false;
			}
		});

		// 获取各个视图控间对象并初始化监听器
		// 修改电话号码的布局监听器
		updatenumber = (ViewGroup) findViewById(R.id.updatenumber);
		updatenumber.setOnClickListener(this);

		// 修改签名的布局监听器
		updateautograph = (ViewGroup) findViewById(R.id.updateautograph);
		updateautograph.setOnClickListener(this);

		// 修改密码的布局监听器
		updatepassword = (ViewGroup) findViewById(R.id.updatepassword);
		updatepassword.setOnClickListener(this);

		// 展示出当前用户的手机号码
		moblenumber = (TextView) findViewById(R.id.moblenumber);
		// 展示出当前用户签名
		autograph = (TextView) findViewById(R.id.autograph);
		// 密码强度提示
		passwordstrengt = (TextView) findViewById(R.id.passwordstrength);
		suggestmodify = (TextView) findViewById(R.id.suggestmodify);
		// 账户余额展示
		accountbalance = (TextView) findViewById(R.id.accountbalance);
		// 手机发送短信总数统计
		sendsmsnum = (TextView) findViewById(R.id.sendsmsnum);
		// 手机发布微博统计
		sendweibonum = (TextView) findViewById(R.id.sendweibonum);
		// 手机绑定微博账号统计
		bindweibonum = (TextView) findViewById(R.id.bindweibonum);
		// 生日提醒绑定统计
		bindbirthdaynum = (TextView) findViewById(R.id.bindbirthdaynum);
		// 修改签名统计
		autographnum = (TextView) findViewById(R.id.autographnum);

		// 注销按钮监听
		switchuser = (ImageView) findViewById(R.id.switchuser);
		switchuser.setOnClickListener(this);

		// 初始化视图控间 TextView显示
		moblenumber.setText(number);
		// Falls back to the phone number when no nickname is set; onResume sets this text again
		// from Constant._userInfo.
		if (autographname == null) {
			autograph.setText(number);
		} else {
			autograph.setText(autographname);
		}
		// 密码强度提示处理逻辑
		showStrent = showStrent(passwordrange.length());
		if (showStrent.equals("强度低")) {
			passwordstrengt.setText(showStrent);
			passwordstrengt
					.setTextColor(getResources().getColor(R.color.hongse));
			suggestmodify.setText("（建议修改）");
		} else if (showStrent.equals("强度中")) {
			passwordstrengt.setText(showStrent);
			passwordstrengt
					.setTextColor(getResources().getColor(R.color.yellow));
			suggestmodify.setText(null);
		} else {
			passwordstrengt.setText(showStrent);
			passwordstrengt
					.setTextColor(getResources().getColor(R.color.green));
			suggestmodify.setText(null);
		}
		// 对应的统计展示在相应的TextView中
		accountbalance.setText(balance + "元");
		// String.valueOf(x + "") is just the decimal text of each counter, followed by its unit
		// suffix.
		sendweibonum
				.setText(String.valueOf(miniblogrecord + "") + "条");
		sendsmsnum.setText(String.valueOf(messagerecord + "") + "条");
		bindweibonum.setText(String.valueOf(bindminiblog + "") + "个");
		bindbirthdaynum.setText(String.valueOf(birthdayrecord + "") + "个");
		autographnum.setText(String.valueOf(autographnumber + "") + "个");

		// 初始化更新密码广播对象
		myUpdatePasswordReceiver = new MyUpdatePasswordReceiver();
		// 初始化修改昵称广播对象
		myUpdateNicknameReceiver = new MyUpdateNicknameReceiver();
		// 初始化更新电话号码接受对象
		updateNumberLoginReceiver = new UpdateNumberLoginReceiver();
		// 获取验证码接受结果广播
		getAuthCodeReceiver = new GetAuthCodeReceiver();

		// 注册广播接受
		// 获取验证码广播action
		registerReceiver(
				"org.dravoza.kgty.action.action_updatephoneauthcodesucess",
				getAuthCodeReceiver);
		// 更新密码广播action
		registerReceiver("org.dravoza.kgty.action.action_update_password",
				myUpdatePasswordReceiver);
		// 更新昵称广播action
		registerReceiver("org.dravoza.kgty.action.action_update_nickname",
				myUpdateNicknameReceiver);
		// 更新电话号码成功广播action
		registerReceiver("org.dravoza.kgty.action.action_updatenumbersucess",
				updateNumberLoginReceiver);
		// 更新电话号码失败广播action
		registerReceiver("org.dravoza.kgty.action.action_updatephonenumberfail",
				updateNumberLoginReceiver);
		// UpdateNumberLoginReceiver gets one registration per result action, for success and for
		// each failure kind; its onReceive tells them apart by the intent action.
		registerReceiver("org.dravoza.kgty.action.action_phonenumberformaterror",
				updateNumberLoginReceiver);
		registerReceiver("org.dravoza.kgty.action.action_inputpasserror", updateNumberLoginReceiver);
		registerReceiver("org.dravoza.kgty.action.action_oldaccountnone", updateNumberLoginReceiver);
		registerReceiver("org.dravoza.kgty.action.action_phonenumberexist",
				updateNumberLoginReceiver);
		registerReceiver("org.dravoza.kgty.action.action_inputauthcodetimeout",
				updateNumberLoginReceiver);
		registerReceiver("org.dravoza.kgty.action.action_inputauthcodeerror", updateNumberLoginReceiver);
		registerReceiver("org.dravoza.kgty.action.action_inputinfoisnull", updateNumberLoginReceiver);
	}

	/*
	 * 点击分别执行每个点击按钮的事件：注销、修改电话号码、修改签名、修改密码
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchuser:
			// A fresh AlertDialog is shown first, then its content is replaced by the custom
			// confirm layout. findViewById on the dialog finds these views only after
			// setContentView.
			usercenterswitchdialog = new AlertDialog.Builder(
					KaguUserCenterActivity.this).show();
			usercenterswitchdialog.setContentView(R.layout.kagu_dialog_confirm);
			// TextView获取以及相应的内容与字体设置
			switchtitle = (TextView) usercenterswitchdialog
					.findViewById(R.id.dialog_title);
			switchtitle.setText(R.string.pointout);
			switchcontent = (TextView) usercenterswitchdialog
					.findViewById(R.id.dialog_content);
			switchcontent.setText(R.string.isLogout);
			switchcontent.setTextSize(15);

			okswitchuser = (ImageView) usercenterswitchdialog
					.findViewById(R.id.dialog_positive);
			okswitchuser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					Constant._isBeatStop = false;
					// The logout request string is built from Constant._userInfo before it is set
					// to null below, so the id and token are still there. The heartbeat service is
					// then stopped, and the login screen is brought forward with CLEAR_TOP, which
					// removes activities above it if it is already in the task.
					HttpTask myTask = new HttpTask();
					myTask.execute("https://user.example/Logout", "usrname="
							+ Constant._userInfo.getId() + "&token="
							+ Constant._userInfo.getSingleToken());
					stopService(new Intent(KaguUserCenterActivity.this,
							KaguBootHreatService.class));
					i.setClass(KaguUserCenterActivity.this,
							KaguLoginRegActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Constant._userInfo = null;
					startActivity(i);
					usercenterswitchdialog.cancel();
					finish();
				}
			});
			cancelswitchuser = (ImageView) usercenterswitchdialog
					.findViewById(R.id.dialog_negative);
			cancelswitchuser.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					usercenterswitchdialog.cancel();
				}
			});
			break;
		// Phone-number change form with a password, a new number and a six-digit code; the
		// getauthcode button requests the code.
		case R.id.updatenumber:
			usercenterdialog
					.setContentView(R.layout.kagu_usercenter_updatenumber_dialog);
			usercenterdialog.show();
			inputpassword = (EditText) usercenterdialog
					.findViewById(R.id.inputpassword);
			inputauthcode = (EditText) usercenterdialog
					.findViewById(R.id.inputauthcode);
			inputnewnumber = (EditText) usercenterdialog
					.findViewById(R.id.inputnewnumber);
			okupdatebtn = (ImageView) usercenterdialog
					.findViewById(R.id.okupdatebtn);
			cancelbtn = (ImageView) usercenterdialog
					.findViewById(R.id.cancelbtn);
			getauthcode = (ImageView) usercenterdialog
					.findViewById(R.id.getauthcode);

			// 监听获取验证码按钮
			getauthcode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Enforces at least five minutes (300000 ms) between code requests, using the
					// time saved by GetAuthCodeReceiver. The remaining wait is rounded up to whole
					// minutes: with 90000 ms elapsed, 210000 ms remain, 210000/60000 = 3, plus 1
					// gives 4 minutes.
					Calendar c = Calendar.getInstance();
					long time = c.getTimeInMillis();
					String[] elements = new String[] { Constant.USERCENTER_GET_PIN_TIME };
					valuesParams = DbUtils.querySharedPreferences("login_info",
							KaguUserCenterActivity.this, elements);
					long difference = time
							- Long.parseLong(valuesParams
									.get(Constant.USERCENTER_GET_PIN_TIME));
					// 两次获取验证码至少间隔5分钟
					if (difference < 300000) {
						String alertStr = "还需要等待"
								+ String.valueOf((300000 - difference) / 60000 + 1)
								+ "分钟才能使用该功能";
						Toast.makeText(KaguUserCenterActivity.this, alertStr,
								Toast.LENGTH_SHORT).show();
					} else {
						String type = "3";
						inputpass = inputpassword.getText().toString();
						inputnewnum = inputnewnumber.getText().toString();
						inputnewnum = inputnewnumber.getText().toString();
						// Accepts 11-digit numbers whose leading characters fall into the 13, 15
						// or 18 prefix groups, followed by eight digits. For example, 13812345678
						// matches, while 15412345678 does not because 4 is excluded after 15.
						Pattern p = Pattern
								.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
						// A code is requested only if the password is non-empty, equals the stored
						// one and the new number matches. Otherwise the first failing check, in
						// the order empty password, wrong password, empty number, bad format,
						// picks the message.
						Matcher m = p.matcher(inputnewnum);
						// 如果输入的密码正确并且新手机号符合格式
						if (!(StringUtils.isEmpty(inputpass))
								&& m.matches()
								&& inputpass.equals(Constant._userInfo
										.getUserPassword())) {
							// 向服务器申请验证码
							GetAuthCodeTask gct = new GetAuthCodeTask(
									inputnewnum, type,
									KaguUserCenterActivity.this);

							// When the action_updatephoneauthcodesucess broadcast arrives,
							// GetAuthCodeReceiver records the request time that the five-minute
							// check above reads.
							gct.execute("http://user.example/SmsSendServlet", "phone="
									+ inputnewnum + "&type=" + type);
							Toast.makeText(KaguUserCenterActivity.this,
									"验证码正在获取中...请稍候！", Toast.LENGTH_SHORT)
									.show();
						} else {
							// 你输入的密码或手机号格式不对
							if (StringUtils.isEmpty(inputpass)) {
								showToast(KaguUserCenterActivity.this,
										"您输入的密码不能为空！", Toast.LENGTH_LONG);
							} else if (!(inputpass.equals(Constant._userInfo
									.getUserPassword()))) {
								showToast(KaguUserCenterActivity.this,
										"您输入的密码有误！请重新输入。", Toast.LENGTH_LONG);
							} else if (StringUtils.isEmpty(inputnewnum)) {
								showToast(KaguUserCenterActivity.this,
										"您输入的手机号不能为空！", Toast.LENGTH_LONG);
							} else if (!(m.matches())) {
								showToast(KaguUserCenterActivity.this,
										"您输入的手机号格式有误！", Toast.LENGTH_LONG);
							}
						}
					}
				}
			});

			// 点击确定按钮修改
			okupdatebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 获取用户原手机号码
					originalnum = Constant._userInfo.getUserName();
					Log.i("originalnum", "originalnum=" + originalnum);
					// 用户输入密码
					inputpass = inputpassword.getText().toString();

					// 用户输入新的手机号码
					inputnewnum = inputnewnumber.getText().toString();
					Pattern p = Pattern
							.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
					Matcher m = p.matcher(inputnewnum);
					Log.i("newphonenumber", "newphonenumber=" + inputnewnum);
					// 用户输入的验证码
					authcode = inputauthcode.getText().toString();
					// The code must be exactly six digits, for example 123456.
					Pattern pa = Pattern
							.compile("^\\d{6}$");
					// The submit condition checks only emptiness and format; the typed password is
					// compared with the stored one only in the message branch below.
					Matcher ma = pa.matcher(authcode);

					// 如果用户输入的信息都不为空并且符合手机号码验证码
					if (!(StringUtils.isEmpty(inputpass))
							&& !(StringUtils.isEmpty(inputnewnum)) && m.matches()
							&& !(StringUtils.isEmpty(authcode)) && ma.matches()) {
						// The waiting dialog is shown before the task starts.
						// UpdateNumberLoginReceiver cancels it for whichever result action
						// arrives. Only the password is URL-encoded; the new number and code are
						// limited to digits by the patterns above.
						KaguUserCenterUpdatenumTask kut = new KaguUserCenterUpdatenumTask(
								KaguUserCenterActivity.this, originalnum,
								inputnewnum, inputpass, authcode);
						// 提示框
						waittingDialog = new AlertDialog.Builder(
								KaguUserCenterActivity.this).show();
						waittingDialog.setContentView(R.layout.kagu_dialog_search);
						registerProgrecess = (TextView) waittingDialog
								.findViewById(R.id.search_text);
						registerProgrecess.setText(R.string.submit);
						try {
							kut.execute("https://user.example/ModifyPhoneServlet",
									"odePhone=" + originalnum + "&newPhone="
											+ inputnewnum + "&password=" + URLEncoder.encode(inputpass, "utf-8")
											+ "&code=" + authcode);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// The form closes right after submission, so a failure reported later by
						// broadcast leaves the user to reopen it.
						usercenterdialog.cancel();
					} else {
						// 你输入的信息有误
						if (StringUtils.isEmpty(inputpass)) {
							showToast(KaguUserCenterActivity.this,
									"您输入的密码不能为空！", Toast.LENGTH_LONG);
						} else if (!(inputpass.equals(Constant._userInfo
								.getUserPassword()))) {
							showToast(KaguUserCenterActivity.this,
									"您输入的密码有误，请重新输入！", Toast.LENGTH_LONG);
						} else if (StringUtils.isEmpty(inputnewnum)) {
							showToast(KaguUserCenterActivity.this,
									"您输入的手机号不能为空！", Toast.LENGTH_LONG);
						} else if (!(m.matches())) {
							showToast(KaguUserCenterActivity.this,
									"您输入的手机号格式有误，请重新输入！", Toast.LENGTH_LONG);
						} else if (StringUtils.isEmpty(authcode)) {
							showToast(KaguUserCenterActivity.this,
									"您输入的验证码不能为空！", Toast.LENGTH_LONG);
						} else if (!(ma.matches())) {
							showToast(KaguUserCenterActivity.this,
									"对不起，您输入的验证码格式有误！", Toast.LENGTH_LONG);
						} else {
							showToast(KaguUserCenterActivity.this,
									"您输入的验证码有误，请重新输入！", Toast.LENGTH_LONG);
						}
					}
				}
			});

			// 点击取消按钮
			cancelbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					usercenterdialog.cancel();
				}
			});
			break;
		case R.id.updateautograph:
			// 签名对话框
			usercenterdialog
					.setContentView(R.layout.kagu_usercenter_updatenickname_dialog);
			usercenterdialog.show();
			autographtext = (EditText) usercenterdialog
					.findViewById(R.id.autograph_input);
			// 设置自定义输入过滤
			autographtext.setFilters(inputFilters);
			// Removes one disallowed character per pass: anything other than ASCII letters, digits
			// and CJK ideographs U+4E00–U+9FA5. setText inside afterTextChanged fires the watcher
			// again, so pasting "a!b?" loses "!" on the first pass and "?" on the nested one,
			// leaving "ab". The caret then moves to the end.
			autographtext.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) //
				{
					if (s.length() > 0) {
						StringBuffer str = new StringBuffer(s.toString());
						for (int i = 0; i <= str.length() - 1; i++) {
							if (String.valueOf(str.charAt(i)).matches(
									"[^a-zA-Z0-9\u4e00-\u9fa5]")) {
								// 去掉不允许输入的字符
								str.deleteCharAt(i);
								autographtext.setText(str);
								break;
							}
						}
					} else {
						// An empty field needs no filtering or caret move.
						return;
					}
					len = autographtext.getText().toString().length();
					// 光标移动
					autographtext.setSelection(len);
				}
			});
			dialogpositive = (ImageView) usercenterdialog
					.findViewById(R.id.dialog_positive);
			// 修改签名 dialog确定监听
			dialogpositive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty nickname is not submitted; its warning toast is throttled through
					// toastTime and interval.
					if (autographtext.getText().toString().length() != 0) {
						waittingDialog = new AlertDialog.Builder(
								KaguUserCenterActivity.this).show();
						waittingDialog.setContentView(R.layout.kagu_dialog_search);
						registerProgrecess = (TextView) waittingDialog
								.findViewById(R.id.search_text);
						registerProgrecess.setText(R.string.submit);

						// The task receives the raw nickname, while the request carries the UTF-8
						// URL-encoded form, because CJK characters can't be put unencoded into the
						// query string.
						optype = "1";
						String newautograph = autographtext.getText()
								.toString();
						String phonenumber = Constant._userInfo.getUserName();
						String usrId = Constant._userInfo.getId();
						try {
							String newautographutf8 = URLEncoder.encode(
									newautograph, "utf-8");
							KaguModifyUserInfoTask kmui = new KaguModifyUserInfoTask(
									KaguUserCenterActivity.this, optype,
									newautograph, phonenumber);
							kmui.execute(
									"http://user.example/MobileUserServlet",
									"opType=" + optype + "&usrName="
											+ newautographutf8 + "&usrId=" + usrId);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// Hides the soft keyboard before dismissing, so it does not stay open over
						// the page.
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(autographtext.getWindowToken(),
								0);
						usercenterdialog.dismiss();
					} else {
						if (System.currentTimeMillis() - toastTime > interval) {
							toastTime = System.currentTimeMillis();
							Toast.makeText(KaguUserCenterActivity.this,
									R.string.share_error_alert1,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			dialognegative = (ImageView) usercenterdialog
					.findViewById(R.id.dialog_negative);
			// 修改签名 dialog取消监听
			dialognegative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					usercenterdialog.dismiss();
				}
			});
			break;
		case R.id.updatepassword:
			// 修改密码
			usercenterdialog
					.setContentView(R.layout.kagu_usercenter_updatesecret_dialog);
			usercenterdialog.show();
			showToast(KaguUserCenterActivity.this, "密码输入只能为英文字符与数字！", Toast.LENGTH_LONG);
			// 将用户输入的旧密码、新密码、确认新密码的文件框内容获取并进行处理
			inputoldpassword = (EditText) usercenterdialog
					.findViewById(R.id.inputoldpassword);
			inputnewpassword = (EditText) usercenterdialog
					.findViewById(R.id.inputnewpassword);
			inputnewpasswordagain = (EditText) usercenterdialog
					.findViewById(R.id.inputnewpasswordagain);
			inputnewpassword.setFilters(inputFiltersPass);
			inputnewpasswordagain.setFilters(inputFiltersPass);
			// Same one-character-per-pass cleanup as the nickname watcher, but only ASCII letters
			// and digits survive. The LengthFilter from inputFiltersPass runs on each insertion
			// before this watcher sees the text.
			inputnewpassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				// 监听新密码的输入
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						StringBuffer str = new StringBuffer(s.toString());
						for (int i = 0; i <= str.length() - 1; i++) {
							if (String.valueOf(str.charAt(i)).matches(
									"[^a-zA-Z0-9]")) {
								str.deleteCharAt(i);
								inputnewpassword.setText(str);
								break;
							}
						}
					} else {
						return;
					}
					len = inputnewpassword.getText().toString().length();
					inputnewpassword.setSelection(len);
				}
			});
			// 监听再次输入新密码
			inputnewpasswordagain.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				// 再次输入新密码监听
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						StringBuffer str = new StringBuffer(s.toString());
						for (int i = 0; i <= str.length() - 1; i++) {
							if (String.valueOf(str.charAt(i)).matches(
									"[^a-zA-Z0-9]")) {
								str.deleteCharAt(i);
								inputnewpasswordagain.setText(str);
								break;
							}
						}
					} else {
						return;
					}
					len = inputnewpasswordagain.getText().toString().length();
					inputnewpasswordagain.setSelection(len);
				}
			});
			updateconfirmbutton = (ImageView) usercenterdialog
					.findViewById(R.id.dialog_positive);
			updatecancelbutton = (ImageView) usercenterdialog
					.findViewById(R.id.dialog_negative);
			// 点击确认按钮
			updateconfirmbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Submits only when the old password matches the stored one, the two new
					// entries are equal and both are longer than 5 characters. For example,
					// "abc123" (6) passes the length check and "abc12" (5) does not.
					if (inputoldpassword.getText().toString()
							.equals(Constant._userInfo.getUserPassword())
							&& inputnewpassword
									.getText()
									.toString()
									.equals(inputnewpasswordagain.getText()
											.toString())
							&&
							inputnewpasswordagain.getText().toString().length() > 5
							&& inputnewpassword.getText().toString().length() > 5) {

						// 将加载提示框加进来
						waittingDialog = new AlertDialog.Builder(
								KaguUserCenterActivity.this).show();
						waittingDialog.setContentView(R.layout.kagu_dialog_search);
						registerProgrecess = (TextView) waittingDialog
								.findViewById(R.id.search_text);
						registerProgrecess.setText(R.string.submit);

						// The request sends the stored old password as hisPass, which equals the
						// typed one after the check above. Both passwords are URL-encoded.
						optype = "0";
						String newpass = inputnewpassword.getText().toString();
						String phonenumber = Constant._userInfo.getUserName();
						String oldpass = Constant._userInfo.getUserPassword();
						KaguModifyUserInfoTask kmui = new KaguModifyUserInfoTask(
								KaguUserCenterActivity.this, optype, oldpass,
								newpass, phonenumber);
						try {
							kmui.execute(
									"https://user.example/MobileUserServlet",
									"opType=" + optype + "&phoneNum="
											+ phonenumber + "&hisPass=" + URLEncoder.encode(oldpass, "utf-8")
											+ "&newPass=" + URLEncoder.encode(newpass, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m.hideSoftInputFromWindow(
								inputnewpassword.getWindowToken(), 0);
						usercenterdialog.dismiss();
						// 如果有一个不符合，进行以下判断！
					} else {
						// Checks run in this order: empty old password, wrong old password, new
						// password shorter than Constant.PASSWORD_MIN_WORDS (throttled), then a
						// mismatch between the two new entries. Only the first failing check
						// produces a toast.
						if (StringUtils.isEmpty(inputoldpassword.getText()
								.toString())) {
							// 判断旧密码为空
							showToast(KaguUserCenterActivity.this,
									R.string.share_error_alert11, Toast.LENGTH_SHORT);
						} else if (!inputoldpassword.getText().toString()
								.equals(Constant._userInfo.getUserPassword())) {
							// 判断旧密码是否正确
							showToast(KaguUserCenterActivity.this,
									R.string.share_error_alert8, Toast.LENGTH_SHORT);
						} else if (inputnewpassword.getText().toString()
								.length() < Constant.PASSWORD_MIN_WORDS) {
							if (System.currentTimeMillis() - toastTime > interval) {
								toastTime = System.currentTimeMillis();
								showToast(KaguUserCenterActivity.this,
										R.string.share_error_alert10, Toast.LENGTH_SHORT);
							}
							// 判断两次新密码是否相同
						} else if (!inputnewpassword.getText().toString()
								.equals(inputnewpasswordagain.getText()
										.toString())) {
							showToast(KaguUserCenterActivity.this,
									R.string.share_error_alert5, Toast.LENGTH_SHORT);
						}
					}
				}
			});
			updatecancelbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					usercenterdialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	/*
	 * <p>非静态广播注册接收方法</p> 参数一：接受广播Action名 参数二：广播对象 把接受广播对象添加到广播集合接受集合中
	 */
	public void registerReceiver(String action_name, BroadcastReceiver br) {
		// Registers br for one action and requires senders to hold Constant.BROADCAST_PERMISSION.
		// No handler is passed, so onReceive runs on the main thread. receiverCollection must
		// exist before the first call.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action_name);
		this.registerReceiver(br, filter, Constant.BROADCAST_PERMISSION, null);
		receiverCollection.add(br);
	}

	/*
	 * <p>每次重新开启当前的UsercenterActivity时都会向服务器发送请求，</p>
	 * 内容：向服务器发送获取账户余额请求，并展示在当前账户中
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every resume starts a balance request for the current phone number. AccountTask updates
		// the view and Constant._userInfo when a usable result comes back.
		AccountTask at = new AccountTask();
		at.execute("http://user.example/GetBalanceServlet", "phone="
				+ Constant._userInfo.getUserName());
		// Reapplies the nickname from Constant._userInfo each time the page comes back to the
		// foreground.
		autograph.setText(Constant._userInfo.getNickName());
	}

	/*
	 * 页面暂停时通知统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 关闭页面，注销所有广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver removes every filter registered for a receiver, so this single call
		// for UpdateNumberLoginReceiver drops all of its registrations.
		if (myUpdatePasswordReceiver != null) {
			unregisterReceiver(myUpdatePasswordReceiver);
		}
		if (myUpdateNicknameReceiver != null) {
			unregisterReceiver(myUpdateNicknameReceiver);
		}
		if (updateNumberLoginReceiver != null) {
			unregisterReceiver(updateNumberLoginReceiver);
		}
		if (getAuthCodeReceiver != null) {
			unregisterReceiver(getAuthCodeReceiver);
		}
	}

	/**
	 * <p>参数：密码长度</p> 有三个状态：强，中，弱。长度大于等于12为强度高，
	 * 长度小于等于6为强度低，大于6并且小于12为强度中
	 */
	public static String showStrent(int l) {
		// Up to 6 characters is low, 7 to 11 is medium, and 12 or more is high. For example, 6
		// gives low, 11 medium and 12 high. The l > 6 test is already implied by the first branch.
		if (l <= 6) {
			return "强度低";
		} else if (l > 6 && l < 12) {
			return "强度中";
		} else {
			return "强度高";
		}
	}

	/**
	 * 按键事件的处理：返回键关闭当前页面，所有按键事件都在此消费
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches default handling; only back does anything
		// here, and it finishes the page.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}

	/**
	 * <p>帐户余额的异步查询</p>
	 */
	private class AccountTask extends HttpTask {
		@Override
		protected void onPostExecute(String result) {
			// Ignores an empty result and the literal "1". Otherwise the text is treated as fen,
			// so "500" shows 5.0元. The raw value is stored in Constant._userInfo, so the next
			// onCreate formats the same figure.
			if (!(StringUtils.isEmpty(result)) && !("1".equals(result))) {
				double bb = Double.parseDouble(result) / 100;
				NumberFormat floa = NumberFormat.getInstance();
				floa.setMinimumFractionDigits(1);
				String s = floa.format(bb);
				accountbalance.setText(s + "元");
				Constant._userInfo.setBalance(result);
			}
		}
	}

	/**
	 * <p>
	 * 获取验证码成功后，记录本次获取的时间并提示用户
	 * </p>
	 */
	private class GetAuthCodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Only this action is registered for this receiver, but it is checked anyway. The
			// current time is saved under USERCENTER_GET_PIN_TIME in login_info, where the
			// get-code handler reads it to enforce the five-minute gap.
			if (intent.getAction().equals(
					"org.dravoza.kgty.action.action_updatephoneauthcodesucess")) {
				Calendar c1 = Calendar.getInstance();
				long time1 = c1.getTimeInMillis();
				valuesParams.put(Constant.USERCENTER_GET_PIN_TIME,
						String.valueOf(time1));
				DbUtils.insertSharedPreferences("login_info", valuesParams,
						KaguUserCenterActivity.this);
				Toast.makeText(KaguUserCenterActivity.this,
						"发送成功！请注意收取验证码。", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * <p>
	 * 在修改昵称界面，获取从服务器返回更新昵称的结果
	 * </p>
	 */
	private class MyUpdateNicknameReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects waittingDialog from the nickname submit to exist, and cancels it before
			// showing either result dialog.
			String res = intent.getStringExtra("result");
			final String usrName = intent.getStringExtra("usrName");

			waittingDialog.cancel();
			// On "success", the usrName extra updates both the view and Constant._userInfo. Any
			// other result shows the failure text and leaves both unchanged.
			if (res.equals("success")) {

				updateDialog = new AlertDialog.Builder(KaguUserCenterActivity.this)
						.show();
				updateDialog.setContentView(R.layout.kagu_loginfindpass_dialog);

				updateTitle = (TextView) updateDialog
						.findViewById(R.id.dialog_title);
				updateTitle.setText(R.string.modify_nicker);

				updateContent = (TextView) updateDialog
						.findViewById(R.id.dialog_content);
				updateContent.setText(R.string.nickname_succeed);

				positive = (ImageView) updateDialog
						.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updateDialog.dismiss();
					}
				});

				autograph.setText(usrName);
				Constant._userInfo.setNickName(usrName);
			} else {
				updateDialog = new AlertDialog.Builder(KaguUserCenterActivity.this)
						.show();
				updateDialog.setContentView(R.layout.kagu_loginfindpass_dialog);

				updateTitle = (TextView) updateDialog
						.findViewById(R.id.dialog_title);
				updateTitle.setText(R.string.modify_nicker);

				updateContent = (TextView) updateDialog
						.findViewById(R.id.dialog_content);
				updateContent.setText(R.string.share_error_alert7);

				positive = (ImageView) updateDialog
						.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updateDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * <p>
	 * 在修改密码界面中，获取更新密码的结果
	 * </p>
	 */
	private class MyUpdatePasswordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String res = intent.getStringExtra("result");
			// 接收广播获取新密码
			final String newPass = intent.getStringExtra("newPass");
			// Cancels the waiting dialog from the password submit. Only a "success" result changes
			// the stored password; any other result just shows the failure dialog.
			waittingDialog.cancel();
			if (res.equals("success")) {
				updateDialog = new AlertDialog.Builder(KaguUserCenterActivity.this)
						.show();
				updateDialog.setContentView(R.layout.kagu_loginfindpass_dialog);

				updateTitle = (TextView) updateDialog
						.findViewById(R.id.dialog_title);
				updateTitle.setText(R.string.updatesecret);

				updateContent = (TextView) updateDialog
						.findViewById(R.id.dialog_content);
				updateContent.setText(R.string.password_succeed);

				positive = (ImageView) updateDialog
						.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updateDialog.dismiss();
					}
				});
				// 根据新密码更新用户中心的密码强度提示
				showStrent = showStrent(newPass.length());
				if (showStrent.equals("强度低")) {
					passwordstrengt.setText(showStrent);
					passwordstrengt.setTextColor(getResources().getColor(
							R.color.hongse));
					suggestmodify.setText("（建议修改）");
				} else if (showStrent.equals("强度中")) {
					passwordstrengt.setText(showStrent);
					passwordstrengt.setTextColor(getResources().getColor(
							R.color.yellow));
					suggestmodify.setText(null);
				} else {
					passwordstrengt.setText(showStrent);
					passwordstrengt.setTextColor(getResources().getColor(
							R.color.green));
					suggestmodify.setText(null);
				}
				// Updates the in-memory password and writes LOGIN_PASSWORD to login_info. Because
				// valuesParams is the shared map, any other key it holds, such as the last
				// code-request time, is written again too.
				Constant._userInfo.setUserPassword(newPass);
				// 改变存储在sharedPreferences对象密码
				valuesParams.put(Constant.LOGIN_PASSWORD, newPass);
				DbUtils.insertSharedPreferences("login_info", valuesParams,
						KaguUserCenterActivity.this);
			} else {
				updateDialog = new AlertDialog.Builder(KaguUserCenterActivity.this)
						.show();
				updateDialog.setContentView(R.layout.kagu_loginfindpass_dialog);

				updateTitle = (TextView) updateDialog
						.findViewById(R.id.dialog_title);
				updateTitle.setText(R.string.updatesecret);

				updateContent = (TextView) updateDialog
						.findViewById(R.id.dialog_content);
				updateContent.setText(R.string.share_error_alert4);

				positive = (ImageView) updateDialog
						.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						updateDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * <p>
	 * 处理接收更新电话号码结果广播
	 * </p>
	 */
	private class UpdateNumberLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String as = intent.getAction();
			// Every registered result action cancels the waiting dialog first, then the action
			// picks the toast. An unlisted action gets the same message as an explicit update
			// failure.
			waittingDialog.cancel();
			if (as.equals("org.dravoza.kgty.action.action_updatenumbersucess")) {
				// Success logs out the same way the logout button does: the request is built from
				// the current id and token, the heartbeat service is stopped, the login screen is
				// started, and only then is Constant._userInfo cleared.
				Intent i = new Intent();
				Constant._isBeatStop = false;
				HttpTask myTask = new HttpTask();
				myTask.execute("https://user.example/Logout", "usrname="
						+ Constant._userInfo.getId() + "&token="
						+ Constant._userInfo.getSingleToken());
				stopService(new Intent(KaguUserCenterActivity.this,
						KaguBootHreatService.class));
				Toast.makeText(context, "手机号修改成功，请重新登录", Toast.LENGTH_LONG).show();
				i.setClass(KaguUserCenterActivity.this,
						KaguLoginRegActivity.class);
				startActivity(i);
				Constant._userInfo = null;
			} else if (as.equals("org.dravoza.kgty.action.action_inputinfoisnull")) {
				Toast.makeText(context, "您输入的信息不能为空", Toast.LENGTH_LONG)
						.show();
			} else if (as.equals("org.dravoza.kgty.action.action_inputauthcodeerror")) {
				Toast.makeText(context, "您输入的验证码有误", Toast.LENGTH_LONG).show();
			} else if (as.equals("org.dravoza.kgty.action.action_inputauthcodetimeout")) {
				Toast.makeText(context, "您输入的验证码已失效", Toast.LENGTH_LONG).show();
			} else if (as.equals("org.dravoza.kgty.action.action_phonenumberexist")) {
				Toast.makeText(context, "您输入的手机号已存在", Toast.LENGTH_LONG)
						.show();
			} else if (as.equals("org.dravoza.kgty.action.action_oldaccountnone")) {
				Toast.makeText(context, "没有旧手机号对应的用户", Toast.LENGTH_LONG)
						.show();
			} else if (as.equals("org.dravoza.kgty.action.action_inputpasserror")) {
				Toast.makeText(context, "您输入的密码有误", Toast.LENGTH_LONG).show();
			} else if (as.equals("org.dravoza.kgty.action.action_phonenumberformaterror")) {
				Toast.makeText(context, "您输入的手机格式有误", Toast.LENGTH_LONG)
						.show();
			} else if (as.equals("org.dravoza.kgty.action.action_updatephonenumberfail")) {
				Toast.makeText(context, "对不起，您更新手机号失败！", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(context, "对不起，您更新手机号失败！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
