package com.obreza.youyuan.model;

import java.io.Serializable;
import java.sql.Time;

public final class UserProfile implements Serializable {

	public UserProfile() {
	}
	
	public UserProfile(User theUser) {
		Time now = new Time( System.currentTimeMillis());
		this.createTime = now.getTime();
		user = theUser;
		type = "DEMO";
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

	public void setAge(int age) {
		this.age = age;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getAge() {
		return age;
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

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSignature() {
		return signature;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getAddress() {
		return address;
	}

	public void setType(String type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEducation() {
		return education;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHobby() {
		return hobby;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCity() {
		return city;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCompany() {
		return company;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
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
	public double latitude;
	public double longitude;
	private int age;
	private String gender;
	private Long userId;
	private String type;
	private String education;
	private String school;
	private String job;
	private String company;
	private String address;
	private String city;
	private String signature;
	private String mobile;
	private String email;
	private String hobby;
	private User user;
	private PlaceInfo place;
	private String birthday;
	private long createTime;
	
}
