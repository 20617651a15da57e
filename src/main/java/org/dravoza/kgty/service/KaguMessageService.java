/*
 * Sends an SMS or MMS batch on a worker thread from the MessageInfo and contact list in the start
 * intent. It checks login and balance first, broadcasting result "1" or "2" on
 * action_mms_recvicer_data when it cannot go on, then writes the body (sms.txt or smil.xml) and
 * namelist.xml into the app's private files, zips them with any local attachment into kaguzip.zip,
 * fetches a fresh service ticket and hands the upload address, a parameter string and the zip path
 * to SendMessageTask. The intent is kept in a field because the thread reads it after onStart
 * returns.
 */
package org.dravoza.kgty.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.vo.Contact;
import org.dravoza.kgty.task.SendMessageTask;
import org.dravoza.kgty.utils.FileUtils;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.utils.XmlUtils;
import org.dravoza.kgty.utils.ZipUtils;
import org.dravoza.kgty.vo.MessageInfo;

/**
 * 短信/彩信发送Service
 */
public class KaguMessageService extends Service {
	// 特殊字符
	private static final String NAMEPARAM_MARK = "{1}";
	// 是否需要组合彩信 1 不需要
	private static final String UNNEED_COMPOSE = "1"; // 不需要组合彩信
	private static final String NEED_COMPOSE = "2"; // 需要组合彩信 template
	private static final String NEED_COMPOSE4 = "4"; // 需要组合彩信 template

	// 對應業務類型：图片短信、声音短信
	private static final String IMAGE_TYPE = "image/*";
	private static final String AUDIO_TYPE = "audio/*";
	private Intent intent;
	private String st = "";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		this.intent = intent;
		// 异步操作
		new Thread() {
			public void run() {
				sendMessage();

			}
		}.start();
		this.stopSelf();
	}

	/**
	 * 发送短信
	 */
	private void sendMessage() {

		String smilXml = "";
		XmlUtils xmlUtils = new XmlUtils();
		MessageInfo messageInfo = (MessageInfo) intent
				.getSerializableExtra("messageInfo");
		List pList = intent
				.getParcelableArrayListExtra("phonesList");
		// The phonesList extra carries the contacts as one list nested as its first element.
		List<Contact> phonesList = (List<Contact>) pList.get(0);
		// Missing MessageInfo or user info ends the send with result "1"; nothing is written or
		// uploaded.
		if (null == messageInfo || null == messageInfo.getUserInfo()) {
			// 返回（未登录时没有ticket，无法发送）
			Intent it = new Intent();
			it.putExtra("result", "1");
			it.setAction("org.dravoza.kgty.action.action_mms_recvicer_data");
			sendBroadcast(it);
			this.stopSelf();
		} else {
			//余额足够才去执行发送
			byte accountByte[] = null;
			if (null != messageInfo.getUserInfo()) {
				accountByte = NetWorkUtils
						.postReq("http://user.service.example/GetBalanceServlet?phone="
								+ messageInfo.getUserInfo().getUserName());
			}

			// If the balance request returns null, both balance checks are skipped and sending
			// goes on.
			if (accountByte != null) {
				String accountStr = new String(accountByte);
				// 更新余额
				Constant._userInfo.setBalance(accountStr);
				// MMS is compared with Constant.MMS_SALE and SMS with Constant.SMS_SALE; a balance
				// below the limit ends with result "2".
				if (messageInfo.isMMS()) {
					// 彩信只要不小于３０才执行
					if (Double.parseDouble(accountStr) < Constant.MMS_SALE) {
						// 返回
						Intent it = new Intent();
						it.putExtra("result", "2");
						it.setAction("org.dravoza.kgty.action.action_mms_recvicer_data");
						sendBroadcast(it);

						this.stopSelf();
						return;
					}
				} else {
					// 短信只要不小于１０才执行
					if (Double.parseDouble(accountStr) < Constant.SMS_SALE) {
						// 返回
						Intent it = new Intent();
						it.putExtra("result", "2");
						it.setAction("org.dravoza.kgty.action.action_mms_recvicer_data");
						sendBroadcast(it);

						this.stopSelf();
						return;
					}
				}

			}
			// The [姓名变量] marker in both texts is replaced by NAMEPARAM_MARK before the texts go
			// into smil.xml or sms.txt.
			String smsContent = messageInfo.getSmsContent().replace(
					"[姓名变量]", NAMEPARAM_MARK);
			String changeContent = messageInfo.getChangeContent().replace(
					"[姓名变量]", NAMEPARAM_MARK);
			// 创建文件
			// 创建smil内容到smil.xml
			if (messageInfo.isMMS()) {
				// Without change content: no attachment builds the SMIL with empty file names, a
				// config path uses NEED_COMPOSE4 with that path, and otherwise accType picks the
				// image or audio form; any other accType leaves smilXml empty.
				if (StringUtils.isEmpty(messageInfo.getChangeContent())) {
					String file = messageInfo.getFileUrlOrName();
					String fileName = file;
					if (TextUtils.isEmpty(fileName)) {
						smilXml = xmlUtils.createSmilXML(
								messageInfo.getSubject(), "", "", smsContent,
								UNNEED_COMPOSE, // no 组合彩信
								UNNEED_COMPOSE,
								messageInfo.getChannel(), changeContent, "", // text
								// template
								"");

					} else {
						// 为文字模板选择方式
						if (!TextUtils.isEmpty(messageInfo.getConfigPath())) {
							// 选择模板
							smilXml = xmlUtils.createSmilXML(
									messageInfo.getSubject(), "",
									"", smsContent,
									UNNEED_COMPOSE, NEED_COMPOSE4, // 業務種別
									messageInfo.getChannel(), changeContent, "",
									messageInfo.getConfigPath()); // 配置檔案
						} else {
							// Local paths are cut to the name after the last slash, so
							// /sdcard/pics/a.jpg becomes a.jpg; an http address is kept whole.
							if (!URLUtil.isHttpUrl(file)) {
								// 截取fileName
								fileName = file.substring(file
										.lastIndexOf("/") + 1);
							}
							// 判断业务
							if (messageInfo.getAccType().equals(IMAGE_TYPE)) { // 图片短信
								smilXml = xmlUtils.createSmilXML(
										messageInfo.getSubject(), fileName, "",
										smsContent, UNNEED_COMPOSE,
										UNNEED_COMPOSE,
										messageInfo.getChannel(), changeContent,
										"", // text
										// template
										""); // image
								// template
							} else if (messageInfo.getAccType().equals(
									AUDIO_TYPE)) { // 音频短信
								// 用户选择赋值
								String fileName1 = "tmp.mp3";
								FileUtils
										.copyFile(
												"/data/data/org.dravoza.kgty/files/"
														+ fileName1, file);
								// Pointing messageInfo at the tmp.mp3 path makes the zip step
								// below pack that file instead of the chosen one.
								messageInfo
										.setFileUrlOrName("/data/data/org.dravoza.kgty/files/"
												+ fileName1);
								smilXml = xmlUtils.createSmilXML(
										messageInfo.getSubject(), "", "",
										smsContent, UNNEED_COMPOSE,
										UNNEED_COMPOSE,
										messageInfo.getChannel(), changeContent,
										fileName1, "");
							}
						}
					}
				} else {
					// With change content, a config path wins over a template id; with neither,
					// smilXml stays empty.
					if (!StringUtils.isEmpty(messageInfo.getConfigPath())) {
						// 选择模板
						smilXml = xmlUtils.createSmilXML(
								messageInfo.getSubject(), "",
								messageInfo.getTemId(), smsContent,
								UNNEED_COMPOSE, NEED_COMPOSE4,
								messageInfo.getChannel(), changeContent, "",
								messageInfo.getConfigPath()); // 配置檔案
					} else {
						if (!StringUtils.isEmpty(messageInfo.getTemId())) {
							smilXml = xmlUtils.createSmilXML(
									messageInfo.getSubject(), "",
									messageInfo.getTemId(), smsContent,
									UNNEED_COMPOSE, NEED_COMPOSE,
									messageInfo.getChannel(), changeContent, "",
									"");
						}
					}
				}

				Log.i("KaguMessageService", smilXml);
				try {
					// openFileOutput with MODE_PRIVATE overwrites smil.xml in the app's files
					// directory on every send; a failed write is only logged.
					OutputStream os = this.openFileOutput("smil.xml",
							MODE_PRIVATE);
					OutputStreamWriter osw = new OutputStreamWriter(os);
					osw.write(smilXml);
					osw.close();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					// SMS
					OutputStream os = this.openFileOutput("sms.txt",
							MODE_PRIVATE);
					OutputStreamWriter osw = new OutputStreamWriter(os);
					osw.write(smsContent);
					osw.close();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 生成名单
			String nameListXml = xmlUtils.createNameListXML(phonesList,
					this.getContentResolver());
			Log.i("KaguMessageService", nameListXml);
			try {
				// The name list built from the contacts goes into namelist.xml, which every upload
				// zip contains.
				OutputStream os = this.openFileOutput("namelist.xml",
						MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(os);
				osw.write(nameListXml);
				osw.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 生成文件後壓縮
			try {

				List<File> fileList = new ArrayList<File>();
				fileList.add(new File(getFilesDir() + "/namelist.xml"));
				if (messageInfo.isMMS()) {
					// 彩信
					fileList.add(new File(getFilesDir() + "/smil.xml"));
					// 把图片文件加入
					Log.i("KaguMessageService", "picPath:"
							+ messageInfo.getFileUrlOrName());

					// Only a local, non-empty attachment path is added to the zip; http
					// attachments are not packed.
					if (!URLUtil.isHttpUrl(messageInfo.getFileUrlOrName())
							&& !StringUtils.isEmpty(messageInfo
									.getFileUrlOrName())) {
						fileList.add(new File(messageInfo.getFileUrlOrName()));
					}
				} else {
					// 短信
					fileList.add(new File(getFilesDir() + "/sms.txt"));
				}

				// The same kaguzip.zip path is reused for every send and handed to SendMessageTask
				// by path.
				File zipf = new File(getFilesDir() + "/kaguzip.zip");
				if (!zipf.exists()) {
					zipf.createNewFile();
				}
				ZipUtils.zipFiles(fileList,
						new File(getFilesDir() + "/kaguzip.zip"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 更改ticket 取新的ｔｉｃｋｅｔ
			byte bb2[] = NetWorkUtils
					.postReq("https://user.service.example/clientsso/casxxxkoost.action?tgc="
							+ messageInfo.getUserInfo().getTgc()
							+ "&serviceId=www.baidu.com");

			// st keeps its previous value, empty on first use, unless the reply is JSON with
			// sso_result "0".
			if (null != bb2) {

				JSONObject object;
				try {
					object = new JSONObject(new String(bb2));
					if ("0".equals(object.getString("sso_result"))) {
						st = object.getString("sso_st");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The parameter string starts with the user name as ext, src 0, the user id and the
			// ticket; MMS then adds title and temID, and SMS adds changecount and count.
			SendMessageTask sendMessageTask = new SendMessageTask(this);
			StringBuilder sb = new StringBuilder();
			sb.append("ext=").append(messageInfo.getUserInfo().getUserName()); // 用户名
			sb.append("&src=").append("0");
			sb.append("&userid=").append(messageInfo.getUserInfo().getId()); // 用户
			try {
				sb.append("&ST=").append(st);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the MMS title is URL-encoded as UTF-8; the other values are appended as they
			// are.
			if (messageInfo.isMMS()) {
				try {
					sb.append("&title=").append(
							URLEncoder.encode(messageInfo.getSubject(), "utf-8")); // 標題
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&temID=").append(messageInfo.getTemId());

				// SendMessageTask gets three strings: the processor address, the parameter string
				// and the zip path.
				sendMessageTask
						.execute(
								"https://203.0.113.10:7007/MMSProcessor",
								sb.toString(),
								getFilesDir() + "/kaguzip.zip");
			} else {

				sb.append("&changecount=").append(1);
				// The part count uses the original text, before the name marker is replaced, and
				// rounds up: if MESSAGE_CONTENT_MAX_WORDS is 70, 140 characters give 2, 141 give 3
				// and an empty text gives 0.
				int contentLenght = messageInfo.getSmsContent().length();

				// 每条70个字，
				int i = contentLenght % Constant.MESSAGE_CONTENT_MAX_WORDS == 0 ? contentLenght / Constant.MESSAGE_CONTENT_MAX_WORDS
						: contentLenght / Constant.MESSAGE_CONTENT_MAX_WORDS + 1;

				sb.append("&count=").append(i);

				sendMessageTask
						.execute(
								"https://203.0.113.10:7007/SMSProcessor",
								sb.toString(),
								getFilesDir() + "/kaguzip.zip");

			}

		}

	}

}
