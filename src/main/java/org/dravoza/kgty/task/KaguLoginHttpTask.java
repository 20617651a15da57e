/*
 * Handles a single sign-on login reply on the main thread. onPostExecute parses the JSON, and when
 * sso_result is "0" it fills a new Constant._userInfo from the reply and saves the username and
 * password to the login_info preferences. Whatever happens, the finally block broadcasts the id
 * and result code, and isAutoLogin decides which action that broadcast uses.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.DbUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.vo.UserInfo;

public class KaguLoginHttpTask extends HttpTask {

	private JSONObject job;
	private Context c;
	private String res = "";
	private String sendusername = "";
	private String senduserpassword = "";
	private String id = "";
	private String balance = "";
	private String nickname = "";
	private String tgc;
	private String singleToken = "";
	private String json = "";
	/**
	 * Read only in the finally block: "1" and "0" each pick a fixed action, and any other value
	 * keeps the action given to the constructor.
	 */
	private String isAutoLogin;
	private String action = "";

	public static final String SER_KEY = "kagu.ser";

	public KaguLoginHttpTask(Context context, String username,
			String password, String action) {
		c = context;
		this.sendusername = username;
		this.senduserpassword = password;
		this.action = action;
	}

	@Override
	protected void onPostExecute(String result) {// result is the JSON login response

		try {

			// A null result leaves json empty, so parsing is skipped but the broadcast is still
			// sent with res "".
			if (result != null) {
				json = new String(result);
			}

			if (!StringUtils.isEmpty(json)) {
				// Replaced before the result code is checked, so a failed login still leaves an
				// empty UserInfo in Constant._userInfo.
				Constant._userInfo = new UserInfo();

				job = new JSONObject(json);// 根据json转换为json对象
				res = job.getString("sso_result");
				// sso_result 返回0表示登录成功
				if ("0".equals(res)) {
					// getString throws when a field is missing, so a partial reply jumps to the
					// catch with some fields already copied into _userInfo.
					id = job.getString("id");

					Constant._userInfo.setShare(job.getString("share"));
					Constant._userInfo.setId(id);
					Constant._userInfo.setUserName(this.sendusername);
					Constant._userInfo.setUserPassword(this.senduserpassword);
					Constant._userInfo.setNicknameId(id);

					balance = job.getString("sso_balance");

					Constant._userInfo.setBalance(balance);

					nickname = job.getString("name");

					Constant._userInfo.setNickName(nickname);
					tgc = job.getString("sso_cookie");
					Constant._userInfo.setTgc(tgc);

					singleToken = job.getString("singleToken");

					Constant._userInfo.setSingleToken(singleToken);
					// 保存登录信息
					
					Map<String, String> valuesParams = new HashMap<String, String>();
					valuesParams.put(Constant.LOGIN_USERNAME, this.sendusername);
					valuesParams.put(Constant.LOGIN_PASSWORD, this.senduserpassword);
					DbUtils.insertSharedPreferences("login_info", valuesParams, c);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			res = "";// 应答缺少字段时不算登录成功
			// The return does not skip finally, so the broadcast is still sent, now with res "".
			return;
		} finally {
			Intent intent = new Intent(action);

			intent.putExtra("id", id);
			intent.putExtra("res", res);

			if ("1".equals(isAutoLogin)) {
				intent.setAction("org.dravoza.kgty.action.action_login_auto");
			} else if ("0".equals(isAutoLogin)) {
				// When isAutoLogin is "0", auto_login is also saved as "1" in system_setup before
				// the broadcast.
				Map<String, String> valuesParams = new HashMap<String, String>();
				valuesParams.put("auto_login", "1");
				DbUtils.insertSharedPreferences("system_setup",valuesParams, c);

				intent.setAction("org.dravoza.kgty.action.action_login_service");
			}
			c.sendBroadcast(intent);
		}

	}

}
