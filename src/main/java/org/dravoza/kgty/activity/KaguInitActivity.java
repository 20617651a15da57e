/*
 * Shows the startup screen, seeds default preference files on first run, and sends the user to the
 * next screen based on broadcasts from background work. init registers two app-private receivers
 * and then starts KaguInitService from a background task. The check-network broadcast, with its
 * "result" extra, reaches MyReceiver, which shows a network alert, an update prompt or the login
 * step. userLogin either opens the login/registration screen or runs an auto-login HTTP task; that
 * task's broadcast reaches MyAutoLoginReceiver, which on success starts content tasks, the home
 * screen and a heartbeat service. The field res carries the update URL from MyReceiver to the
 * update dialog's click handler, and every prompt reuses the single waitDialog.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.AbstractContactAccessor;
import org.dravoza.kgty.service.KaguBootHreatService;
import org.dravoza.kgty.service.KaguInitService;
import org.dravoza.kgty.service.KaguUpdateService;
import org.dravoza.kgty.task.BirthdayTask;
import org.dravoza.kgty.task.FestivalTask;
import org.dravoza.kgty.task.HistoryTask;
import org.dravoza.kgty.task.HttpTask;
import org.dravoza.kgty.task.KaguLoginHttpTask;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;

/**
 * Every route out of this screen calls finish, so the splash never stays on the back stack behind
 * the next screen.
 */
public class KaguInitActivity extends KaguActivity {

    /**
     * Status lines shown in point_out: index 0 while starting, index 1 when an update is offered,
     * index 2 while auto-login runs.
     */
    private String[] point_text = {"正在检查网络", "正在检测更新", "正在自动登录"};
    private TextView point_out;
    /**
     * The network, update and login-failure prompts all use this dialog, so each caller sets
     * title, content and button listeners again before showing it.
     */
    private AlertDialog waitDialog;

    private MyReceiver myReceiver;
    private MyAutoLoginReceiver myAutoLoginReceiver;

    /**
     * Holds the last "result" extra from the check-network broadcast; the update dialog's positive
     * button reads it later as the download URL, so it must be set before that click.
     */
    private String res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CollectionActivity.getInstance().addActivity(this);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kagu_init_activity);
        // Makes sure a "tagefile" directory exists on external storage; mkdirs also creates
        // missing parents, and its return value is not checked.
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/tagefile/");
        if (!f.exists()) {
            f.mkdirs();
        }
        // init runs after setContentView because it looks up views in the inflated layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so MobclickAgent records each visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        point_out = (TextView) findViewById(R.id.point_text);
        point_out.setText(point_text[0]);
        // The dialog is shown and then dismissed at once so that its window exists when the custom
        // layout is installed; every later findViewById on the dialog relies on that layout.
        waitDialog = new AlertDialog.Builder(KaguInitActivity.this).show();
        waitDialog.setContentView(R.layout.kagu_dialog_confirm);
        waitDialog.dismiss();

        IntentFilter filter = new IntentFilter();
        filter.addAction("org.dravoza.kgty.action.action_check_network");
        myReceiver = new MyReceiver();
        // Both receivers are registered before TextTask starts the service, so an early broadcast
        // is not missed.
        registerAppReceiver(myReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("org.dravoza.kgty.action.action_login_auto");
        myAutoLoginReceiver = new MyAutoLoginReceiver();
        registerAppReceiver(myAutoLoginReceiver, filter2);

        initSharedFiles();
        // The empty string argument is not read; TextTask only starts KaguInitService.
        TextTask tt = new TextTask();
        tt.execute("");
    }

    /**
     * From Android 13 (TIRAMISU) a receiver must state whether it is exported, and
     * RECEIVER_NOT_EXPORTED limits it to this app. On older versions, senders must hold
     * Constant.BROADCAST_PERMISSION, and the null handler makes onReceive run on the main thread.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * Seeds each preference file only when its XML file is missing under dataDir/shared_prefs, so
     * existing user settings are never overwritten, even if a stored file lacks some keys. The
     * result is always true, and init ignores it.
     */
    private boolean initSharedFiles() {
        File f = new File(getApplicationInfo().dataDir
                + "/shared_prefs/system_setup.xml");
        if (!f.exists()) {
            Map<String, String> valuesParams = new HashMap<String, String>();

            // Every system_setup switch starts as "0". userLogin treats only the exact value "1"
            // as auto-login enabled.
            String auto_start = "0";
            valuesParams.put("auto_start", auto_start);

            String create_shortcut = "0";
            valuesParams.put("create_shortcut", create_shortcut);

            String whether_statistics = "0";
            valuesParams.put("whether_statistics", whether_statistics);

            String auto_login = "0";
            valuesParams.put("auto_login", auto_login);

            String remember_password = "0";
            valuesParams.put("remember_password", remember_password);

            String music_recommend_version = "-1";
            valuesParams.put("music_recommend_version",
                    music_recommend_version);

            DbUtils.insertSharedPreferences("system_setup", valuesParams,
                    KaguInitActivity.this);
        }

        f = new File(getApplicationInfo().dataDir
                + "/shared_prefs/audio_name.xml");
        if (!f.exists()) {
            Map<String, String> valuesParams = new HashMap<String, String>();

            // Five audio name slots, all empty.
            String audio_name = "";
            valuesParams.put("audio_name1", audio_name);
            valuesParams.put("audio_name2", audio_name);
            valuesParams.put("audio_name3", audio_name);
            valuesParams.put("audio_name4", audio_name);
            valuesParams.put("audio_name5", audio_name);

            DbUtils.insertSharedPreferences("audio_name", valuesParams,
                    KaguInitActivity.this);
        }

        f = new File(getApplicationInfo().dataDir
                + "/shared_prefs/history_http.xml");
        if (!f.exists()) {
            Map<String, String> valuesParams = new HashMap<String, String>();

            // Five empty slots each for picture, expression and audio entries and for their ids,
            // thirty keys in all.
            String history = "";
            valuesParams.put("pic_history1", history);
            valuesParams.put("pic_history2", history);
            valuesParams.put("pic_history3", history);
            valuesParams.put("pic_history4", history);
            valuesParams.put("pic_history5", history);
            valuesParams.put("exp_history1", history);
            valuesParams.put("exp_history2", history);
            valuesParams.put("exp_history3", history);
            valuesParams.put("exp_history4", history);
            valuesParams.put("exp_history5", history);
            valuesParams.put("audio_history1", history);
            valuesParams.put("audio_history2", history);
            valuesParams.put("audio_history3", history);
            valuesParams.put("audio_history4", history);
            valuesParams.put("audio_history5", history);
            valuesParams.put("pic_id_history1", history);
            valuesParams.put("pic_id_history2", history);
            valuesParams.put("pic_id_history3", history);
            valuesParams.put("pic_id_history4", history);
            valuesParams.put("pic_id_history5", history);
            valuesParams.put("exp_id_history1", history);
            valuesParams.put("exp_id_history2", history);
            valuesParams.put("exp_id_history3", history);
            valuesParams.put("exp_id_history4", history);
            valuesParams.put("exp_id_history5", history);
            valuesParams.put("audio_id_history1", history);
            valuesParams.put("audio_id_history2", history);
            valuesParams.put("audio_id_history3", history);
            valuesParams.put("audio_id_history4", history);
            valuesParams.put("audio_id_history5", history);

            valuesParams.put("pic_position", "-1");
            valuesParams.put("exp_position", "-1");
            valuesParams.put("audio_position", "-1");

            DbUtils.insertSharedPreferences("history_http", valuesParams,
                    KaguInitActivity.this);
        }

        f = new File(getApplicationInfo().dataDir
                + "/shared_prefs/microcobol_user_info.xml");
        if (!f.exists()) {
            Map<String, String> valuesParams = new HashMap<String, String>();

            // Every value stored here is an empty string, whichever local variable supplies it.
            String nick_name = "";
            valuesParams.put("sina_username", nick_name);
            String user_name = "";
            valuesParams.put("sina_password", user_name);
            String password = "";
            valuesParams.put("qq_username", password);
            valuesParams.put("qq_password", password);
            valuesParams.put("o163_username", password);
            valuesParams.put("O163_password", password);
            valuesParams.put("sohu_username", password);
            valuesParams.put("sohu_password", password);

            DbUtils.insertSharedPreferences("microcobol_user_info",
                    valuesParams, KaguInitActivity.this);
        }

        // initialize user center record.
        f = new File(getApplicationInfo().dataDir
                + "/shared_prefs/userCenter_record.xml");
        if (!f.exists()) {
            Map<String, String> valuesParams = new HashMap<String, String>();
            // All four user-center counters start at "0".
            String record = "0";
            valuesParams.put(Constant.MINIBLOG_RECORD, record);
            valuesParams.put(Constant.MASSAGE_RECORD, record);
            valuesParams.put(Constant.BIND_MINIBLOG_RECORD, record);
            valuesParams.put(Constant.BIRTHDAY_RECORD, record);

            DbUtils.insertSharedPreferences("userCenter_record", valuesParams,
                    KaguInitActivity.this);
        }

        // initialize user login info.
        f = new File(getApplicationInfo().dataDir
                + "/shared_prefs/login_info.xml");
        if (!f.exists()) {
            Map<String, String> valuesParams = new HashMap<String, String>();
            String userName = "";
            valuesParams.put(Constant.LOGIN_USERNAME, userName);
            String password = "";
            valuesParams.put(Constant.LOGIN_PASSWORD, password);
            String nickName = "";
            valuesParams.put(Constant.NICK_NAME, nickName);
            // All four PIN timestamps start at "0".
            valuesParams.put(Constant.GET_PIN_TIME, "0");
            valuesParams.put(Constant.GETPASSWORD_PIN_TIME, "0");
            valuesParams.put(Constant.UPDATEPASSWORD_PIN_TIME, "0");
            valuesParams.put(Constant.USERCENTER_GET_PIN_TIME, "0");
            DbUtils.insertSharedPreferences("login_info", valuesParams,
                    KaguInitActivity.this);

        }
        return true;
    }

    /**
     * Fills the shared dialog for the no-network case. The positive button opens wireless settings
     * and the negative button opens login/registration; both then finish this activity.
     */
    private void userNetWork(Context context) {
        TextView dialog_title = (TextView) waitDialog
                .findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) waitDialog
                .findViewById(R.id.dialog_content);
        ImageView dialog_positive = (ImageView) waitDialog
                .findViewById(R.id.dialog_positive);
        ImageView dialog_negative = (ImageView) waitDialog
                .findViewById(R.id.dialog_negative);
        dialog_title.setText(getResources().getString(
                R.string.dailog_title_alert));
        dialog_content.setText(getResources().getString(
                R.string.set_network_alert));
        dialog_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startKaguActivity(new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                // Finishing after launching settings means Back from settings does not return to
                // the splash.
                finish();
            }

        });
        dialog_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(KaguInitActivity.this,
                        KaguLoginRegActivity.class);
                startKaguActivity(i);
                finish();
            }

        });
        waitDialog.show();
    }

    /**
     * The positive button hands res to KaguUpdateService as "down_load_url" and finishes. The
     * negative button only finishes, so declining the update leaves the app without going through
     * login.
     */
    private void userUpdate(Context context) {
        TextView dialog_title = (TextView) waitDialog
                .findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) waitDialog
                .findViewById(R.id.dialog_content);
        ImageView dialog_positive = (ImageView) waitDialog
                .findViewById(R.id.dialog_positive);
        ImageView dialog_negative = (ImageView) waitDialog
                .findViewById(R.id.dialog_negative);
        dialog_title.setText(getResources().getString(R.string.pointout));
        dialog_content.setText(getResources().getString(
                R.string.need_update_alert));
        dialog_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(KaguInitActivity.this,
                        KaguUpdateService.class);
                i.putExtra("down_load_url", res);
                startKaguService(i);
                finish();
            }

        });
        dialog_negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        waitDialog.show();
    }

    /**
     * Reads auto_login from system_setup. "1".equals also handles a missing value, so anything
     * other than exactly "1" goes straight to login/registration.
     */
    private void userLogin() {
        Map<String, String> valuesParams = new HashMap<String, String>();
        String[] elements = { "auto_login" };
        valuesParams = DbUtils.querySharedPreferences("system_setup", this,
                elements);
        String auto_login_sign = valuesParams.get("auto_login");
        if ("1".equals(auto_login_sign)) {
            valuesParams.clear();
            point_out.setText(point_text[2]);
            String[] temp = { Constant.LOGIN_USERNAME, Constant.LOGIN_PASSWORD };
            valuesParams = DbUtils.querySharedPreferences("login_info", this,
                    temp);
            String name = valuesParams.get(Constant.LOGIN_USERNAME);
            String password = valuesParams.get(Constant.LOGIN_PASSWORD);
            // The task reports on the auto-login action, which only MyAutoLoginReceiver listens
            // for.
            KaguLoginHttpTask myTask = new KaguLoginHttpTask(this, name,
                    password, "org.dravoza.kgty.action.action_login_auto");
            try {
                // Credentials go as a URL-encoded form body, "username=...&password=..."; for
                // example, a name "a b" is sent as "a+b". Every Java platform must support UTF-8,
                // so the catch only prints a trace and is not expected to run.
                myTask.execute("https://user.sso-host.example"
                        + "/clientsso/casxxxkoologin.action", "username=" + URLEncoder.encode(name, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            startKaguActivity(new Intent(KaguInitActivity.this,
                    KaguLoginRegActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers that init registered, before the superclass tears down the
        // activity.
        unregisterReceiver(myAutoLoginReceiver);
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored in the field rather than a local so the update dialog's listener can read it
            // after this method returns.
            res = intent.getStringExtra("result");
            if ("-1".equals(res)) {
                userNetWork(context);
            } else if (URLUtil.isNetworkUrl(res) && res.contains("apk")) {
                point_out.setText(point_text[1]);
                userUpdate(context);
            } else {
                userLogin();
            }
        }
    }

    /**
     * Handles the auto-login result: the "res" extra equal to "0" counts as success, and any other
     * value, including empty or missing, shows a one-button failure prompt.
     */
    private class MyAutoLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local shadows the outer res field, which is left unchanged.
            String res = intent.getStringExtra("res");
            if (!StringUtils.isEmpty(res) && res.equals("0")) {
                // The global login flag is set before any follow-up screen or task starts.
                Constant._isLogin = true;
                List<String> dateString = StringUtils.getDate();
                // The first element from getDate is used as the date segment in the history and
                // festival paths.
                String todayString = dateString.get(0);

                ContentResolver cr = getContentResolver();
                // The check reads keys 1, 2 and 3 and calls size on each, so the map must hold a
                // list under all three. The birthday index is fetched only when at least one list
                // is non-empty.
                Map<Integer, List<Long>> NearlyBirthday = AbstractContactAccessor
                        .getInstance().queryNearlyBirthday(cr);

                if (NearlyBirthday.get(1).size() > 0
                        || NearlyBirthday.get(2).size() > 0
                        || NearlyBirthday.get(3).size() > 0) {
                    BirthdayTask myBirthdayTask = new BirthdayTask(
                            KaguInitActivity.this);
                    myBirthdayTask.execute("http://203.0.113.10"
                            + "/storage1/FrontShow/Birthday//index.json");
                }

                // History and festival indexes are fetched on every successful login, each under
                // today's date folder.
                HistoryTask myHistoryTask = new HistoryTask(KaguInitActivity.this);
                myHistoryTask.execute("http://203.0.113.10"
                        + "/storage1/FrontShow/History/" + todayString + "/"
                        + "index.json");

                FestivalTask myFestivalTask = new FestivalTask(KaguInitActivity.this, 0);
                myFestivalTask.execute("http://203.0.113.10"
                        + "/storage1/FrontShow/Festival/" + todayString + "/"
                        + "index.json");

                Intent i = new Intent(KaguInitActivity.this, KaguHomeActivity.class);
                // The home screen starts before the heartbeat service and before this activity
                // finishes.
                startKaguActivity(i);

                /*
                 * start the heartbeat service.
                 */
                Intent it1 = new Intent(KaguInitActivity.this,
                        KaguBootHreatService.class);
                // Reads the id from Constant._userInfo, so that object must already be set when
                // this broadcast arrives.
                it1.putExtra("userId", Constant._userInfo.getId());
                startKaguService(it1);

                finish();
            } else {
                // The dialog is shown before its views are looked up. The negative button is then
                // hidden so the only choice is to go to login/registration.
                waitDialog.show();
                TextView dialog_title = (TextView) waitDialog
                        .findViewById(R.id.dialog_title);
                TextView dialog_content = (TextView) waitDialog
                        .findViewById(R.id.dialog_content);
                ImageView dialog_positive = (ImageView) waitDialog
                        .findViewById(R.id.dialog_positive);
                ImageView negative = (ImageView) waitDialog
                        .findViewById(R.id.dialog_negative);
                negative.setVisibility(View.GONE);
                dialog_title.setText(getResources()
                        .getString(R.string.pointout));
                dialog_content.setText(getResources().getString(
                        R.string.share_error_alert3));

                dialog_positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Cancels the dialog before leaving so its window is not still attached
                        // when the activity finishes.
                        waitDialog.cancel();
                        startKaguActivity(new Intent(KaguInitActivity.this,
                                KaguLoginRegActivity.class));
                        finish();
                    }

                });

            }
        }
    }

    /**
     * Only starts KaguInitService off the main thread and returns an empty string; its outcome
     * comes back through the check-network broadcast.
     */
    private class TextTask extends HttpTask {

        @Override
        protected String doInBackground(String... params) {
            startKaguService(new Intent(KaguInitActivity.this,
                    KaguInitService.class));
            return "";
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process with SIGNAL_KILL instead of just finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.os.Process.sendSignal(android.os.Process.myPid(),
                    android.os.Process.SIGNAL_KILL);
            Constant._isBeatStop = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
