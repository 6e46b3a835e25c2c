// Stand-in for the Maps SDK (the renderer cannot be had here): Web Mercator with 256 px tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	private static final double TILE = 256;
	private static final double MAX_ZOOM = 21;

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return (width, height) -> new CameraPosition(latLng, zoom);
	}

	/** The centre of the bounds, at the largest zoom that shows them inside the padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return (width, height) -> {
			double dx = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
			double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
			double zoom = Math.min(MAX_ZOOM, Math.min(log2((width - 2 * padding) / dx), log2((height - 2 * padding) / dy)));
			LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			return new CameraPosition(centre, (float) zoom);
		};
	}

	/** World pixel coordinates at zoom 0. */
	private static double x(double longitude) {
		return (longitude + 180) / 360 * TILE;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE;
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
