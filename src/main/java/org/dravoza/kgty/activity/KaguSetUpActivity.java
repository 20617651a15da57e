/*
 * Shows the settings screen: two checkbox rows that save launcher-shortcut and auto-start choices
 * to shared preferences, and four microblog rows that start account binding. Tapping a blog row
 * reloads the stored accounts, records the chosen type in blogTypeMark, and opens either a rebind
 * prompt or a login dialog. The login dialog's buttons call activeBlogFun, which shows a waiting
 * dialog and runs an ActiveBlogTask. The task's result comes back as a broadcast to
 * BlogActiveReceiver. The receiver either opens a web view for further activation or saves the
 * returned token and marks the row as bound. blogTypeMark is the shared state that ties a reply to
 * the account type it belongs to.
 */
package org.dravoza.kgty.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.task.ActiveBlogTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.JsonUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.UserCenterDBUtils;
import org.dravoza.kgty.vo.AccessToken;
import org.dravoza.kgty.vo.BlogAccoutInfo;

/**
 * 设置页面
 */
public class KaguSetUpActivity extends KaguActivity implements OnClickListener{

	protected static final int NOTIFACTION_ID = 99;
	/**
	 * Launcher broadcast actions for adding and removing a home-screen shortcut; createShortcut
	 * and deleteShortcut send them with the same name and target so the removal matches the
	 * created entry.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	/**
	 * Appended to getPackageName() to form the fully qualified class of the activity the shortcut
	 * launches.
	 */
	private static final String START_APP_ACTIVTIY_NAME = ".activity.KaguInitActivity";
	private TextView shortcut;
	private TextView autoStart;
	private CheckBox cb;
	private CheckBox cbx;
	/**
	 * Scratch map for "system_setup" writes; onResume empties it, so each later write carries only
	 * the keys toggled since the last resume.
	 */
	private Map<String, String> valuesParams;
	/**
	 * Account state keyed by Constant blog type, rebuilt from "microcobol_user_info" by
	 * initUserBlogInfo; the RENREN and KAIXIN keys map to null.
	 */
	private Map<Integer, BlogAccoutInfo> blogAccoutInfo;
	private TextView sinaActivateTv;
	private TextView qqActivateTv;
	private TextView sohuActivateTv;
	private TextView o163ActivateTv;
	private ImageView sinaBtn;
	private ImageView qqBtn;
	private ImageView sohuBtn;
	private ImageView o163Btn;
	private TextView sinaTv;
	private TextView qqTv;
	private TextView sohuTv;
	private TextView o163Tv;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so activation replies are only handled
	 * while this activity exists.
	 */
	private BlogActiveReceiver blogActiveReceiver;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private ProgressDialog waittingDialog;
	/**
	 * Login dialog currently shown; its button handlers dismiss it through this field, so each
	 * createBlogLogin call replaces it.
	 */
	private Dialog activeDialog1;
	/**
	 * Blog type of the login in progress; the login buttons and BlogActiveReceiver read it instead
	 * of a passed value, so it must be set before a dialog opens.
	 */
	private int blogTypeMark;
	private ImageView dialogCancle;
	private ImageView dialogSure;
	private TextView dialogTitle;
	private TextView dialogText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		//注册微博激活广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.dravoza.kgty.action.action_active_mincrocobol");
		blogActiveReceiver = new BlogActiveReceiver();
		// Only senders holding Constant.BROADCAST_PERMISSION can deliver to this receiver.
		this.registerReceiver(blogActiveReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
		init();
	}

	private void init() {
		//自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.kagu_more_set);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.tage_title_bar);  
		TextView title = (TextView)this.getWindow().findViewById(R.id.title_text_view);  
		title.setText(R.string.title_setup);
		//自定义标题结束
		ImageView backHomeBtn = (ImageView) this.getWindow().findViewById(R.id.title_home_button);
		cb = (CheckBox) findViewById(R.id.shortcut_image);
		// The boxes ignore direct taps; only the text rows toggle them, so every change goes
		// through a handler that persists it.
		cb.setClickable(false);
		cbx = (CheckBox)findViewById(R.id.autostart_image);
		cbx.setClickable(false);
		//微博激活进程条
		waittingDialog = new ProgressDialog(this);
		backHomeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		autoStart = (TextView)findViewById(R.id.autostart);
		valuesParams = new HashMap<String, String>();
		autoStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle first, then save the new state as "1" or "0" under "auto_start".
				cbx.toggle();
				if (cbx.isChecked() == true) {
					valuesParams.put("auto_start","1");
					DbUtils.insertSharedPreferences("system_setup", valuesParams, KaguSetUpActivity.this);
				}
				else
				{
					valuesParams.put("auto_start","0");
					DbUtils.insertSharedPreferences("system_setup", valuesParams, KaguSetUpActivity.this);
				}
			}
		});
		shortcut = (TextView) findViewById(R.id.shortcut);
		shortcut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cb.toggle();
				//创建快捷方式
				if (cb.isChecked() == true) {
					valuesParams.put("create_shortcut","1");
					DbUtils.insertSharedPreferences("system_setup", valuesParams, KaguSetUpActivity.this);
					// Saving "create_shortcut" happens before the launcher broadcast, so the
					// stored flag follows the checkbox even if the launcher ignores the request.
					createShortcut();
				}
				//删除快捷方式
				else {
					valuesParams.put("create_shortcut","0");
					DbUtils.insertSharedPreferences("system_setup", valuesParams, KaguSetUpActivity.this);
					deleteShortcut();
				}
			}
		});
		// Initial load of saved accounts; the labels below are set from it.
		blogAccoutInfo = initUserBlogInfo();
		sinaActivateTv = (TextView)findViewById(R.id.activated_sina);
		qqActivateTv = (TextView)findViewById(R.id.activated_qq);
		sohuActivateTv = (TextView)findViewById(R.id.activated_sohu);
		o163ActivateTv = (TextView)findViewById(R.id.activated_wangyi);
		// Each row gets exactly one of the two texts, bound or unbound, depending on isActive.
		if (blogAccoutInfo.get(Constant.SINA).isActive()) {
			sinaActivateTv.setText("已绑定");
		}
		if (!blogAccoutInfo.get(Constant.SINA).isActive()) {
			sinaActivateTv.setText("未绑定");
		}
		if (blogAccoutInfo.get(Constant.QQ).isActive()) {
			qqActivateTv.setText("已绑定");
		}
		if (!blogAccoutInfo.get(Constant.QQ).isActive()) {
			qqActivateTv.setText("未绑定");
		}
		if (blogAccoutInfo.get(Constant.SOHU).isActive()) {
			sohuActivateTv.setText("已绑定");
		}
		if (!blogAccoutInfo.get(Constant.SOHU).isActive()) {
			sohuActivateTv.setText("未绑定");
		}
		if (blogAccoutInfo.get(Constant.O163).isActive()) {
			o163ActivateTv.setText("已绑定");
		}
		if (!blogAccoutInfo.get(Constant.O163).isActive()) {
			o163ActivateTv.setText("未绑定");
		}
		sinaBtn = (ImageView)findViewById(R.id.activate_sina);
		qqBtn = (ImageView)findViewById(R.id.activate_qq);
		sohuBtn = (ImageView)findViewById(R.id.activate_sohu);
		o163Btn = (ImageView)findViewById(R.id.activate_o163);
		sinaTv = (TextView)findViewById(R.id.weibo_sina);
		qqTv = (TextView)findViewById(R.id.weibo_qq);
		sohuTv = (TextView)findViewById(R.id.weibo_sohu);
		o163Tv = (TextView)findViewById(R.id.weibo_o163);
		// All four blog rows share onClick(View) on this activity, which tells them apart by view
		// id.
		sinaTv.setOnClickListener(this);
		qqTv.setOnClickListener(this);
		sohuTv.setOnClickListener(this);
		o163Tv.setOnClickListener(this);
	}
	
	/**
	 * 保存微博激活信息
	*/
	private void saveActiveBlogInfo(AccessToken accessToken, int blogType){
		// The access token is stored under the *_username key and the token secret under
		// *_password, so initUserBlogInfo later counts the account as active.
		Map<String, String> values = new HashMap<String, String>();
		switch(blogType){
			case Constant.SINA:
				values.put("sina_username", accessToken.getAccessToken());
				values.put("sina_password", accessToken.getAccessTokenSecret());
				break;
			case Constant.QQ:
				values.put("qq_username", accessToken.getAccessToken());
				values.put("qq_password", accessToken.getAccessTokenSecret());
				break;
			case Constant.SOHU:
				values.put("sohu_username", accessToken.getAccessToken());
				values.put("sohu_password", accessToken.getAccessTokenSecret());
				break;
			case Constant.O163:
				values.put("o163_username", accessToken.getAccessToken());
				values.put("O163_password", accessToken.getAccessTokenSecret());
				break;
		}
		// Updates the in-memory entry too, so the map stays in step with preferences without a
		// reload.
		BlogAccoutInfo blogInfo = blogAccoutInfo.get(blogType);
		blogInfo.setUserName(accessToken.getAccessToken());
		blogInfo.setPassWord(accessToken.getAccessTokenSecret());
		DbUtils.insertSharedPreferences("microcobol_user_info", values, this);
	}
	
	/**
	 * 建立后台小窗口
	 */
	@SuppressWarnings("deprecation")
	public void toSmallWindow(Context context) {
		// Calls the no-argument toSmallWindow, then launches the home screen in a new task, which
		// moves this app to the background.
		toSmallWindow();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(i);
	}
	
	/**
	 * 删除快捷方式
	 */
	private void deleteShortcut() {
		// Uninstall requests match on name and launch intent, so both are built the same way as in
		// createShortcut.
		Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		String appClass = getPackageName() + START_APP_ACTIVTIY_NAME;
		ComponentName comp = new ComponentName(getPackageName(), appClass);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		// 发送广播
		sendBroadcast(shortcut);
	}

	/**
	 * 创建快捷方式
	 */
	private void createShortcut() {
		// 创建快捷方式的Intent
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// Asks the launcher not to add a second copy when a shortcut with this name already
		// exists.
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 快捷方式的启动Intent
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(getPackageName(), getPackageName() + START_APP_ACTIVTIY_NAME));
		// 添加到快捷方式的Intent中
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 快捷方式ICON
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
		Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		// 发送广播
		sendBroadcast(shortcut);
	}
	
	/*
     * 微薄开始
     * */
	private Map<Integer, BlogAccoutInfo> initUserBlogInfo()
	{
		// Reads every stored account field; a type that was never saved yields null for its keys.
		Map<String, String> blogMap = DbUtils.querySharedPreferences("microcobol_user_info",
				KaguSetUpActivity.this, null);
		Map<Integer, BlogAccoutInfo> map = new HashMap<Integer, BlogAccoutInfo>();
		String userName = blogMap.get("sina_username");
		String passWord = blogMap.get("sina_password");
		boolean isActive;
		// An account is inactive only when both fields are empty; for example, an empty username
		// with a saved password still counts as active.
		if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(passWord)) {
			isActive = false;
		} else {
			isActive = true;
		}
		BlogAccoutInfo sina = new BlogAccoutInfo(userName, passWord, isActive,
				Constant.SINA, R.drawable.icon, sinaBtn);
		userName = blogMap.get("qq_username");
		passWord = blogMap.get("qq_password");
		if (StringUtils.isEmpty(userName)
				&& StringUtils.isEmpty(passWord)) {
			isActive = false;
		} else {
			isActive = true;
		}
		BlogAccoutInfo qq = new BlogAccoutInfo(userName, passWord, isActive,
				Constant.QQ, R.drawable.icon, qqBtn);
		userName = blogMap.get("sohu_username");
		passWord = blogMap.get("sohu_password");
		if (StringUtils.isEmpty(userName)
				&& StringUtils.isEmpty(passWord)) {
			isActive = false;
		} else {
			isActive = true;
		}
		BlogAccoutInfo sohu = new BlogAccoutInfo(userName, passWord, isActive,
				Constant.SOHU, R.drawable.icon, sohuBtn);
		userName = blogMap.get("o163_username");
		passWord = blogMap.get("O163_password");
		if (StringUtils.isEmpty(userName)
				&& StringUtils.isEmpty(passWord)) {
			isActive = false;
		} else {
			isActive = true;
		}
		BlogAccoutInfo o163 = new BlogAccoutInfo(userName, passWord, isActive,
				Constant.O163, R.drawable.icon, o163Btn);
		// Placeholders so these keys exist in the map; looking them up returns null.
		BlogAccoutInfo renren = null;
		BlogAccoutInfo kanxin = null;
		map.put(Constant.SINA, sina);
		map.put(Constant.QQ, qq);
		map.put(Constant.SOHU, sohu);
		map.put(Constant.O163, o163);
		map.put(Constant.RENREN, renren);
		map.put(Constant.KAIXIN, kanxin);
		return map;
	}
	
	private void checkBlogActive(final int blogType) {
		// A bound account first gets the rebind prompt; an unbound one goes straight to the login
		// dialog.
		if (blogAccoutInfo.get(blogType).isActive()) {
			createChangeBlog(blogType);
		} else if (!blogAccoutInfo.get(blogType).isActive()) {
			createBlogLogin(blogType);
		}
	}


	/**
	 * 激活微博账号
	 * */
	private void activeBlogFun(String userName, String password, int blogType) {
		// The task is given the same action string the receiver is registered for.
		ActiveBlogTask activeBlogTask = new ActiveBlogTask(KaguSetUpActivity.this, "org.dravoza.kgty.action.action_active_mincrocobol");
		StringBuilder params = new StringBuilder();
		try {
			// Both values are form-encoded, so user "a b" with password "p&q" gives
			// clientId=0&blogType=<type>&userName=a+b&userPassword=p%26q; empty strings stay
			// empty.
			params.append("clientId=0").append("&blogType=").append(blogType)
					.append("&userName=").append(URLEncoder.encode(userName, "UTF-8")).append("&userPassword=")
					.append(URLEncoder.encode(password, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch does not run in practice.
			e.printStackTrace();
		}
		View view = LayoutInflater.from(KaguSetUpActivity.this).inflate(R.layout.kagu_dialog_search, null);
		dialogText = (TextView) view.findViewById(R.id.search_text);
		dialogText.setText("激活中......");
		waittingDialog.show();
		// The view is set after show(), replacing the layout the progress dialog installs when it
		// is first shown.
		waittingDialog.getWindow().setContentView(view);
		// Sends the endpoint and the query string; the waiting dialog stays up until
		// BlogActiveReceiver cancels it.
		activeBlogTask.execute(new String[] {"https://203.0.113.10:8181/ActiveAccount", params.toString()});
	}
	
	/**
	 * 创建更换微博界面
	 * @param blogType
	 */
	private void createChangeBlog(final int blogType) {
		// Confirmation dialog for an account that is already bound; confirming leads to the same
		// login dialog as a first-time bind.
		final Dialog activeDialog = new Dialog(KaguSetUpActivity.this, R.style.myDialog);
    	activeDialog.show();
    	View view = LayoutInflater.from(this).inflate(R.layout.kagu_blog_change, null);
		activeDialog.setContentView(view);
		// These views go into activity fields, so each new dialog overwrites the previous
		// references.
		dialogSure = (ImageView) view.findViewById(R.id.activate_dialog_sure);
		dialogCancle = (ImageView) view.findViewById(R.id.activate_dialog_cancle);
		dialogTitle = (TextView) view.findViewById(R.id.title_activate);
		dialogSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createBlogLogin(blogType);
				// The login dialog is created before this prompt is cancelled.
				activeDialog.cancel();
			}
		});
		dialogCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog.cancel();
			}
		});
		// Only the title text differs by type; an unknown type keeps the layout's default title.
		switch(blogType){
    	case Constant.SINA:
    		dialogTitle.setText("新浪微博登录");
    		activeDialog.show();
    		break;
    	case Constant.QQ:
    		dialogTitle.setText("腾讯微博登录");
    		activeDialog.show();
    		break;
    	case Constant.SOHU:
    		dialogTitle.setText("搜狐微博登录");
    		activeDialog.show();
    		break;
    	case Constant.O163:
    		dialogTitle.setText("网易微博登录");
    		activeDialog.show();
    		break;
    	}
	}

	/**
	 * 创建微博登录界面
	 * @param blogType
	 */
	private void createBlogLogin(int blogType) {
		// Only the four main types have entries here; for RENREN or KAIXIN blogInfo would be null.
		final BlogAccoutInfo blogInfo = blogAccoutInfo.get(blogType);
		View view = LayoutInflater.from(this).inflate( R.layout.kagu_double_edittext_dialog, null);
		TextView dialogTextView = (TextView)view.findViewById(R.id.dialogTextView);//登录标题
		usernameEdit = (EditText) view.findViewById(R.id.username_edit);
		passwordEdit = (EditText) view.findViewById(R.id.password_edit);
		ImageView dialogSure = (ImageView)view.findViewById(R.id.dialog_sure);//确定按钮
		dialogSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog1.dismiss();
				// Uses blogTypeMark rather than a captured parameter, so it relies on the value
				// set below when the dialog was built.
				activeBlogFun(usernameEdit.getText().toString(), passwordEdit.getText().toString(), blogTypeMark);
			}
		});
		ImageView dialogCanel = (ImageView)view.findViewById(R.id.dialog_canel);//取消按钮
		dialogCanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog1.dismiss();
			}
		});
		// This button is hidden unless the type is QQ or O163, which have no credential fields.
		ImageView dialogActive = (ImageView)view.findViewById(R.id.dialog_active);//立刻激活 按钮   为腾讯微博网易微博保留
		dialogActive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeDialog1.dismiss();
				// Sends empty credentials, so the server reply decides the next step, normally the
				// web-view path in BlogActiveReceiver.
				activeBlogFun("", "", blogTypeMark);
			}
		});
		activeDialog1 = new Dialog(KaguSetUpActivity.this, R.style.myDialog);
    	// As with the waiting dialog, the content view is set after show().
    	activeDialog1.show();
    	activeDialog1.setContentView(view); 
		// Set here as well as in onClick, so the value matches the dialog even when it is opened
		// from the rebind prompt.
		blogTypeMark = blogInfo.getBlogType();
		switch(blogInfo.getBlogType()){
			case Constant.SINA:
				dialogTextView.setText("新浪微博");
				break;
			case Constant.QQ:
				// QQ and O163 show only the immediate-activate button; SINA and SOHU keep the
				// username and password form.
				usernameEdit.setVisibility(View.GONE);//隐藏用户名输入框
				passwordEdit.setVisibility(View.GONE);//隐藏 密码输入框
				dialogSure.setVisibility(View.GONE);//隐藏确定按钮
				dialogCanel.setVisibility(View.GONE);//隐藏取消按钮
				dialogActive.setVisibility(View.VISIBLE);//显示 立即激活按钮
				dialogTextView.setText("腾讯微博");
				break;
			case Constant.SOHU:
				dialogTextView.setText("搜狐微博");
				break;
			case Constant.O163:
				usernameEdit.setVisibility(View.GONE);//隐藏用户名输入框
				passwordEdit.setVisibility(View.GONE);//隐藏  密码输入框
				dialogSure.setVisibility(View.GONE);//隐藏确定按钮
				dialogCanel.setVisibility(View.GONE);//隐藏取消按钮
				dialogActive.setVisibility(View.VISIBLE);//显示立即激活按钮
				dialogTextView.setText("网易微博");
				break;
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		valuesParams = new HashMap<String, String>();
		// The new map from querySharedPreferences replaces the one created on the line above.
		valuesParams = DbUtils.querySharedPreferences("system_setup", this, null);
		// Only ever sets boxes to checked; a stored "0" leaves the current checkbox state
		// unchanged.
		if("1".equals(valuesParams.get("create_shortcut"))){
			cb.setChecked(true);
		}
		if("1".equals(valuesParams.get("auto_start"))){
			cbx.setChecked(true);
		}
		// Emptied so the next toggle writes only its own key, not values read back here.
		valuesParams.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(blogActiveReceiver);
		super.onDestroy();
	}

	/**
	 * 点击微博条目，按绑定状态弹出对应界面
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_sina:
			// Reloads accounts on every tap so tokens saved since the last load, for example after
			// the web-view step, are seen.
			blogAccoutInfo = initUserBlogInfo();
			blogTypeMark = Constant.SINA;
			checkBlogActive(Constant.SINA);
			break;
		case R.id.weibo_qq:
			blogAccoutInfo = initUserBlogInfo();
			blogTypeMark = Constant.QQ;
			checkBlogActive(Constant.QQ);
			break;
		case R.id.weibo_sohu:
			blogAccoutInfo = initUserBlogInfo();
			blogTypeMark = Constant.SOHU;
			checkBlogActive(Constant.SOHU);
			break;
		case R.id.weibo_o163:
			blogAccoutInfo = initUserBlogInfo();
			blogTypeMark = Constant.O163;
			checkBlogActive(Constant.O163);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; returning true for every key marks all key presses as handled
		// here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}
	
	private class BlogActiveReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any reply ends the waiting state; a missing or empty result, or one that does not
			// parse, shows the failure toast.
			waittingDialog.cancel();
			String result = intent.getStringExtra("result");
			if(StringUtils.isEmpty(result)){
				showToast(context,"激活失败",Toast.LENGTH_SHORT);
			}else{
				JsonUtils jsonUtils = new JsonUtils();
				AccessToken accessToken = jsonUtils.parseAccessTokenInfo(result);
				if(accessToken != null){
					// An activation URL with no token means the account still needs a browser
					// step, so the token and blogTypeMark are handed to the web view activity.
					if(!StringUtils.isEmpty(accessToken.getActiveUrl()) && StringUtils.isEmpty(accessToken.getAccessToken())){
						Intent activeIntent = new Intent(context, KaguWebViewActivity.class);
						activeIntent.putExtra("accessToken", accessToken);
						activeIntent.putExtra("blogType", blogTypeMark);
						startKaguActivity(activeIntent);
					}else{
						//更新UserInfo数据库中的绑定微薄字段
						new UserCenterDBUtils(KaguSetUpActivity.this).updatebindweio(Constant._userInfo.getId());
						showToast(context,"激活成功",Toast.LENGTH_SHORT);
						saveActiveBlogInfo(accessToken, blogTypeMark);
						// Which label changes depends on blogTypeMark when the broadcast arrives,
						// not on the type of the original request.
						switch(blogTypeMark){
							case Constant.SINA:
								sinaActivateTv.setText("已绑定");
								break;
							case Constant.QQ:
								qqActivateTv.setText("已绑定");
								break;
							case Constant.SOHU:
								sohuActivateTv.setText("已绑定");
								break;							
							case Constant.O163:
								o163ActivateTv.setText("已绑定");
								break;
						}
					}
				}else{
					showToast(context,"激活失败",Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
