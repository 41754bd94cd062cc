package com.obreza.youyuan.model;

import java.io.Serializable;

public final class User implements Serializable{

	public static final Long UNSET_ID = 9999999999L;
	private Long userId = UNSET_ID;
	private String nickname;
	private String signature;
	private double latitude, longitude;
	public Boolean online = false;//true is 在线，false离线不在线
	private Integer age;
	private String token;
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

	public void setAge(Integer age) {
		this.age = age;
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

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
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

	public void setToken(String token) {
		this.token = token;
	}

	public String getSignature() {
		return signature;
	}

	public Long getUserId() {
		return userId;
	}

	public Integer getAge() {
		return age;
	}

	public String getToken() {
		return token;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	private Long updateTime = 0L;





}
