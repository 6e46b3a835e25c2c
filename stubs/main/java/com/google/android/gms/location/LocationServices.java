// Stand-in for Play services' location entry point (the device service cannot be had here).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

	public static GeofencingClient getGeofencingClient(Context context) {
		return new GeofencingClient(context);
	}
}
