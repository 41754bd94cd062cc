/*
 * Serializable account record that the application holds as the current user. LoginTask fills
 * username, userId and portrait from the login reply, and LaunchCheckRunnable reads userId to
 * choose between the login and main screens.
 */
package com.obreza.youyuan.model;

import java.io.Serializable;

public final class User implements Serializable{

	/**
	 * Default userId until a login sets a real one; LaunchCheckRunnable treats this value as not
	 * logged in.
	 */
	public static final Long UNSET_ID = 9999999999L;
	private Long userId = UNSET_ID;
	private String nickname;
	private String signature;
	private double latitude, longitude;
	public Boolean online = false;//true is 在线，false离线不在线
	private Integer gender;
	private String portrait;
	private String username;
	public String getUsername() {
		return username;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setWeiboId(Long weiboId) {
		this.weiboId = weiboId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getNickname() {
		return nickname;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getSignature() {
		return signature;
	}

	public Long getUserId() {
		return userId;
	}

	public Integer getGender() {
		return gender;
	}

	public String getPortrait() {
		return portrait;
	}

	public Long getWeiboId() {
		return weiboId;
	}

	/**
	 * weiboId defaults to 0, unlike userId, which starts at UNSET_ID.
	 */
	private Long weiboId = 0L;





}
