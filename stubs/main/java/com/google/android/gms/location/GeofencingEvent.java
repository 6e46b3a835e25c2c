// Stand-in for Play services' geofencing event (the device service cannot be had here).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

	private static final String ERROR = "com.google.android.location.geofence.error";
	private static final String TRANSITION = "com.google.android.location.geofence.transition";
	private static final String IDS = "com.google.android.location.geofence.ids";

	private final Intent intent;

	private GeofencingEvent(Intent intent) {
		this.intent = intent;
	}

	/** What the device fills into a geofence's PendingIntent. */
	public static Intent toIntent(int errorCode, int transition, String... requestIds) {
		return new Intent().putExtra(ERROR, errorCode).putExtra(TRANSITION, transition).putExtra(IDS, requestIds);
	}

	/** Null when the intent holds no event. */
	public static GeofencingEvent fromIntent(Intent intent) {
		return intent.hasExtra(TRANSITION) ? new GeofencingEvent(intent) : null;
	}

	public boolean hasError() {
		return intent.getIntExtra(ERROR, 0) != 0;
	}

	public int getGeofenceTransition() {
		return intent.getIntExtra(TRANSITION, -1);
	}

	public List<Geofence> getTriggeringGeofences() {
		List<Geofence> geofences = new ArrayList<Geofence>();
		for (String id : intent.getStringArrayExtra(IDS))
			geofences.add(new Geofence.Builder().setRequestId(id).build());
		return geofences;
	}
}
