package com.obreza.youyuan.model;

import java.io.Serializable;

public final class PlaceInfo implements Serializable 
{
    public String name;
    public String vicinity;
	public double latitude;
    public double longitude;
    public String id;
    public String photo =null;
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getPhoto() {
		return photo;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

}
