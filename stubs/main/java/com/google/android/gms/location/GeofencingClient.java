// Stand-in for Play services' geofencing client and the device that runs it (the device service
// cannot be had here). Its only input is setLocation.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingClient {

	private static final int MAX_GEOFENCES = 100;
	private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;

	private static class Registered {
		final Geofence geofence;
		final PendingIntent pendingIntent;
		boolean inside;

		Registered(Geofence geofence, PendingIntent pendingIntent) {
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
			inside = contains();
		}

		boolean contains() {
			if (location == null)
				return false;
			float[] distance = new float[1];
			Location.distanceBetween(location[0], location[1], geofence.latitude, geofence.longitude, distance);
			return distance[0] <= geofence.radius;
		}

		void send(int transition) {
			if ((geofence.transitionTypes & transition) == 0)
				return;
			try {
				pendingIntent.send(device, 0, GeofencingEvent.toIntent(0, transition, geofence.requestId));
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/** The device's one store; a new application (a reboot, or a new test) starts it empty. */
	private static Context device;
	private static final Map<String, Registered> store = new LinkedHashMap<String, Registered>();
	private static double[] location;

	GeofencingClient(Context context) {
		boot(context);
	}

	private static void boot(Context context) {
		if (device != context.getApplicationContext()) {
			device = context.getApplicationContext();
			store.clear();
			location = null;
		}
	}

	/** Answers later on the main thread, as Play services does, so listeners are in place first. */
	public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
		TaskCompletionSource<Void> result = new TaskCompletionSource<Void>();
		new Handler(Looper.getMainLooper()).post(() -> {
			Set<String> ids = new HashSet<String>(store.keySet());
			for (Geofence geofence : request.geofences)
				ids.add(geofence.requestId);
			if (ids.size() > MAX_GEOFENCES) {
				result.setException(new ApiException(new Status(GEOFENCE_TOO_MANY_GEOFENCES)));
				return;
			}
			result.setResult(null);
			for (Geofence geofence : request.geofences) {
				Registered registered = new Registered(geofence, pendingIntent);
				store.put(geofence.requestId, registered);
				if (registered.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0)
					registered.send(Geofence.GEOFENCE_TRANSITION_ENTER);
			}
		});
		return result.getTask();
	}

	public Task<Void> removeGeofences(List<String> requestIds) {
		store.keySet().removeAll(requestIds);
		return Tasks.forResult(null);
	}

	/** Moves the device: each registered geofence whose border it crosses reports enter or exit. */
	public static void setLocation(Context context, double latitude, double longitude) {
		boot(context);
		location = new double[] { latitude, longitude };
		for (Registered registered : store.values()) {
			boolean inside = registered.contains();
			if (inside != registered.inside) {
				registered.inside = inside;
				registered.send(inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
			}
		}
	}
}
