/*
 * Lets the user pick a point on a map and turn it into a place. onCreate reads the starting
 * coordinates, avenue and start type from the intent, then centers the map on those coordinates
 * and pins them, or centers on app.poiManager's location when latitude is 0. Each touch lifted
 * inside the map moves the one selection marker. The save button then starts a RetrieveTask on the
 * point or a SaveTask on the address, depending on mode. Start type 20020 hides the edit row and
 * disables picking.
 */
package com.obreza.youyuan;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obreza.youyuan.model.PlaceInfo;
import com.obreza.youyuan.net.HttpHelper;
import com.obreza.youyuan.utility.YouYuanApplication;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.analytics.agent.ActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YouYuanMapActivity extends MapActivity {

	public YouYuanApplication app;
	public String address;
	public MapController mapController;
	/**
	 * Null until the first touch lands on the map; addPoi does nothing while it is null.
	 */
	public GeoPoint selectedPoint;
	/**
	 * The map view's own overlay list, set in onCreate.
	 */
	public List overlays;
	/**
	 * Created in onCreate but added to the map only on the first touch.
	 */
	public PoiOverlay overlay;
	protected Resources resources;
	ViewGroup editLayout;
	Button saveButton;
	EditText poiAddressEditText;
	MapView mapView;
	String tag = "YouYuanMapActivity";
	PlaceInfo poi;
	/**
	 * Starts as RETRIEVE; addPoi chooses its task from this value.
	 */
	PoiMode mode = PoiMode.RETRIEVE;
	RetrieveTask retrieveTask;
	SaveTask saveTask;
	String avenue;

	/**
	 * Zero stands for "no coordinates passed", which makes onCreate center on the poiManager
	 * location instead.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Taken from the "starttype" extra; 20020 makes the map view-only.
	 */
	int startType = 0;

	private GeoPoint toGeoPoint(double latitude, double longitude) {
		Log.d(tag, "latitude= " + latitude + " longitude=" + longitude);
		// GeoPoint stores microdegrees as ints: 39.9042 becomes 39904200, and the cast truncates
		// any finer fraction toward zero.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	// get address according to geo point
	public final String getAddress(GeoPoint p) {
		if (p != null) {
			try {
				Log.d(tag, "default locale =" + Locale.getDefault());
				
				Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
				List<Address> result = geocoder.getFromLocation(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6,1);
				StringBuilder addressBuilder = new StringBuilder();
				if (result.size() > 0) {
					// getMaxAddressLineIndex is the last valid index, hence <=; when it is -1 the
					// loop does not run.
					for (int i = 0; i <= result.get(0).getMaxAddressLineIndex(); i++) {
						Log.d(tag, result.get(0).getAddressLine(i).toString());
						addressBuilder.append(result.get(0).getAddressLine(i));
					}
				}
				// With no geocoder match, address becomes an empty string rather than null.
				address = addressBuilder.toString();
				Log.d(tag, "address = " + address);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else{
			Log.d(tag, "point is null");
		}
		// After an IOException or a null point the field is unchanged, so the caller gets whatever
		// address held before.
		return address;
	}
	
	/**
	 * Posts poi to the server. A poi_create_result of 0 stores poiId as the place's poiId, and -1 only
	 * logs. Any exception, such as a missing key or a non-numeric result, is printed and ignored.
	 */
	public final void uploadPoi() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", poi.getName()));
		// Sends the address field, which getAddress fills.
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("latitude", Double.valueOf(poi.getLatitude()).toString()));
		params.add(new BasicNameValuePair("longitude",	Double.valueOf(poi.getLongitude()).toString()));
		// gId is the one that savePoiInfo derives from the coordinates.
		params.add(new BasicNameValuePair("gId", poi.getGId()));
		String url = "http://api.example/addPOI.php";
		try {
			JSONObject jObject = HttpHelper.postForm(url, params);
			// poi_create_result may be a number or a numeric string; toString then parseInt
			// accepts either.
			int result = Integer.parseInt(jObject.get("poi_create_result").toString());
			if (result == 0) {
				Log.d(tag, "POI add succeed!");
				String poiId = jObject.get("poiId").toString();
				poi.setPoiId(poiId);
			} else if (result == -1) {
				Log.d(tag, "POI add Failure");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * selectedPoint must be set first. The name becomes both id and name, and microdegrees turn
	 * back into degrees: 39904200 / 1E6 = 39.9042.
	 */
	public final void savePoiInfo(String name) {
		poi.setId(name);
		poi.name = name;
		poi.setLatitude(selectedPoint.getLatitudeE6() / 1E6);
		poi.setLongitude(selectedPoint.getLongitudeE6() / 1E6);
		// gId is the sum of the two microdegree ints, e.g. 39904200 + 116407400 =
		// "156311600". The magnitude stays at most 270000000, well within int range.
		poi.setGId(Integer.toString(selectedPoint.getLatitudeE6() + selectedPoint.getLongitudeE6()));
	}
	
	public void addPoi(View view) {
		// Only the save button acts, and only once a point has been picked.
		if (view.getId() == R.id.btn_save_address) {
			if (selectedPoint!=null){
				Log.d(tag, "pointFromMap: " + selectedPoint.getLatitudeE6() + "," + selectedPoint.getLongitudeE6());
				if (mode == PoiMode.RETRIEVE) {
					Log.d(tag, "to retrieve : ");
					retrieveTask = new RetrieveTask(YouYuanMapActivity.this);
					retrieveTask.execute(new GeoPoint[] { selectedPoint });
				} else if (mode == PoiMode.SAVE) {
					Log.d(tag, "to save : ");
					saveTask = new SaveTask(YouYuanMapActivity.this);
					saveTask.execute(new String[] { address });
				}
			} 
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Window coordinates made relative to the map; a touch that ends off the map moves nothing
			int[] origin = new int[2];
			mapView.getLocationInWindow(origin);
			int x = (int) ev.getX() - origin[0];
			int y = (int) ev.getY() - origin[1];
			// Besides being inside the map bounds, the touch must not come from a view-only start
			// (20020).
			if (startType != 20020 && x >= 0 && y >= 0 && x < mapView.getWidth() && y < mapView.getHeight()) {
				selectedPoint = mapView.getProjection().fromPixels(x, y);// 保存选择点的坐标
				OverlayItem item = new OverlayItem(selectedPoint, null, null);
				// Clearing first keeps exactly one marker on the overlay.
				overlay.clear();
				overlay.addItem(item);
				overlays.add(overlay);
			}
		}
		// The event still goes to the normal dispatch so the map can pan and zoom; the method then
		// reports it handled whatever super returned.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * MapActivity requires this answer; no route is drawn here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onBackButton(View view) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		resources = this.getResources();
		app = (YouYuanApplication) getApplication();
		Intent intent = getIntent();
		// A missing extra yields 0, which the check below treats as "no coordinates".
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		avenue = intent.getStringExtra("avenue");
		startType = intent.getIntExtra("starttype", 0);
		
		editLayout = (ViewGroup)findViewById(R.id.editLayout);
		poiAddressEditText = (EditText) findViewById(R.id.et_poi_address);
		saveButton = (Button) findViewById(R.id.btn_save_address);
		if (startType == 20020) {
			editLayout.setVisibility(View.GONE);
		}
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mapView.setTraffic(false);
		mapView.setClickable(true);
		// The start point gets its own CurrentLocationOverlay pin with the avenue as the snippet,
		// separate from the selection overlay.
		if (latitude != 0) {
			GeoPoint p = toGeoPoint(latitude, longitude);
			mapController.setCenter(p);
			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.pin_red);
			CurrentLocationOverlay itemizedOverlay = new CurrentLocationOverlay(this,
					drawable, this);
			OverlayItem overlayitem = new OverlayItem(p, "当前位置是:", avenue);
			itemizedOverlay.addItem(overlayitem);
			mapOverlays.add(itemizedOverlay);
		} else {
			// Falls back to the poiManager location when no start latitude was passed.
			mapController.setCenter(toGeoPoint(app.poiManager
					.getLocation().getLatitude(), app.poiManager
					.getLocation().getLongitude()));
		}
		mapController.setZoom(15);
		overlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin_red);
		overlay = new PoiOverlay(this, drawable, this);
		// An empty place that savePoiInfo and uploadPoi fill in later.
		poi = new PlaceInfo();
	}
	
	@Override
    protected void onPause()
    {
        super.onPause();

        ActivityTracker.onPause(this);
        
        // Either task may never have been created if the save button was not used, hence the null
        // checks.
        if (retrieveTask!=null)
        	retrieveTask.cancel(false);
        
        if (saveTask!=null)
        	saveTask.cancel(false);
    }    
	
	@Override
    public void onResume() 
    {
        super.onResume();
        ActivityTracker.onResume(this);
    }    
	

}
