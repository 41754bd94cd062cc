/*
 * Fetches nearby points of interest and turns them into a list for display. searchPois posts the
 * current location, a name and a search radius to the POI endpoint and returns the raw JSON reply,
 * so setLocation must be called first. parsePoiList then reads that reply into HashMaps that hold
 * a display name and an id, dropping repeated ids.
 */
package com.obreza.youyuan.location;

import android.location.Location;
import android.util.Log;

import com.obreza.youyuan.net.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final  class POIManager 
{
    ArrayList pois;
    final String tag = "POIManager";
    Location location;
    public static int count = 0;
    public POIManager()
    {
       pois = new ArrayList();
    }

    
       /**
        * Linear, case-insensitive scan of the ids already collected, so parsing n results costs up
        * to about n*n/2 comparisons; every map must hold a non-null id.
        */
       private static Boolean containsPoi(String id, ArrayList pois)
        {
           Boolean result = false;
           for(int i=0; i<pois.size();i++)
           {
               String poiId =(String) ((HashMap)pois.get(i)).get("id");
               if(poiId.equalsIgnoreCase(id))
               {
                 result = true;
                 break;
               }
           }
           return result;
        }
    
    
    
    /**
     * Returns null when no location is set or when the request throws. The radius falls back to
     * 1500 when null, and lat and lng are sent as Double.toString text.
     */
    public JSONObject searchPois(String name,String radius)
    {
        JSONObject result = null;
        if(this.location !=null)
        {
            if(this.location != null)
            {
            	String url = "http://server.example/getPOI.php";

    	        ArrayList nameValuePairs = new ArrayList();
    	        nameValuePairs.add(new BasicNameValuePair("lat", Double.toString(this.location.getLatitude())));
    	        nameValuePairs.add(new BasicNameValuePair("lng", Double.toString(this.location.getLongitude())));
    	    
    	        if(radius !=null){
    	        	nameValuePairs.add(new BasicNameValuePair("radius", radius));
    	        }else{
    	        	nameValuePairs.add(new BasicNameValuePair("radius", "1500"));
    	        }
    	 
    	        nameValuePairs.add(new BasicNameValuePair("name", name));

    	        // Execute HTTP Post Request
    	        try {
    	        	result = HttpHelper.postForm(url, nameValuePairs);
    	        }
                catch (Exception e) { // Catch the download exception
                    e.printStackTrace();
                }
            }
            else
            {
              Log.d("POIManager", "locationResult is null");
            }
            if(result == null){
                Log.d("POIManager", "response is null");
            }
            else
                Log.d("POIManager", "response is NOT null");
        }
        return result;
    }

    public Location getLocation()
    {
        return this.location;
    }

    public void setLocation(Location l)
    {
        this.location = l;
    }

	/**
	 * Only status OK produces entries; ZERO_RESULTS, 20001 and any other status return an empty
	 * list. A JSONException, including a missing field in any result, stops parsing and returns
	 * what was collected so far. A null resultJson throws NullPointerException, which is not
	 * caught.
	 */
	public static ArrayList parsePoiList(JSONObject resultJson) {
		Log.d("POIManager", "getLocationListFromResponse");
		Log.d("POIManager", "resultJson:" + resultJson);
		ArrayList pois = new ArrayList();
		try {
			String status = resultJson.getString("status");
			if (status.equals("OK")) {
				JSONArray poiList = resultJson.getJSONArray("results");
				int index = 0;
				int count = poiList.length();
				// With more than 20 results the first and last are skipped: 25 results give
				// indices 1 to 23, so 23 entries at most.
				if (poiList.length() > 20) {
					index = 1;
					count = poiList.length() - 1;
				}
				for (int i = index; i < count; i++) {
					JSONObject poi = poiList.getJSONObject(i);
					HashMap placeHashMap = new HashMap();
					String vicinity = poi.getString("vicinity");
					String name = poi.getString("name");
				

					// The display name joins name and vicinity, e.g. name Cafe with vicinity Main
					// St becomes Cafe(Main St).
					String placeName = name + "(" + vicinity + ")";
					placeHashMap.put("name", placeName);
					String id =poi.getString("id");
					placeHashMap.put("id", id);
					Log.d("POIManager", "poi  name : " + name);
					Boolean result = POIManager.containsPoi(id,pois);
					if (result == true) {
						Log.d("POIManager", "POI ID has exists in the current pois");
						continue;
					}
					pois.add(placeHashMap);
				}
				Log.d("POIManager", "Parse number " + pois.size());
			} else if (status.equals("ZERO_RESULTS")) {
				
				Log.d("POIManager", "Zero results got");
			} else if (status.equals("20001")) {
				Log.d("POIManager", "No more results");
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pois;
		

	}

}
