/*
 * One-shot camera listener for MapImpl: on the first camera change it fits the camera to all of
 * the map's points with 50 px padding, then hands control to ZoomClampListener.
 */
package com.e1c.mobile.google;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class FitBoundsListener implements GoogleMap.OnCameraChangeListener {

	public final MapImpl impl;

	public FitBoundsListener(MapImpl mapImpl) {
		impl = mapImpl;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// LatLngBounds.Builder.build throws when nothing was included; MapImpl installs this
		// listener only when points is non-empty.
		for (LatLng p : impl.points)
			builder.include(p);
		LatLngBounds bounds = builder.build();
		impl.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		// Replacing itself makes the fit run once; the camera move made here reaches the clamp
		// listener next.
		impl.map.setOnCameraChangeListener(new ZoomClampListener(this));
	}
}
