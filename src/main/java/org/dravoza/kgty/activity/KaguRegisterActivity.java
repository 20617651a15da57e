/*
 * Runs the phone sign-up screen: it collects a phone number, a six-digit SMS code, a password
 * typed twice and an invite code, and sends them to the registration service. The "get code"
 * button starts GetAuthCodeTask, and the register button starts KaguRegisterTask once every field
 * passes its check. Neither task returns its result directly; each reports back by broadcast, and
 * the receivers registered at the end of onCreate handle those broadcasts. The code-request
 * cooldown time is shared with those receivers through the "login_info" preferences and the
 * valuesParams map.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.task.GetAuthCodeTask;
import org.dravoza.kgty.task.KaguRegisterTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;

/**
 * Holds view references plus the last values read from them; phoneNumber, password, sharenum and
 * similar fields are only refreshed when a button is clicked, not as the user types.
 */
public class KaguRegisterActivity extends KaguActivity{
	/**共享的code;*/
	RadioGroup shareCode;
	/**输入的共享code;*/
	private String sharenum ="";
	/**默认的共享code;*/
	private String defaultsharenum = "0002-0043-000000-000000";
	/**其他code;*/
	private RadioButton otherCode;
	/** code*/
	private TextView code;
	/**手机号码 */
	private EditText phonenum;
	/**注册密码 */
	private EditText registerPassword;
	/**再次注册密码 */
	private EditText registerPassword2;
	/**共享号码*/
	private EditText shareNumber;
	/**获取验证码 */
	private ImageView securityCodeButton;
	/**确认注册*/
	private ImageView sureOpen;
	/**返回*/
	private ImageView returnButton;
	/** 验证码*/
	private EditText securityCode;
	/** 标题显示*/
	private TextView title_bar_text_view;
	/**手机号码*/
	private String phoneNumber;
	/**数据请求类型*/
	private String type;

	/** 数据参数集合*/
	private Map<String, String> valuesParams;

	/** 输入的验证码*/
	private String getSecuritycode;
	/** 用来保存用户的注册密码*/
    private String password;
	/** 用户再次输入保存的注册密码*/
    private String password2;
	/** 注册过程中显示的进度条*/
    private AlertDialog waittingDialog;
	/** 注册过程进度显示*/
    private TextView registerProgrecess;
	/** 注册成功或者失败后的dialog显示*/
    private AlertDialog registerDialog;
	/** 注册成功或者失败提示显示*/
    private TextView findPassTitle;
	/** 注册成功或者失败内容显示*/
    private TextView findPassContent;
	/** dialog中的确定按钮*/
    private ImageView positive;
	/**勾选同意*/
    private CheckBox agreecheck;
	/**咔咕用户协议*/
    private TextView kagudeal;
    /**注册密码长度*/
    private int len;
    /** 广播集合*/
    private List<BroadcastReceiver> receiverCollection;

    /**
     * 限制输入的长度
     */
    private InputFilter[] inputFilters;

    /**
     * Minimum gap in milliseconds between two updates of toastTime inside the password length
     * filter.
     */
    protected long interval = 2500;

    /**
     * Wall-clock time of the last update made by the length filter; 0 means none yet.
     */
    protected long toastTime = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the app-wide CollectionActivity list.
		CollectionActivity.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		valuesParams = new HashMap<String, String>();
		receiverCollection = new ArrayList<BroadcastReceiver>();
		// Android requires requestWindowFeature before setContentView, so the custom title must be
		// requested at this point; setFeatureInt can only apply the title layout after the content
		// view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.gray);
		setContentView(R.layout.kagu_register_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tage_title_bar);
		title_bar_text_view = (TextView) getWindow().findViewById(R.id.title_text_view);
		title_bar_text_view.setText("手机注册");
		//初始化控件
		returnButton = (ImageView) getWindow().findViewById(R.id.title_home_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//手机号码
		phonenum = (EditText) findViewById(R.id.inputphonenum) ;
		//验证码
		securityCode = (EditText) findViewById(R.id.securitycode) ;
		//注册密码
		registerPassword = (EditText) findViewById(R.id.registerpassword) ;
		//重复密码
		registerPassword2 = (EditText) findViewById(R.id.registerpassword2) ;
		//获取验证码
		securityCodeButton = (ImageView)findViewById(R.id.securitycodebutton);
		//共享号码
		shareNumber = (EditText) findViewById(R.id.registersharenum) ;
		//CODE
		code = (TextView) findViewById(R.id.code) ;
		//勾选同意
		agreecheck = (CheckBox) findViewById(R.id.agreecheck);
		//咔咕用户协议
		kagudeal = (TextView) findViewById(R.id.kagudeal);
		kagudeal.setText(Html.fromHtml("<u>《手机咔咕用户协议》</u>"));
		otherCode = (RadioButton)findViewById(R.id.othercode);
		shareCode = (RadioGroup)findViewById(R.id.sharecode);
		// Shows the CODE label and the invite-code box only when the "other" radio is picked; the
		// register click later reads that box's visibility to choose between typed and default
		// invite codes.
		shareCode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkId) {
				if (checkId == otherCode.getId()) {
					code.setVisibility(View.VISIBLE);
					shareNumber.setVisibility(View.VISIBLE);
				}else{
					code.setVisibility(View.GONE);
					shareNumber.setVisibility(View.GONE);
					// Logs the current sharenum, which is still whatever the last register click
					// stored, not the default.
					Log.i("defaultshareCode", "shareCode="+sharenum);
				}
			}
		});

        // One filter array is shared by both password boxes, so any change to the limit applies to
        // both.
        inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.LengthFilter(Constant.USER_MAX_USERPASSWORD){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Fires only when text is being added to a field already at
                // Constant.USER_MAX_USERPASSWORD characters and more than interval ms have passed
                // since the last update; truncation itself is always left to LengthFilter.
                if(source.length() > 0 && dest.length() == Constant.USER_MAX_USERPASSWORD && (System.currentTimeMillis() - toastTime) > interval){
                    toastTime = System.currentTimeMillis();
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        } ;
		//注册密码
		registerPassword.setFilters(inputFilters);
		registerPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {



			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {


			}

			@Override
			public void afterTextChanged(Editable paramEditable)
            {
				// Any character outside ASCII letters and digits is stripped from the password.
				String selectStrMobile = "[^a-zA-Z0-9]";
				if (paramEditable.length() > 0) {
					StringBuffer str = new StringBuffer(paramEditable.toString());
					// Removes only the first bad character, then calls setText, which fires
					// afterTextChanged again, so the loop repeats until none remain; "ab#c!"
					// becomes "abc!" and then "abc".
					for (int i = 0; i <= str.length() - 1; i++)
					{
						if (String.valueOf(str.charAt(i)).matches(selectStrMobile))
						{
							//去掉非字母数字的字符
							str.deleteCharAt(i);
							registerPassword.setText(str);
							break;
						}
					}
					// Runs after any nested setText calls have returned, so len is the final
					// cleaned length and the cursor lands at the end rather than at 0.
					len = registerPassword.getText().toString().length();
					registerPassword.setSelection(len);
				}
			}
		});
		kagudeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(KaguRegisterActivity.this, KaguDealActivity.class);
				startActivity(i);

			}
		});
		registerPassword2.setFilters(inputFilters);
		registerPassword2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {



			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {


			}

			@Override
			public void afterTextChanged(Editable paramEditable)
            {
				// Same stripping rule as the first password box, so both entries are cleaned the
				// same way before the equality check.
				String selectStrMobile = "[^a-zA-Z0-9]";
				if (paramEditable.length() > 0) {
					StringBuffer str = new StringBuffer(paramEditable.toString());
					for (int i = 0; i <= str.length() - 1; i++)
					{
						if (String.valueOf(str.charAt(i)).matches(selectStrMobile))
						{
							//去掉非字母数字的字符
							str.deleteCharAt(i);
							registerPassword2.setText(str);
							break;
						}
					}
				len = registerPassword2.getText().toString().length();
				registerPassword2.setSelection(len);
				}


			}
		});
		securityCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enforces a 300000 ms (five-minute) cooldown between code requests, measured from
				// the time saved by RisterGetAuthCodeReceiver.
				Calendar c = Calendar.getInstance();
				long time = c.getTimeInMillis();
				String[] elements = {Constant.GET_PIN_TIME};
				// Replaces valuesParams with the stored preferences; the receiver later puts the
				// new time into this same map and writes it back.
				valuesParams = DbUtils.querySharedPreferences("login_info", KaguRegisterActivity.this, elements);
				long difference = time-Long.parseLong(valuesParams.get(Constant.GET_PIN_TIME));
				if(difference<300000){
					// Rounds the wait up to whole minutes; e.g. difference 100000 gives
					// (200000/60000)+1 = 3+1 = 4 minutes.
					String alertStr = "还需要等待"+String.valueOf((300000-difference)/60000+1)+"分钟才能使用该功能";
					Toast.makeText(KaguRegisterActivity.this, alertStr, Toast.LENGTH_SHORT).show();
				}else{
					type = "1";
					phoneNumber = phonenum.getText().toString();
					// Accepts 11-digit numbers starting with one of the listed 13x, 15x and 18x
					// prefixes followed by eight digits; an empty string fails it too, so the
					// empty check has to come before the format message.
					Pattern p= Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
					Matcher m=p.matcher(phoneNumber);
					Log.i("phoneNumber", "phoneNumber="+phoneNumber);
					if(m.matches()){
						Toast.makeText(KaguRegisterActivity.this, "验证码正在获取中...请稍候！", Toast.LENGTH_SHORT).show();
						GetAuthCodeTask gct = new GetAuthCodeTask(phoneNumber,type, KaguRegisterActivity.this);
						// The task receives the URL and the query string as two separate
						// parameters; type "1" is sent as the request type for this sign-up flow.
						gct.execute(new String[]{"http://user.service.example/SmsSendServlet","phone="+phoneNumber+"&type="+type});
					}else if(StringUtils.isEmpty(phoneNumber)){
						showToast(KaguRegisterActivity.this, R.string.share_error_alert9, Toast.LENGTH_LONG);
					}else if (!m.matches()) {
						showToast(KaguRegisterActivity.this, R.string.share_error_alert13, Toast.LENGTH_LONG);
					}
				}
			}
		});

		//设置注册按钮的监听事件
		sureOpen = (ImageView) findViewById(R.id.title_function_button);
		sureOpen.setBackgroundResource(R.drawable.sureopen_button_press_selector);
		sureOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The invite code comes from the text box only while it is visible, that is, while
				// the "other" radio is selected; otherwise defaultsharenum is used.
				if(shareNumber.getVisibility()==View.VISIBLE){
					sharenum = shareNumber.getText().toString();
					Log.i("othershareCode", "shareCode="+sharenum);
				}else{
					sharenum = defaultsharenum;
					Log.i("defaultshareCode", "shareCode="+sharenum);
				}

				Log.i("shareCode2", "shareCode="+sharenum);
				phoneNumber  =	phonenum.getText().toString();
				getSecuritycode = securityCode.getText().toString();
				password = registerPassword.getText().toString();
				password2 = registerPassword2.getText().toString();
				phoneNumber = phonenum.getText().toString();
				// Same phone rule as the code-request button; the two patterns must stay in sync.
				Pattern p= Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher m=p.matcher(phoneNumber);
				Pattern pa= Pattern.compile("^\\d{6}$");
				Matcher ma=pa.matcher(getSecuritycode);
				// Invite code shape is 4-4-6-6 letters or digits joined by hyphens;
				// defaultsharenum follows this shape, so the default choice passes.
				Pattern p1 = Pattern.compile("[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{4}\\-[a-zA-Z0-9]{6}\\-[a-zA-Z0-9]{6}");
				Matcher m2 = p1.matcher(sharenum);
				// All rules must hold to submit: passwords longer than 5 characters and equal,
				// agreement box ticked, and valid phone, six-digit code and invite code.
				if(!StringUtils.isEmpty(phoneNumber)
						&&m.matches()
						&&!StringUtils.isEmpty(getSecuritycode)
						&&password.length()>5
						&&password2.length()>5
						&&agreecheck.isChecked()
						&&password.equals(password2)
						&&m2.matches()&&ma.matches()
						){
					// The waiting dialog stays open until RegisterReceiver cancels it when any
					// register result broadcast arrives.
					waittingDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
					waittingDialog.setContentView(R.layout.kagu_dialog_search);
					registerProgrecess = (TextView) waittingDialog.findViewById(R.id.search_text);
					registerProgrecess.setText(R.string.registing);
					// The password and code are sent in the query string given to the task as its
					// second parameter.
					KaguRegisterTask krt = new KaguRegisterTask(KaguRegisterActivity.this,phoneNumber,password,getSecuritycode,sharenum);
				    krt.execute(new
					String[]{"https://user.service.example/RegisterByPhoneServlet","phone="+phoneNumber+"&password="+password+"&validate="+getSecuritycode+"&shareNum="+sharenum});
				}else if(StringUtils.isEmpty(phoneNumber)){
					// When the submit check fails, the else-if chain reports only the first
					// failing rule: phone empty, phone format, code empty, code format, then the
					// password group.
					showToast(KaguRegisterActivity.this, "对不起，您输入的手机号不能为空！", Toast.LENGTH_LONG);
				}else if(!m.matches()){
					showToast(KaguRegisterActivity.this, "对不起，您输入的手机号格式有误！", Toast.LENGTH_LONG);
				}else if(StringUtils.isEmpty(getSecuritycode)){
					showToast(KaguRegisterActivity.this, "对不起，您输入的验证码不能为空！", Toast.LENGTH_LONG);
				}else if(!ma.matches()){
					showToast(KaguRegisterActivity.this, "对不起，您输入的验证码格式有误！", Toast.LENGTH_LONG);
				}else if(!StringUtils.isEmpty(password)&&!StringUtils.isEmpty(password2)&&(!password.equals(password2)||password.length()>=Constant.PASSWORD_MIN_WORDS)){
					if(!password.equals(password2)){
						showToast(KaguRegisterActivity.this, "对不起，您两次输入的密码不一致！", Toast.LENGTH_LONG);
					}else if(!agreecheck.isChecked()){
						showToast(KaguRegisterActivity.this, "对不起，请您勾选中同意咔咕协议！", Toast.LENGTH_LONG);
					}else if(StringUtils.isEmpty(sharenum)){
						showToast(KaguRegisterActivity.this, "对不起，请您填选邀请码信息！", Toast.LENGTH_LONG);
					}else if(!m2.matches()){
						showToast(KaguRegisterActivity.this, "对不起，您输入的邀请码格式有误！", Toast.LENGTH_LONG);
					}
				}else{
					// Reached when either password is empty, or when both match but are shorter
					// than Constant.PASSWORD_MIN_WORDS.
					showToast(KaguRegisterActivity.this, "对不起，您输入的密码不能少于六位！", Toast.LENGTH_LONG);
				}

			}
		});

		// Each action gets its own filter, and all but the code-request result go to separate
		// RegisterReceiver instances; the action strings, including the one with a space, must
		// match the task broadcasts exactly.
		registerReceiver("org.dravoza.kgty.action.action_registerphoneauthcodesucess", new RisterGetAuthCodeReceiver());
		registerReceiver("org.dravoza.kgty.action.action_register_sucess", new RegisterReceiver());
		registerReceiver("org.dravoza.kgty.action.action_register_fail_authcodeerror", new RegisterReceiver());
		registerReceiver("org.dravoza.kgty.action.action_register_fail_authcode failure", new RegisterReceiver());
		registerReceiver("org.dravoza.kgty.action.action_register_fail", new RegisterReceiver());
		registerReceiver("org.dravoza.kgty.action.action_register_fail_phonenumberexist", new RegisterReceiver());
		registerReceiver("org.dravoza.kgty.action.action_register_fail_Invitecodenotexist", new RegisterReceiver());

	}


	/**
	 * Consumes every key: Back closes the screen, and all other keys are swallowed because true is
	 * returned.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}

		return true;
	}


	@Override
	protected void onResume() {
		// Reports the session resume to MobclickAgent before the base class runs, and the pause
		// after it.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取验证码成功的广播接收
	 */

	private class RisterGetAuthCodeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// On a successful code send, saves the current time as GET_PIN_TIME in "login_info",
			// which starts the five-minute cooldown checked by the button.
			if(intent.getAction().equals("org.dravoza.kgty.action.action_registerphoneauthcodesucess")){
				Calendar c1 = Calendar.getInstance();
				long time1 = c1.getTimeInMillis();
				valuesParams.put(Constant.GET_PIN_TIME, String.valueOf(time1));
				DbUtils.insertSharedPreferences("login_info",valuesParams, KaguRegisterActivity.this);
				Toast.makeText(KaguRegisterActivity.this, "发送成功！请注意收取验证码。", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * 注册结果的广播接收
	 */

	private class RegisterReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// Every result closes the waiting dialog first, so a result is expected only after the
			// register click has created it.
			waittingDialog.cancel();

			// Every outcome reuses the same dialog layout; only the message differs, and only
			// success moves on to another screen.
			if("org.dravoza.kgty.action.action_register_sucess".equals(action)){
				registerDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
				registerDialog.setContentView(R.layout.kagu_loginfindpass_dialog);
				findPassTitle = (TextView) registerDialog.findViewById(R.id.dialog_title);
				findPassTitle.setText(R.string.pointout);
				findPassContent = (TextView) registerDialog.findViewById(R.id.dialog_content);
				findPassContent.setText("您注册已成功，请点击确定按钮直接登录！");
				positive = (ImageView) registerDialog.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						registerDialog.dismiss();
						Intent i = new Intent();
						i.setClass(KaguRegisterActivity.this, KaguLoginRegActivity.class);
						// CLEAR_TOP returns to an existing KaguLoginRegActivity and clears the
						// screens above it in the back stack, this one included.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);

					}
				});
			}else if("org.dravoza.kgty.action.action_register_fail_phonenumberexist".equals(action)){
				registerDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
				registerDialog.setContentView(R.layout.kagu_loginfindpass_dialog);
				findPassTitle = (TextView) registerDialog.findViewById(R.id.dialog_title);
				findPassTitle.setText(R.string.pointout);
				findPassContent = (TextView) registerDialog.findViewById(R.id.dialog_content);
				findPassContent.setText("对不起，你输入的手机号已存在！");
				positive = (ImageView) registerDialog.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						registerDialog.dismiss();
					}
				});
			}else if("org.dravoza.kgty.action.action_register_fail_authcode failure".equals(action)){
				registerDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
				registerDialog.setContentView(R.layout.kagu_loginfindpass_dialog);
				findPassTitle = (TextView) registerDialog.findViewById(R.id.dialog_title);
				findPassTitle.setText(R.string.pointout);
				findPassContent = (TextView) registerDialog.findViewById(R.id.dialog_content);
				findPassContent.setText("对不起，你输入的验证码已失效！");
				positive = (ImageView) registerDialog.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						registerDialog.dismiss();
					}
				});
			}else if("org.dravoza.kgty.action.action_register_fail_authcodeerror".equals(action)){
				registerDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
				registerDialog.setContentView(R.layout.kagu_loginfindpass_dialog);
				findPassTitle = (TextView) registerDialog.findViewById(R.id.dialog_title);
				findPassTitle.setText(R.string.pointout);
				findPassContent = (TextView) registerDialog.findViewById(R.id.dialog_content);
				findPassContent.setText("对不起，你输入的验证码有误！");
				positive = (ImageView) registerDialog.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						registerDialog.dismiss();
					}
				});
			}else if("org.dravoza.kgty.action.action_register_fail_Invitecodenotexist".equals(action)){
				registerDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
				registerDialog.setContentView(R.layout.kagu_loginfindpass_dialog);
				findPassTitle = (TextView) registerDialog.findViewById(R.id.dialog_title);
				findPassTitle.setText(R.string.pointout);
				findPassContent = (TextView) registerDialog.findViewById(R.id.dialog_content);
				findPassContent.setText("对不起，你输入的邀请码不存在！");
				positive = (ImageView) registerDialog.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						registerDialog.dismiss();
					}
				});
			}else{
				// Catches action_register_fail and any other registered action not matched above.
				registerDialog = new AlertDialog.Builder(KaguRegisterActivity.this).show();
				registerDialog.setContentView(R.layout.kagu_loginfindpass_dialog);
				findPassTitle = (TextView) registerDialog.findViewById(R.id.dialog_title);
				findPassTitle.setText(R.string.pointout);
				findPassContent = (TextView) registerDialog.findViewById(R.id.dialog_content);
				findPassContent.setText("对不起，注册失败,请您重新注册！");
				positive = (ImageView) registerDialog.findViewById(R.id.dialog_positive);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						registerDialog.dismiss();
					}
				});
			}
		}
	}



	@Override
	protected void onDestroy() {
		// Unregisters every receiver added through registerReceiver(String, BroadcastReceiver), so
		// no receiver outlives the activity.
		for (int i = 0; i < receiverCollection.size(); i++) {
			if(receiverCollection.get(i)!=null)
				unregisterReceiver(receiverCollection.get(i));
		}
		// Also empties the shared static Constant.fileUriList when this screen is destroyed.
		if(Constant.fileUriList!=null)Constant.fileUriList.clear();
		super.onDestroy();
	}

	/**
	 * 根据参数进行广播注册
	 * @param action_name 广播名称
	 * @param br 广播接收码
	 */
	public void registerReceiver(String action_name,BroadcastReceiver br){
		// Builds a single-action filter for each call, so each receiver listens for exactly one
		// action.
		IntentFilter filter=new IntentFilter();
		filter.addAction(action_name);
		// Only senders that hold Constant.BROADCAST_PERMISSION can reach these receivers; the null
		// handler delivers onReceive on the main thread.
		registerReceiver(br, filter, Constant.BROADCAST_PERMISSION, null);
		// Tracks the receiver so onDestroy can unregister it; receivers registered without this
		// helper would not be released there.
		receiverCollection.add(br);
	}

}
