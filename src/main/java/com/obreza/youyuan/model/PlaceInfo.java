/*
 * Serializable value object for a place: a display name, coordinates and three separate
 * identifiers (id, gId and poiId), kept in public fields that the accessors simply read and write.
 */
package com.obreza.youyuan.model;

import java.io.Serializable;

public final class PlaceInfo implements Serializable 
{
    public String name;
    public String gId;
	public double latitude;
    public double longitude;
    public String id;
    /**
     * poiId starts null and stays so until setPoiId; the other references default to null as well.
     */
    public String poiId =null;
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

	public void setGId(String gId) {
		this.gId = gId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getGId() {
		return gId;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

}
