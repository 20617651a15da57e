/*
 * Central holder for the app's shared values: fixed HTTP and result codes, storage paths,
 * preference file names and keys, server endpoints, length limits, and the action strings used for
 * broadcasts and services. Alongside these, a group of public static mutable fields acts as global
 * state that any class can read and replace at runtime: the signed-in user, the loaded content
 * lists, login and heartbeat flags, and the contact list. Nothing here is initialized lazily, so
 * every field gets its value when the class is first loaded. Changing a string key or action value
 * cuts it off from data saved, or receivers registered, under the old string.
 */
package org.dravoza.kgty.common;

import android.os.Environment;

import java.util.ArrayList;

import org.dravoza.kgty.contact.vo.ContactList;
import org.dravoza.kgty.vo.HistoryJsons;
import org.dravoza.kgty.vo.KaguJsons;
import org.dravoza.kgty.vo.UserInfo;

/**
 * 功能描述：基本常量类
 */

public class Constant {

	/****************************************** http连接 **********************************/
	public static boolean _httpflag = true;
	/**
	 * Not final and not initialized, so it starts at 0, which is the same value as
	 * HTTP_TYPE_CMNET, until some code assigns it.
	 */
	public static int _httpType;
	/**
	 * Charset names in the form java.nio and String.getBytes accept; charset lookup ignores case,
	 * so "utf-8" and "UTF-8" name the same charset.
	 */
	public static final String UTF8_ENCODE = "utf-8";
	public static final String GBK_ENCODE = "gbk";
	public static final int HTTP_TYPE_CMNET = 0;
	public static final int HTTP_TYPE_CMWAP = 1;
	/**
	 * The download and product outcome pairs use 0 and 1. Because the ints overlap across pairs,
	 * only the context of the call tells which pair a value belongs to.
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_FAIL = 1;
	public static final int PRODUCT_SUCCESS = 0;
	public static final int PRODUCT_FAIL = 1;

	/*********************************** 目录名称 ***************************************/
	public static final String KAGU_EXPRESSIONS_DIR = Environment
			.getExternalStorageDirectory().toString() + "/tagefile/expression";
	/**
	 * Each external path is built once, when the class loads, from the external storage root plus
	 * a fixed suffix, so a later change to that root is not reflected here. Every suffix shares
	 * the same parent folder, which callers must create before writing.
	 */
	public static final String KGTY_PICS_DIR = Environment
			.getExternalStorageDirectory().toString() + "/tagefile/kgty";
	public static final String KAGU_AUDIO_DIR = Environment
			.getExternalStorageDirectory().toString() + "/tagefile/audio";
	public static final String KAGU_PARTS_DIR = Environment
			.getExternalStorageDirectory().toString() + "/tagefile/part";
	public static final String KAGU_CAMERA_FILEPATH = Environment
			.getExternalStorageDirectory().toString() + "/tagefile/camera.jpg";
	/**
	 * A hard-coded absolute path into the package's private files directory, which does not depend
	 * on Context.getFilesDir().
	 */
	public static final String KAGU_ZIP_FILEPATH = "/data/data/org.dravoza.kgty/files/kaguzip.zip";
	public static final String APK_TYPE = "application/vnd.android.package-archive";
	/**
	 * Points into the same private files directory as the zip path, with APK_NAME as its last
	 * segment. Kept next to APK_TYPE, which is the standard MIME type for Android packages.
	 */
	public static final String APK_URI = "file:///data/data/org.dravoza.kgty/files/Kagu.apk";
	public static final String APK_NAME = "Kagu.apk";

	/******************************************* 分隔符 **********************************************/
	public static final String ADDRESSEE_MARK = ",";
	/**
	 * A literal that includes the square brackets. Passing it to a regex API such as
	 * String.replaceAll would read the brackets as a character class, whereas String.replace
	 * matches it as plain text.
	 */
	public static final String NAME_PARAM_MARK = "[姓名变量]";

	/************************************ 频道标识信息 *********************************/
	public static final int PIC_CHANNEL = 101;
	/**
	 * The channel ids use the 101–109 range, so they cannot collide with the small codes below.
	 * FRIEND_CHANNEL is the exception, since it uses 4.
	 */
	public static final int EXPRESSION_CHANNEL = 102;
	public static final int AUDIO_CHANNEL = 103;
	public static final int PART_CHANNEL = 105;
	public static final int HOME_CHANNEL = 109;
	/**
	 * The value 4 is also the value of RENREN, so a bare int cannot tell a channel from an account
	 * type.
	 */
	public static final int FRIEND_CHANNEL = 4;
	/**
	 * These are doubles, unlike the int message type codes beside them: MMS_MESSAGE is 1 and
	 * SMS_MESSAGE is 0.
	 */
	public static final double MMS_SALE = 30;
	public static final int MMS_MESSAGE = 1;
	public static final double SMS_SALE = 10;
	public static final int SMS_MESSAGE = 0;
	/**
	 * The six account type codes take the values 0 through 5 with no repeats, so they can index a
	 * six-element array directly.
	 */
	public static final int O163 = 3;
	public static final int QQ = 1;
	public static final int SOHU = 2;
	public static final int SINA = 0;
	public static final int KAIXIN = 5;
	public static final int RENREN = 4;
	public static final String NUM_KEY = "num_key";
	
	
	/************************************* SharedPreferences文件 *********************************/
	public static final String AUTOMATICALLY_LOGIN = "auto_login";
	public static final String AUTOMATICALLY_START = "auto_start";
	public static final String REMEMBER_PASSWORD = "remember_password";
	public static final String WHETHER_STATISTICS = "whether_statistics";
	/**
	 * The *_FILE values name SharedPreferences files. The other strings in this block are keys
	 * inside those files, so a maintainer has to pair a key with the right file.
	 */
	public static final String USER_LOGIN_INFO_FILE = "login_info";
	public static final String SYSTEM_SETUP_INFO_FILE = "system_setup";
	public static final String MICROCOBOL_USER_INFO_FILE = "microcobol_user_info";
	public static final String KAGU_ADDRESS_INFO_FILE = "kagu_address";
	public static final String USER_AUDIO_NAME_FILE = "audio_name";
	public static final String HISTORY_HTTP_INFO_FILE = "history_http";
	public static final String USER_CENTER_RECORD_FILE = "userCenter_record";
	/**
	 * The username and password keys come in one pair per account type, and the key strings are
	 * stored verbatim as preference keys.
	 */
	public static final String SINA_USERNAME = "sina_username";
	public static final String SINA_PASSWORD = "sina_password";
	public static final String SOHU_USERNAME = "sohu_username";
	public static final String SOHU_PASSWORD = "sohu_password";
	public static final String O163_USERNAME = "o163_username";
	/**
	 * The key begins with an uppercase letter, unlike its username partner. Preference keys are
	 * case-sensitive, so altering the case would lose any value already saved.
	 */
	public static final String O163_PASSWORD = "O163_password";
	public static final String QQ_USERNAME = "qq_username";
	public static final String QQ_PASSWORD = "qq_password";
	public static final String PHONE_ID_MAX = "phone_id_max";

	/************************************* 临时文件名 *******************************/
	public static final String TEMP_PIC_DIR = "/data/data/org.dravoza.kgty/files/";
	/**
	 * TEMP_PIC_DIR ends with a slash, so these names are appended to it directly. For example,
	 * TEMP_PIC_DIR + SMSTXT_TEMP_FILENAME ends in "/files/sms.txt".
	 */
	public static final String SMSTXT_TEMP_FILENAME = "sms.txt";
	public static final String SMIL_TEMP_FILENAME = "smil.xml";
	public static final String NAMELIST_TEMP_FILENAME = "namelist.xml";
	public static final String PART_TEMP_FILENAME = "part_temp";
	/**
	 * Unlike the surrounding keys, these three are not final, so any class can reassign them and
	 * change which key every later reader uses.
	 */
	public static String LOGIN_USERNAME = "login_username";
	public static String LOGIN_PASSWORD = "login_password";
	public static String NICK_NAME = "nick_name";
	public static final String ADDRESS_INFO = "address_info";
	public static final String UP_DIRECTORIES = "up_directories";

	/************************************ 图语部分************************************/
	public static final String PIC_HTTP_NAME1 = "pic_history1";
	/**
	 * Each media section keeps five numbered history keys and five matching id keys (1–5), so slot
	 * n of one series lines up with slot n of the other.
	 */
	public static final String PIC_HTTP_NAME2 = "pic_history2";
	public static final String PIC_HTTP_NAME3 = "pic_history3";
	public static final String PIC_HTTP_NAME4 = "pic_history4";
	public static final String PIC_HTTP_NAME5 = "pic_history5";
	public static final String PIC_ID_NAME1 = "pic_id_history1";
	public static final String PIC_ID_NAME2 = "pic_id_history2";
	public static final String PIC_ID_NAME3 = "pic_id_history3";
	public static final String PIC_ID_NAME4 = "pic_id_history4";
	public static final String PIC_ID_NAME5 = "pic_id_history5";
	public static final String PIC_TEMP_FILENAME = "pic_temp";
	/**
	 * There are six numbered temp names (0–5), one more than the five history slots. The
	 * unnumbered PIC_TEMP_FILENAME has no extension, while each numbered name adds a digit and
	 * ".gif".
	 */
	public static final String PIC_TEMP_FILENAME0 = "pic_temp0.gif";
	public static final String PIC_TEMP_FILENAME1 = "pic_temp1.gif";
	public static final String PIC_TEMP_FILENAME2 = "pic_temp2.gif";
	public static final String PIC_TEMP_FILENAME3 = "pic_temp3.gif";
	public static final String PIC_TEMP_FILENAME4 = "pic_temp4.gif";
	public static final String PIC_TEMP_FILENAME5 = "pic_temp5.gif";
	public static final String PIC_POSITION = "pic_position";
	public static final String PIC_HISTORY = "pic_history";
	public static final String PIC_HOT_TAG = "pic_hot_tag";
	public static final String PIC_HOT_TAG_URL = "http://203.0.113.179/storage2/Tmp/app/config/TuYu.json";
	public static final String HISTORY_URL = "http://203.0.113.179/storage1/FrontShow/History/";
	public static final String FESTIVAL_URL = "http://203.0.113.179/storage1/FrontShow/Festival/";
	public static final String BIRSHDAY_URL = "http://203.0.113.179/storage1/FrontShow/Birthday/";

	/************************************** 表情部分*********************************/
	public static final String EXP_HTTP_NAME1 = "exp_history1";
	public static final String EXP_HTTP_NAME2 = "exp_history2";
	public static final String EXP_HTTP_NAME3 = "exp_history3";
	public static final String EXP_HTTP_NAME4 = "exp_history4";
	public static final String EXP_HTTP_NAME5 = "exp_history5";
	public static final String EXP_ID_NAME1 = "exp_id_history1";
	public static final String EXP_ID_NAME2 = "exp_id_history2";
	public static final String EXP_ID_NAME3 = "exp_id_history3";
	public static final String EXP_ID_NAME4 = "exp_id_history4";
	public static final String EXP_ID_NAME5 = "exp_id_history5";
	public static final String EXP_TEMP_FILENAME = "exp_temp";
	public static final String EXP_TEMP_FILENAME0 = "exp_temp0.gif";
	public static final String EXP_TEMP_FILENAME1 = "exp_temp1.gif";
	public static final String EXP_TEMP_FILENAME2 = "exp_temp2.gif";
	public static final String EXP_TEMP_FILENAME3 = "exp_temp3.gif";
	public static final String EXP_TEMP_FILENAME4 = "exp_temp4.gif";
	public static final String EXP_TEMP_FILENAME5 = "exp_temp5.gif";
	public static final String EXP_POSITION = "exp_position";
	public static final String EXPRESSION_HOT_TAG = "expression_hot_tag";
	public static final String EXPRESSION_HOT_TAG_URL = "http://203.0.113.179/storage2/Tmp/app/config/BiaoQing.json";

	/************************************ 短子部分 **********************************/
	public static final String PART_DEFAULT_CONTENT = "part_default_content";
	/**
	 * 不及时的默认数据
	 */
	public static final String DEFAULT_PART_URL = "http://203.0.113.179/storage2/Tmp/app/config/DuanZiList.json";
	/**
	 * Follows the pattern of the other sections: a preference key for the hot-tag data paired with
	 * the endpoint it is fetched from.
	 */
	public static final String PART_HOT_TAG = "part_hot_tag";
	public static final String PART_HOT_TAG_URL = "http://203.0.113.179/storage2/Tmp/app/config/DuanZi.json";

	/********************************* 音频部分 ***************************************/
	public static final String AUDIO_TEMP_FILENAME = "audio_temp";
	/**
	 * The audio temp names follow the picture and expression pattern, with six numbered files but
	 * an ".mp3" extension.
	 */
	public static final String AUDIO_TEMP_FILENAME0 = "audio_temp0.mp3";
	public static final String AUDIO_TEMP_FILENAME1 = "audio_temp1.mp3";
	public static final String AUDIO_TEMP_FILENAME2 = "audio_temp2.mp3";
	public static final String AUDIO_TEMP_FILENAME3 = "audio_temp3.mp3";
	public static final String AUDIO_TEMP_FILENAME4 = "audio_temp4.mp3";
	public static final String AUDIO_TEMP_FILENAME5 = "audio_temp5.mp3";
	public static final String AUDIO_HOT_TAG = "audio_hot_tag";
	public static final String AUDIO_HOT_TAG_URL = "http://203.0.113.179/storage2/Tmp/app/config/music.json";
	public static final String AUDIO_HTTP_NAME1 = "audio_history1";
	public static final String AUDIO_HTTP_NAME2 = "audio_history2";
	public static final String AUDIO_HTTP_NAME3 = "audio_history3";
	public static final String AUDIO_HTTP_NAME4 = "audio_history4";
	public static final String AUDIO_HTTP_NAME5 = "audio_history5";
	public static final String AUDIO_ID_NAME1 = "audio_id_history1";
	public static final String AUDIO_ID_NAME2 = "audio_id_history2";
	public static final String AUDIO_ID_NAME3 = "audio_id_history3";
	public static final String AUDIO_ID_NAME4 = "audio_id_history4";
	public static final String AUDIO_ID_NAME5 = "audio_id_history5";
	/**
	 * Audio is the only section with a third parallel series, a display-name key for each of the
	 * five history slots.
	 */
	public static final String AUDIO_NAME_NAME1 = "audio_name1";
	public static final String AUDIO_NAME_NAME2 = "audio_name2";
	public static final String AUDIO_NAME_NAME3 = "audio_name3";
	public static final String AUDIO_NAME_NAME4 = "audio_name4";
	public static final String AUDIO_NAME_NAME5 = "audio_name5";
	public static final String AUDIO_POSITION = "audio_position";
	/**
	 * A preference key paired with an endpoint that serves a plain-text version value.
	 */
	public static final String MUSIC_RECOMMEND_VERSION = "music_recommend_version";
	public static final String MUSIC_VERSION_URL = "http://203.0.113.179/storage2/Tmp/app/config/music_version.txt";

	/**
	 * Limits on input lengths. Taken together, a valid password has between PASSWORD_MIN_WORDS (6)
	 * and USER_MAX_USERPASSWORD (16) characters.
	 */
	public static final int USERNAME_MAX_WORDS = 10;
	public static final int USER_MAX_USERPASSWORD = 16;
	/**
	 * The value 11 matches the total length the PHONE_SASC pattern accepts: a three-character
	 * prefix followed by exactly eight digits.
	 */
	public static final int MOBILE_NUMBER = 11;
	public static final int PASSWORD_MIN_WORDS = 6;// 账户功能登录密码最小值

	public static final int SEARCH_EDIT_MAX_WORDS = 15;
	/**
	 * The limit for the MINCROCOBOL message content is exactly twice the plain message limit (140
	 * versus 70). MMS_MAX_SIZE happens to share the value 70.
	 */
	public static final int MESSAGE_CONTENT_MAX_WORDS = 70;
	public static final int MINCROCOBOL_MESSAGE_CONTENT_MAX_WORDS = 140;
	public static final int MMS_MAX_SIZE = 70;

	/****************************************** 数值定义 ********************************/
	public static final int MAX_PART_COUNT = 20;
	/**
	 * These are upper bounds on counts of items, not lengths, and are kept separate for parts and
	 * audio.
	 */
	public static final int MAX_AUDIO_COUNT = 30;

	/*********************************** 属性信息 ***************************************/
	public static final String NOT_NETWORK = "-1";

	/*************************************** 网址信息 *************************************/
	public static final String ACTIVE_BLOG_URL = "https://203.0.113.162:8181/ActiveAccount";
	public static final String SEND_BLOG_URL = "https://203.0.113.162:8181/SendStatus";
	public static final String MMS_SEND_URL = "https://203.0.113.185:7007/MMSProcessor";
	public static final String SMS_SEND_URL = "https://203.0.113.185:7007/SMSProcessor";
	public static final String REGISTER_URL = "https://user.service.example/RegisterByPhoneServlet";
	public static final String LOGIN_URL = "https://user.service.example/clientsso/casxxxkoologin.action";
	public static final String INSTALLED_STATISTICS_URL = "http://mcc.service.example/UserEnvServlet";
	/**
	 * Several endpoints end in an open query parameter ("usrname=", "userId=", "usrName=",
	 * "phoneNum="). They are prefixes, and the caller appends the value to them. The *_URL1
	 * variants omit the query, for calls that supply parameters another way.
	 */
	public static final String HEARBEAT_URL = "https://user.service.example/GetLoginToken?usrname=";
	public static final String GET_ST_URL = "https://user.service.example/clientsso/casxxxkoost.action";
	public static final String LOGOUT_URL = "https://user.service.example/Logout";
	public static final String UPDATE_BALANCE_BY_PHONE_URL = "http://user.service.example/GetBalanceServlet";
	public static final String UPDATE_BALANCE_BY_USERID_URL = "http://user.service.example/GetBalanceServlet?userId=";
	public static final String TODAY_URL = "http://203.0.113.179";
	public static final String SHARE_PIN_URL = "http://user.service.example/MobileUserServlet";
	public static final String UPDATE_NICKNAME_URL = "http://user.service.example/MobileUserServlet?opType=1&usrName=";
	public static final String UPDATE_NICKNAME_URL1 = "http://user.service.example/MobileUserServlet";
	public static final String SHARE_SHARE_URL = "http://user.service.example/ShareServlet";
	public static final String UPDATE_PHONENUMBER = "https://user.service.example/ModifyPhoneServlet";
	public static final String CALLBACK_PASSWORD_URL = "http://user.service.example/MobileUserServlet?opType=3&phoneNum=";
	public static final String AUTHCODE_URL = "http://user.service.example/SmsSendServlet";
	public static final String UPDATE_PASSWORD_URL = "https://user.service.example/MobileUserServlet?opType=0&phoneNum=";
	public static final String UPDATE_PASSWORD_URL1 = "https://user.service.example/MobileUserServlet";
	public static final String SEARCH_URL = "http://203.0.113.181/tage";
	/**
	 * Two separate update endpoints that differ only in their final path segment.
	 */
	public static final String UPDATE_URL1 = "http://mcc-conf.service.example/home/mcc/mcc-conf/Version1";
	public static final String UPDATE_URL2 = "http://mcc-conf.service.example/home/mcc/mcc-conf/Version2";
	
	/************************************* 发送返回值  ****************************************/
	public static final String SEND_MESSAGE_SUCCESS = "0";
	/**
	 * Result codes are Strings, so they must be compared with equals(). The value "0" means
	 * success for both message sends and blog sends.
	 */
	public static final String SEND_MESSAGE_FAIL = "1";
	/**
	 * The regex is anchored at both ends. It accepts "13" or "18" followed by any digit, or "15"
	 * followed by a digit other than 4, and then exactly eight digits. For example, "13812345678"
	 * matches with 3 + 8 = 11 characters, while "15412345678" fails on the third character.
	 */
	public static final String PHONE_SASC = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
	public static final String SEND_BLOG_FAIL = "-99";
	public static final String SEND_BLOG_SUCCESS = "0";
	/**
	 * The blog error codes are negative strings from "-1" to "-10", with "-99" as a general
	 * failure and "2" for the balance case.
	 */
	public static final String PUBLISHED_TOO_FAST = "-10";
	public static final String NO_ENOUGH_ACCOUNT = "2";
	/**
	 * "-1" here has the same value as NOT_NETWORK, so a check for one of them also matches the
	 * other wherever both could appear.
	 */
	public static final String ILLEGAL_BLOGID_OR_CLIENTID = "-1";
	public static final String ILLEGAL_USERID = "-2";
	public static final String ILLEGAL_TOKEN_INFO = "-3";
	public static final String ILLEGAL_LOGIN_INFO = "-4";
	public static final String REPEAT_CONTENT = "-5";
	public static final String ILLEGALITY_PIC = "-6";
	public static final String ILLEGALITY_BLOG = "-7";
	public static final String NULL_CONTENT = "-8";
	public static final String TOO_MUCH_DIRTY_WORDS = "-9";

	/*************************************** 活动广播信息 *************************************/
	public static final String ACTION_OLDACCOUNTNONE = "org.dravoza.kgty.action.action_oldaccountnone";
	/**
	 * Every action string starts with the package name plus ".action.", so it cannot clash with
	 * other apps' actions. Intent filters match the exact string, case included.
	 */
	public static final String ACTION_INPUTINFONULL = "org.dravoza.kgty.action.action_inputinfoisnull";
	public static final String ACTION_INPUTAUTHCODETIMEOUT = "org.dravoza.kgty.action.action_inputauthcodetimeout";
	public static final String ACTION_INPUTAUTHCODEERROR = "org.dravoza.kgty.action.action_inputauthcodeerror";
	public static final String ACTION_INPUTPASSERROR = "org.dravoza.kgty.action.action_inputpasserror";
	public static final String ACTION_PHONENUMBERFORMATERROR = "org.dravoza.kgty.action.action_phonenumberformaterror";
	public static final String ACTION_REGISTERPHONEAUTHCODE = "org.dravoza.kgty.action.action_registerphoneauthcodesucess";
	
	/**
	 * The phone-change results are a separate set of actions from the registration ones above. A
	 * receiver therefore has to register for each one it handles.
	 */
	public static final String ACTION_UPDATEPHONENUMBERFAIL = "org.dravoza.kgty.action.action_updatephonenumberfail";
	public static final String ACTION_UPDATEPHONEAUTHCODE = "org.dravoza.kgty.action.action_updatephoneauthcodesucess";
	public static final String ACTION_UPDATEPHONRNUMBERSUCESS = "org.dravoza.kgty.action.action_updatenumbersucess";

	/***************************************** 更新标识 *********************************/
	public static final int NEED_UPDATE = 0;
	/**
	 * A two-value flag stored as an int, where 0 means an update is needed and 1 means it is not.
	 */
	public static final int UNNEED_UPDATE = 1;

	/**************************************** 服务名称 **********************************/
	public static final String ACTION_PIC_SERVICE = "org.dravoza.kgty.action.action_pic_service";
	/**
	 * Service action strings use the same prefix as the broadcast actions but end in "_service",
	 * which keeps the two sets distinct.
	 */
	public static final String ACTION_PIC_CHANGE_SERVICE = "org.dravoza.kgty.action.action_pic_change_service";
	public static final String ACTION_EXPRESSION_SERVICE = "org.dravoza.kgty.action.action_expression_service";
	public static final String ACTION_PART_SERVICE = "org.dravoza.kgty.action.action_part_service";
	public static final String ACTION_HERTBEAT_SERVICE = "org.dravoza.kgty.action.action_hertbeat_service";
	public static final String ACTION_DEFAULT_PART_SERVICE = "org.dravoza.kgty.action.action_default_part_service";
	public static final String ACTION_UPDATE_SERVICE = "org.dravoza.kgty.action.action_update_service";
	public static final String ACTION_AUDIO_SERVICE = "org.dravoza.kgty.action.action_audio_service";
	public static final String ACTION_AUDIO_LIST_SERVICE = "org.dravoza.kgty.action.action_audio_list_service";
	public static final String ACTION_HOME_SERVICE = "org.dravoza.kgty.action.action_home_service";
	public static final String ACTION_FESTIVAL_SERVICE = "org.dravoza.kgty.action.action_festival_service";
	public static final String ACTION_HISTORY_SERVICE = "org.dravoza.kgty.action.action_history_service";
	public static final String ACTION_BIRTHDAY_SERVICE = "org.dravoza.kgty.action.action_birthday_service";
	public static final String ACTION_EXIT_SERVICE = "org.dravoza.kgty.action.action_exit_service";
	public static final String ACTION_HTTP_IMAGE_SERVICE = "org.dravoza.kgty.action.action_http_image_service";
	public static final String ACTION_LOGIN_SERVICE = "org.dravoza.kgty.action.action_login_service";
	public static final String ACTION_SHARE_SERVICE = "org.dravoza.kgty.action.action_share_service";
	/** 只收本应用（同签名）发出的广播 */
	public static final String BROADCAST_PERMISSION = "org.dravoza.kgty.permission.BROADCAST";

	/**************************************** 活动 **********************************/
	public static final String ACTION_MMS_RECVICER_DATA = "org.dravoza.kgty.action.action_mms_recvicer_data";
	/**
	 * These activity and broadcast actions are matched verbatim by receivers. That holds for every
	 * character, including the space inside ACTION_REGISTER_FAIL_3.
	 */
	public static final String ACTION_USER_INFO = "org.dravoza.kgty.action.action_user_info";
	public static final String ACTION_CHECK_NETWORK = "org.dravoza.kgty.action.action_check_network";
	public static final String ACTION_FIND_PASSWORD = "org.dravoza.kgty.action.action_find_password";
	public static final String ACTION_LOGIN_SENDSMS = "org.dravoza.kgty.action.action_login_sendsms";// 发送短信失败广播
	public static final String ACTION_REGISTER_SUCESS = "org.dravoza.kgty.action.action_register_sucess";// 注册信息输入广播
	public static final String ACTION_REGISTER_FAIL = "org.dravoza.kgty.action.action_register_fail";
	public static final String ACTION_REGISTER_FAIL_2 = "org.dravoza.kgty.action.action_register_fail_authcodeerror";// 验证码错误
	public static final String ACTION_REGISTER_FAIL_3 = "org.dravoza.kgty.action.action_register_fail_authcode failure";// 验证码过期
	public static final String ACTION_REGISTER_FAIL_6 = "org.dravoza.kgty.action.action_register_fail_phonenumberexist";// 手机号已被其他用户绑定
	public static final String ACTION_REGISTER_FAIL_7 = "org.dravoza.kgty.action.action_register_fail_Invitecodenotexist";// 邀请码错误
	public static final String ACTION_ACTIVE_MINCROCOBOL = "org.dravoza.kgty.action.action_active_mincrocobol";// 激活微语接收广播
	public static final String ACTION_AUDIO_LIST = "org.dravoza.kgty.action.action_audio_list";// 音频查询菜单进度条加载广播
	public static final String ACTION_SEND_MINCROCOBOL = "org.dravoza.kgty.action.action_send_mincrocobol";// 发送mincrocobol广播
	public static final String ACTION_SETUP_ACTIVE_MINCROCOBOL = "org.dravoza.kgty.action.action_setup_active_mincrocobol";// 激活微语跳转广播
	public static final String ACTION_UPDATE_PASSWORD = "org.dravoza.kgty.action.action_update_password";// 更新密码广播
	public static final String ACTION_UPDATE_NICKNAME = "org.dravoza.kgty.action.action_update_nickname";// 更新昵称广播
	public static final String ACTION_UPDATE_PHONES_LIST = "org.dravoza.kgty.action.action_update_phones_list";// 更新通讯列表
	public static final String ACTION_MEDIA_FINISH = "org.dravoza.kgty.action.action_media_finish";
	public static final String ACTION_LOGIN = "org.dravoza.kgty.action.action_login";// 登陆广播
	public static final String ACTION_LOGIN_AUTO = "org.dravoza.kgty.action.action_login_auto";// 自动登陆服务
	public static final String ACTION_MEDIALIST_FINISH ="org.dravoza.kgty.action.action_medialist_finish";//音频播放结束

	/************************************* 特殊类 **********************************/
	public static UserInfo _userInfo;
	/**
	 * A single shared ArrayList instance that is created at class load and is never null unless
	 * reassigned. Every class that reads it sees the same contents, and ArrayList does no locking
	 * of its own.
	 */
	public static ArrayList<KaguJsons> fileUriList = new ArrayList<KaguJsons>();
	/**
	 * The birthday, history and festival lists are separate shared instances that start empty. A
	 * caller refilling one should clear it first, or old entries will remain.
	 */
	public static ArrayList<HistoryJsons> _birthdayUriList = new ArrayList<HistoryJsons>();
	public static ArrayList<String> _birthdayIntroList = new ArrayList<String>();
	public static ArrayList<HistoryJsons> _historyUriList = new ArrayList<HistoryJsons>();
	public static ArrayList<HistoryJsons> _festivalUriList = new ArrayList<HistoryJsons>();
	/**
	 * The heartbeat flag starts true, and the login flag starts false. Any class can flip either
	 * one, and every other reader sees the new value.
	 */
	public static boolean _isBeatStop = true;
	public static int _hide = 0;
	/**
	 * Starts at 0, which is earlier than any real System.currentTimeMillis() value, so the first
	 * elapsed-time comparison against it always sees a large gap.
	 */
	public static long _toastTime = 0;
	public static boolean _isLogin = false;
	public static boolean _isNeedRefresh = true;

	/************************************************* Others ************************************************/
	public static final long INTERVAL = 2500;//the dialog displays time
	public static final String CREATE_SHORTCUT = "create_shortcut";
	public static final String ACTION_PHONENUMBEREXIST = "org.dravoza.kgty.action.action_phonenumberexist";
	public static final int NOTIFACTION_ID = 99;
	/**
	 * Preference key names for authcode request times, one for each screen that requests a code.
	 * Like the login keys, they are not final and can be reassigned.
	 */
	public static String GET_PIN_TIME = "get_pin_time";// 用户注册获取验证码时间
	public static String USERCENTER_GET_PIN_TIME = "usercenter_getauthcode_time";// 用户中心中绑定手机和修改手机招保存取验证码时间
	public static String GETPASSWORD_PIN_TIME = "getpassword_pin_time";// 用户中心 获取验证码时间
	public static String UPDATEPASSWORD_PIN_TIME = "updatepassword_pin_time";// 用户登陆界面忘记密码界面点
	public static String MINIBLOG_RECORD = "miniblog_record";// 注册之后侧边栏微博“去绑定”点击记录
	public static String MASSAGE_RECORD = "massage_record";// 注册之后侧边栏图语“立即转发”点击记录
	public static String BIND_MINIBLOG_RECORD = "bind_miniblog_record";// 账户功能绑定成功之后侧边栏微博“去绑定”点击记录
	public static String BIRTHDAY_RECORD = "birthday_record";
	public static int MESSAGE_TYPE = 0;// 1 纯文字 ，0 图片
	public static int _duration = 0;
	public static int _festival_count = 0;
	/**
	 * A fixed array of length 3, so valid indexes are 0–2. Every slot is null until filled, and
	 * readers must check for null.
	 */
	public static HistoryJsons[] _festivals = new HistoryJsons[3];
	/**
	 * Created eagerly at class load, so it is non-null from the first access. One ContactList
	 * instance is shared across the app unless it is reassigned.
	 */
	public static ContactList _allContact = new ContactList();

}
