/*
 * Manages the app's geofences, held both in an in-memory list and in the "geofences.dat"
 * preferences, where each region is a Base64 string of its serialized SimpleGeofence keyed by
 * request id. Native code constructs it with a handle and then calls add, remove or clear; each
 * request goes to the GeofencingClient and reports completion asynchronously through
 * NativeOnOperationFinished. The list and storage change only in success callbacks, so
 * pendingGeofence and removedGeofences carry an operation's regions from the request to its
 * callback. BootCompleteReceiver and GeofenceBroadcastReceiver read the same storage through
 * decodeGeofence and getMonitoredRegion.
 */
package com.e1c.mobile.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Keep;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeofenceTools {

	/**
	 * Stored as Java-serialized bytes; with no serialVersionUID declared, changing its fields
	 * changes the stream class identity, so entries saved earlier then fail to decode and are
	 * skipped as null.
	 */
	public static class SimpleGeofence implements Serializable {
	    public final String requestId;
	    public final double latitude;
	    public final double longitude;
	    public final float radius;
	    public final String geofenceData;
	    public final String presentation;
	    public final String appId;

	    public SimpleGeofence(String requestId, double latitude, double longitude, float radius, String geofenceData, String presentation, String appId) {
	        this.requestId = requestId;
	        this.latitude = latitude;
	        this.longitude = longitude;
	        this.radius = radius;
	        this.geofenceData = geofenceData;
	        this.presentation = presentation;
	        this.appId = appId;
	    }

	    public Geofence toGeofence() {
    		// Every region is circular, never expires, and fires on both enter and exit.
    		return new Geofence.Builder()
    				.setRequestId(requestId)
    				.setCircularRegion(latitude, longitude, radius)
    				.setExpirationDuration(Geofence.NEVER_EXPIRE)
    				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
	    }

	    @Keep
	    public String getGeofenceID() {
	        return this.requestId;
	    }

	    @Keep
	    public String getGeofenceData() {
	        return this.geofenceData;
	    }

	    @Keep
	    public String getGeofencePresentation() {
	        return this.presentation;
	    }

	    @Keep
	    public double getLatitude() {
	        return this.latitude;
	    }

	    @Keep
	    public double getLongitude() {
	        return this.longitude;
	    }

	    @Keep
	    public float getRadius() {
	        return this.radius;
	    }
	}

	/**
	 * Static so the broadcast receiver can pass it to native code without an instance; each
	 * constructor call overwrites it, so the most recently constructed instance's handle is used.
	 */
	public static long nativeHandle;
	public Activity activity;
	public final SharedPreferences prefs;
	public final List<SimpleGeofence> geofences;
	public final GeofencingClient client;
	/**
	 * Created on the first add and reused for later adds.
	 */
	public PendingIntent pendingIntent;
	/**
	 * Holds the region of the latest addMonitoredRegion call until its success or failure callback
	 * runs.
	 */
	public SimpleGeofence pendingGeofence;
	public List<SimpleGeofence> removedGeofences;

	public static native void NativeOnGeofenceBorderCrossed(long nativeHandle, SimpleGeofence geofence, int transition, String appId);

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT gives every caller the same PendingIntent to the
	 * receiver, so regions registered at boot and at runtime deliver to one target. From API 31 it
	 * must be FLAG_MUTABLE because the location service fills in the event extras.
	 */
	public static PendingIntent createBroadcastIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        	flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

	@Keep
	public static boolean checkServices(Activity activity) {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		return false;
	}

	@Keep
	public static Object getMonitoredRegion(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
        return decodeGeofence(prefs.getString(id, null));
	}

	public static SimpleGeofence decodeGeofence(String geofenceBase64) {
		SimpleGeofence geofence = null;
		try {
			// A null input, as for a missing key, makes Base64.decode throw, which is caught
			// below.
			byte[] bytes = Base64.decode(geofenceBase64, Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			geofence = (SimpleGeofence) ois.readObject();
			ois.close();
		}
		catch (Exception ex) {
			// Any decode, stream or cast failure yields null, which every caller treats as a
			// missing region.
			ex.printStackTrace();
		}
		return geofence;
	}

	@Keep
    public GeofenceTools(Activity activity, long nativeHandle) {
		this.geofences = new ArrayList<SimpleGeofence>();

		this.activity = activity;
		GeofenceTools.nativeHandle = nativeHandle;

		client = LocationServices.getGeofencingClient(this.activity);

        // The in-memory list is rebuilt from storage; an entry that fails to decode is left out of
        // the list but stays in storage.
        prefs = this.activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);

        Map<String, ?> map = prefs.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
        	SimpleGeofence simpleGeofence = decodeGeofence(prefs.getString(entry.getKey(), null));
        	if (simpleGeofence != null)
        		geofences.add(simpleGeofence);
        }
	}

	/**
	 * Success callback of addGeofences: the region is added to memory and storage before success
	 * is reported.
	 */
	private void onGeofenceAdded(Void result) {
		geofences.add(pendingGeofence);

        SharedPreferences.Editor editor = prefs.edit();
        String id = pendingGeofence.getGeofenceID();
        String valueBase64 = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(pendingGeofence);
			oos.close();
			valueBase64 = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}

        // If serialization failed, valueBase64 is null, and putString with null acts as a removal
        // of the key.
        editor.putString(id, valueBase64);
        // commit writes synchronously, so storage is updated before native code hears of success.
        editor.commit();

        NativeOnOperationFinished(nativeHandle, true);
	}

	public static native void NativeOnOperationFinished(long nativeHandle, boolean result);

	@SuppressLint({ "ApplySharedPref", "MissingPermission" })
	@Keep
	public void addMonitoredRegion(String requestId, double locationLat, double locationLon, double locationRadius, String locationID, String locationName, String appID) {
		// The radius is narrowed to float, locationID is stored as geofenceData and locationName
		// as presentation.
		pendingGeofence = new SimpleGeofence(requestId, locationLat, locationLon, (float)locationRadius, locationID, locationName, appID);

        List<Geofence> geofenceList = new ArrayList<Geofence>();
        geofenceList.add(pendingGeofence.toGeofence());

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        GeofencingRequest geofencingRequest = builder.build();

        if (pendingIntent == null)
        	pendingIntent = createBroadcastIntent(activity);

        // Listeners are bound to the activity and are dropped when it stops, in which case no
        // result reaches native code.
        client.addGeofences(geofencingRequest, pendingIntent).
			addOnSuccessListener(activity, (Void result) -> onGeofenceAdded(result)).
				addOnFailureListener(activity, (Exception e) -> {
					// On failure nothing is stored and the pending region is discarded.
					pendingGeofence = null;
					NativeOnOperationFinished(nativeHandle, false);
		        });
	}

	@Keep
	public Object[] getMonitoredRegions(String appId) {
		List<SimpleGeofence> sortedGeofences = new ArrayList<SimpleGeofence>();

		for (SimpleGeofence geofence : geofences) {
			if (geofence.appId.contentEquals(appId))
				sortedGeofences.add(geofence);
		}

		Collections.sort(sortedGeofences, (SimpleGeofence a, SimpleGeofence b) -> a.getGeofencePresentation().compareToIgnoreCase(b.getGeofencePresentation()));

		Object[] geofencesArray = new SimpleGeofence[sortedGeofences.size()];
		sortedGeofences.toArray(geofencesArray);

		return geofencesArray;
	}

	@Keep
	public void removeMonitoredRegion(String[] regions) {
		// Ids with no region in memory are ignored; if none match, removeGeofencesByIds reports
		// failure without calling the client.
		removedGeofences = new ArrayList<SimpleGeofence>();

		List<String> regionsList = new ArrayList<String>();

		for (String region : regions) {
			for (SimpleGeofence geofence : geofences) {
				if (region.contentEquals(geofence.getGeofenceID())) {
					regionsList.add(region);
					removedGeofences.add(geofence);
				}
			}
		}

		removeGeofencesByIds(regionsList);
	}

	@Keep
	public void clearMonitoredRegions(String appId) {
		// Selects every region of this appId; an appId with no regions is reported as failure.
		removedGeofences = new ArrayList<SimpleGeofence>();

		List<String> regionsList = new ArrayList<String>();

		for (SimpleGeofence geofence : geofences) {
			if (geofence.appId.contentEquals(appId)) {
				regionsList.add(geofence.getGeofenceID());
				removedGeofences.add(geofence);
			}
		}

		removeGeofencesByIds(regionsList);
	}

	@Keep
	public boolean checkRegionsAddingPossibility(int numToAdd) {
		// The limit counts regions of all appIds, matching the geofencing API's limit of 100 per
		// app; with 97 registered, 3 is allowed and 4 is not.
		if (numToAdd > 100 - geofences.size())
			return false;
		return true;
	}

	@SuppressLint("ApplySharedPref")
	public final void removeGeofencesByIds(List<String> regionsList) {
		List<SimpleGeofence> removed = removedGeofences;
		if (regionsList.size() > 0) {
			client.removeGeofences(regionsList).
				addOnSuccessListener(activity, (Void result) -> {
					// Storage and memory change only after the client removal succeeds, using
					// removedGeofences as the caller filled it just before, even if a later call
					// has replaced it since. A region requested twice is removed once.
					SharedPreferences.Editor editor = prefs.edit();
					for (SimpleGeofence g : removed) {
						// SimpleGeofence does not override equals, so indexOf finds the same
						// object taken from geofences; a duplicate already removed gives -1.
						int index = geofences.indexOf(g);
						editor.remove(g.getGeofenceID());
						if (index >= 0)
							geofences.remove(index);
					}
					editor.commit();
					NativeOnOperationFinished(nativeHandle, true);
		        }).
		        addOnFailureListener(activity, (Exception e) -> NativeOnOperationFinished(nativeHandle, false));
		} else {
			// An empty id list reports failure without calling the client.
			NativeOnOperationFinished(nativeHandle, false);
		}
	}

}
