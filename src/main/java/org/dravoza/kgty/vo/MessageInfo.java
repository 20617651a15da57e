/*
 * Serializable holder for one message's fields. It keeps the content, subject, template id, file
 * URL or name, channel, accType, change content, config path, a UserInfo and an MMS flag. Every
 * string field starts as the empty string, so its getter returns "" rather than null unless a
 * setter stores null.
 */
package org.dravoza.kgty.vo;

import java.io.Serializable;

public class MessageInfo implements Serializable{
	private static final long serialVersionUID = -1118338547436872477L;
	private String smsContent ="";
	private String subject ="";
	private String temId = "";
	private String fileUrlOrName ="";
	private String channel ="";
	private String accType ="";
	private String changeContent="";
	private String configPath = "";
	/**
	 * Null until setUserInfo is called.
	 */
	private UserInfo userInfo;
	/**
	 * Package-private, so code in the same package can read or set it directly. It defaults to
	 * false.
	 */
	boolean isMMS;
	
	public String getSmsContent() {
		return smsContent;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTemId() {
		return temId;
	}

	public void setTemId(String temId) {
		this.temId = temId;
	}

	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getFileUrlOrName() {
		return fileUrlOrName;
	}

	public void setFileUrlOrName(String fileUrlOrName) {
		this.fileUrlOrName = fileUrlOrName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public boolean isMMS() {
		return isMMS;
	}

	public void setMMS(boolean isMMS) {
		this.isMMS = isMMS;
	}
	

	public String getChangeContent() {
		return changeContent;
	}

	public void setChangeContent(String changeContent) {
		this.changeContent = changeContent;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getConfigPath() {
		return configPath;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

}
