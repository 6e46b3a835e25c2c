/*
 * One-shot listener that runs after the bounds fit: if the camera is zoomed past 17, as around a
 * single point, it moves to the same target at zoom 17.
 */
package com.e1c.mobile.google;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class ZoomClampListener implements GoogleMap.OnCameraChangeListener {

	public final FitBoundsListener fitListener;

	public ZoomClampListener(FitBoundsListener listener) {
		fitListener = listener;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (position.zoom > 17) {
			fitListener.impl.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position.target, 17));
		}

		// The listener removes itself in either case, so later zooming by the user is not limited.
		fitListener.impl.map.setOnCameraChangeListener(null);
	}
	
}
