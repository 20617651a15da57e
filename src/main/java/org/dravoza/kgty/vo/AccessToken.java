/*
 * Holds one micro-blog account's credentials as plain strings. These are an access token and its
 * secret, a second token key and secret pair, the user id, and activeUrl, the page where the
 * account is authorised. It is a serializable bean with no logic. Every getter returns exactly
 * what its setter last stored, and every field is null until it is set.
 */
package org.dravoza.kgty.vo;

import java.io.Serializable;

/**
 * A micro-blog account's tokens, or the page to authorise it on (activeUrl).
 */
public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accessToken;
	private String accessTokenSecret;
	private String tokenKey;
	private String tokenSecrect;
	private String userId;
	private String activeUrl;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	public String getTokenSecrect() {
		return tokenSecrect;
	}

	public void setTokenSecrect(String tokenSecrect) {
		this.tokenSecrect = tokenSecrect;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getActiveUrl() {
		return activeUrl;
	}

	public void setActiveUrl(String activeUrl) {
		this.activeUrl = activeUrl;
	}

}
