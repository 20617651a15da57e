/*
 * Serializable holder for one blog account. It keeps credentials, an active flag, a type code, an
 * icon id, a selection flag and the View showing the icon. The full constructor sets every field
 * except isCheck, which starts true. Beyond that, state changes only through the setters.
 */
package org.dravoza.kgty.vo;

import android.view.View;

import java.io.Serializable;

public class BlogAccoutInfo implements Serializable{
	/**
	 * Fixed so that instances serialized earlier keep deserializing while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5668223593450621637L;
	private String userName;
	private String passWord;
	private boolean isActive;
	private int blogType;
	private int blogIcon;
	/**
	 * Starts selected, and no constructor changes it.
	 */
	private boolean isCheck = true;
	private View blogIconView;
	public BlogAccoutInfo() {
		
	}
	
	public BlogAccoutInfo(String userName, String passWord, boolean isActive,
			int blogType, int blogIcon, View blogIconView) {
		this.userName = userName;
		this.passWord = passWord;
		this.isActive = isActive;
		this.blogType = blogType;
		this.blogIcon = blogIcon;
		this.blogIconView = blogIconView;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassWord() {
		return passWord;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public int getBlogType() {
		return blogType;
	}
	public void setBlogType(int blogType) {
		this.blogType = blogType;
	}
	public int getBlogIcon() {
		return blogIcon;
	}
	public void setBlogIcon(int blogIcon) {
		this.blogIcon = blogIcon;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public View getBlogIconView() {
		return blogIconView;
	}

	public void setBlogIconView(View blogIconView) {
		this.blogIconView = blogIconView;
	}

}
