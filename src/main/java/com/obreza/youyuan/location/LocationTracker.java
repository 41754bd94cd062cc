/*
 * Location listener that pushes each fix into YouYuanApplication, first from the network provider
 * and then once from GPS. The constructor seeds the application with the last known GPS location,
 * if there is one. startUpdates begins requesting updates from whichever provider is current.
 */
package com.obreza.youyuan.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obreza.youyuan.utility.YouYuanApplication;

public class LocationTracker implements LocationListener {

  static final String TAG = LocationTracker.class.getSimpleName();
  public Context context;
  private LocationManager locationManager;
  private String provider; // "gps" or "network"
  Location location;

  public LocationTracker(Context context) {
    this.context = context;

    this.locationManager = (LocationManager) context
        .getSystemService(Context.LOCATION_SERVICE);
    
    provider = LocationManager.NETWORK_PROVIDER;
    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

    if (location!=null){
    	// Calling onLocationChanged here also switches the provider to GPS and starts updates at
    	// once, before any outside startUpdates call.
    	onLocationChanged(location);
    }
  }

  public final void startUpdates() { 	// Get the current location
    	// Updates are requested at most every 2000 ms and only after a move of at least 1 metre,
    	// on the current provider.
    	this.locationManager.requestLocationUpdates(provider,2000,1,this);
    	
    }
  
   @Override
   public void onLocationChanged(Location location) {
		((YouYuanApplication) context.getApplicationContext()).updateLocation(location);
	        if(provider == LocationManager.NETWORK_PROVIDER)
	        {
	            
	            /*
	             * after get location from NETWORK_PROVIDER(Base Station), start to get location based
	             * on GPS_PROVIDER(Global Positioning System Satellite)
	             */
	            provider = LocationManager.GPS_PROVIDER;
	            startUpdates();
	        } else 
	        {
	        	((YouYuanApplication) context.getApplicationContext()).updateLocation(location);
	        	// After the first GPS fix the listener unregisters, so no further locations
	        	// arrive.
	        	this.locationManager.removeUpdates(this);
	        }
	    
   }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

}
