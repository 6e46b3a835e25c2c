/*
 * Re-registers stored geofences with the location service after the device finishes booting. On a
 * boot-completed broadcast, and only when Play services report success, it reads every entry of
 * the "geofences.dat" preferences and decodes each with GeofenceTools.decodeGeofence. It then
 * submits all decoded regions in one request whose events go to the same broadcast PendingIntent
 * that GeofenceTools uses at runtime.
 */
package com.e1c.mobile.google;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BootCompleteReceiver extends WakefulBroadcastReceiver {

	@SuppressLint("MissingPermission")
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent has no action to test, so it is ignored.
		if (intent == null)
			return;

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			if (resultCode != ConnectionResult.SUCCESS)
				return;

			List<Geofence> geofenceList = new ArrayList<Geofence>();

			SharedPreferences prefs = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
			Map<String, ?> map = prefs.getAll();
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				// The value is read back by key with getString; an entry that fails to decode
				// comes back null and is left out of the request.
				GeofenceTools.SimpleGeofence simpleGeofence = GeofenceTools.decodeGeofence(prefs.getString(entry.getKey(), null));
				if (simpleGeofence != null) {
			        geofenceList.add(simpleGeofence.toGeofence());
				}
			}

			// No request is made when no stored entry decoded.
			if (geofenceList.size() > 0) {
				GeofencingClient client = LocationServices.getGeofencingClient(context);

		        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		        // A device already inside a region gets an enter event at once, as in
		        // addMonitoredRegion.
		        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		        builder.addGeofences(geofenceList);
		        GeofencingRequest geofencingRequest = builder.build();

		        // The returned task has no listeners, so the outcome of this re-registration is
		        // not reported anywhere.
		        client.addGeofences(geofencingRequest, GeofenceTools.createBroadcastIntent(context));
			}
		}
	}
}
