/*
 * Serializable record that describes a profile or event entry: personal details, event timing and
 * category, a PlaceInfo and coordinates, plus the owning User. An instance built with a User gets
 * a creation timestamp, a DEMO title and an empty place. The no-argument constructor leaves every
 * field at its default.
 */
package com.obreza.youyuan.model;

import java.io.Serializable;
import java.sql.Time;

public final class UserProfile implements Serializable {

	/**
	 * All references stay null and all numbers zero, so getPlace and getUser may return null and
	 * getCreateTime returns 0.
	 */
	public UserProfile() {
	}
	
	public UserProfile(User theUser) {
		// java.sql.Time keeps the millisecond value it was built from, so createTime equals
		// System.currentTimeMillis() at construction.
		Time now = new Time( System.currentTimeMillis());
		this.createTime = now.getTime();
		user = theUser;
		title = "DEMO";
		place = new PlaceInfo();


	}
	public long getCreateTime() {
		return this.createTime;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlace(PlaceInfo place) {
		this.place = place;
	}

	public void setCheckinCount(int checkinCount) {
		this.checkinCount = checkinCount;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getCheckinCount() {
		return checkinCount;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSchool() {
		return school;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getJob() {
		return job;
	}

	public void setOrganizerName(String organizerName) {
		this.organizerName = organizerName;
	}

	public String getSignature() {
		return signature;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getOrganizerName() {
		return organizerName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public User getUser() {
		return user;
	}

	public void setAvenue(String avenue) {
		this.avenue = avenue;
	}

	public String getDetail() {
		return detail;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getHobby() {
		return hobby;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getTitle() {
		return title;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAvenue() {
		return avenue;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCategory() {
		return category;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getGender() {
		return gender;
	}

	public PlaceInfo getPlace() {
		return place;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}


	private String name;
	private String portrait;
	/**
	 * The coordinates are public and also reachable through the setters, so either path changes
	 * the same values.
	 */
	public double latitude;
	public double longitude;
	private int checkinCount;
	/**
	 * Gender is free text here, unlike the Integer gender in User.
	 */
	private String gender;
	/**
	 * userId is a boxed Long set through a long setter; it stays null until setUserId is called.
	 */
	private Long userId;
	private String title;
	private String detail;
	private String school;
	private String job;
	private String category;
	private String organizerName;
	private String avenue;
	private String signature;
	private String endTime;
	private String beginTime;
	private String hobby;
	private User user;
	private PlaceInfo place;
	private String birthday;
	/**
	 * Milliseconds since the epoch, set only by the constructor that takes a User.
	 */
	private long createTime;
	
}
