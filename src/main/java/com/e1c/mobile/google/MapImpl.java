/*
 * Full-screen activity that shows a Google map with one titled marker per supplied address, plus
 * static helpers for a Play services check and Geocoder lookups. show packs the native handle,
 * titles and a flat coordinate array into the intent; onCreate unpacks them into points and
 * markers. onMapReady adds the markers and, when there are points, installs FitBoundsListener,
 * which fits the camera and hands over to ZoomClampListener. Finishing the activity notifies
 * native code through NativeOnFinish.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapImpl extends FragmentActivity implements OnMapReadyCallback {

	@Keep
	public static void show(Activity activity, long nativeHandle, String[] addresses, double[] locations) {
		Intent intent = new Intent(activity, MapImpl.class);

		Bundle extras = new Bundle();
		extras.putLong("native", nativeHandle);
		extras.putStringArray("titles", addresses);
		extras.putDoubleArray("coords", locations);
		intent.putExtras(extras);

		// If this activity is already on top, it is reused instead of stacking a second instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
	}

    @Keep
	public static boolean checkServices(Activity activity) {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		return false;
	}

    @Keep
	public static Geocoder getGeoCoder(Activity activity) {
	    // Returns null when the platform has no geocoder backend, so callers must check.
	    return Geocoder.isPresent() ? new Geocoder(activity) : null;
    }

    @Keep
    public static Address getAddressByLocation(Geocoder geocoder, double latitude, double longitude) {
        try {
            // A blocking lookup asking for at most one result; no result or any exception gives
            // null.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            return addressList.size() > 0 ? addressList.get(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Keep
    public static Address getLocationByAddress(Geocoder geocoder, String addressStr) {
        try {
            // Only IOException is caught here, so other exceptions reach the caller, unlike
            // getAddressByLocation.
            List<Address> addressList = geocoder.getFromLocationName(addressStr, 1);
            return addressList.size() > 0 ? addressList.get(0) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Read from the extras, 0 when the key is absent, and passed back to native code on finish.
	 */
	public long nativeHandle;

	public GoogleMap map;
	/**
	 * points and markers are parallel: index i of each comes from the same coordinate pair.
	 */
	public final ArrayList<LatLng> points = new ArrayList<LatLng>();
	public final ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.map_impl_google);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nativeHandle = extras.getLong("native");
			String[] titles = extras.getStringArray("titles");
			double[] coords = extras.getDoubleArray("coords");
			if (coords != null && coords.length > 0) {
				// titles must be non-null and coords must hold at least 2 * titles.length values;
				// for i = 1 the pair is coords[2], coords[3].
				for (int i = 0; i < titles.length; i++) {
					final LatLng position = new LatLng(coords[i * 2], coords[i * 2 + 1]);
					points.add(position);
					markers.add(new MarkerOptions().position(position).title(titles[i]));
				}
			}
		}

		// map stays null until onMapReady, so onResume asks again while it is still missing;
		// onMapReady keeps only the first answer.
		if (map == null) {
			((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (map == null) {
			((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Only the first map delivered is used, even if getMapAsync was called again from
		// onResume.
		if (map != null)
			return;
		map = googleMap;

		// With no points the camera keeps its default position, since fitting empty bounds would
		// throw.
		if (!points.isEmpty()) {
			map.setOnCameraChangeListener(new FitBoundsListener(this));
		}

		for (MarkerOptions m : markers) {
			map.addMarker(m);
		}
	}

	@Override
	public void finish() {
		// Native code is told before the activity finishes, on every finish call.
		NativeOnFinish(nativeHandle);
		super.finish();
	}

	public final native void NativeOnFinish(long nativeHandle);
    
}
