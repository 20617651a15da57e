/*
 * Holds the logged-in account as filled from the login reply. This covers ids, user name and
 * password, nickname, balance, share, and the tgc and singleToken values. It is serializable and
 * has no logic, so each field stays null until set and getters return what setters stored.
 */
package org.dravoza.kgty.vo;

import java.io.Serializable;

/**
 * The logged-in account, filled from the login reply; the balance is in fen.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userName;
	private String userPassword;
	private String nickName;
	private String nicknameId;
	/**
	 * Kept as text in fen, so 1250 means 12.50 yuan; converting it to a number and to yuan is left
	 * to callers.
	 */
	private String balance;
	private String share;
	private String tgc;
	private String singleToken;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNicknameId() {
		return nicknameId;
	}

	public void setNicknameId(String nicknameId) {
		this.nicknameId = nicknameId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getTgc() {
		return tgc;
	}

	public void setTgc(String tgc) {
		this.tgc = tgc;
	}

	public String getSingleToken() {
		return singleToken;
	}

	public void setSingleToken(String singleToken) {
		this.singleToken = singleToken;
	}

}
