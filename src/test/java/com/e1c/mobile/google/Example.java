/*
 * Steps through the library's public calls in order and prints each result: Play services check,
 * adding regions, listing them, moving the device into the first region, fetching a push token,
 * and showing the map and its markers and camera.
 */
package com.e1c.mobile.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.e1c.mobile.Engine;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host platform's part, under Robolectric, for trying the library; it is not a test.
 * Its input is -Dexample.points="Name:latitude,longitude;...".
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Idling the main looper first lets posted work run before the result is printed: client
	 * answers, broadcasts and map callbacks. Clearing Engine.calls afterwards makes each line show
	 * only the engine calls made since the previous step.
	 */
	private static void print(String step, Object result) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(step + ": " + result + (Engine.calls.isEmpty() ? "" : ", engine told " + Engine.calls));
		Engine.calls.clear();
	}

	@Test
	public void run() throws Exception {
		Engine.reset();
		// Each point splits on ':' or ',' into name, latitude and longitude. For example
		// "Home:55.7558,37.6173" gives the title "Home" and the coordinates 55.7558 and 37.6173.
		// Coordinates are stored as interleaved latitude and longitude pairs.
		String[] points = System.getProperty("example.points", "Home:55.7558,37.6173;Office:55.7601,37.6190").split(";");
		String[] titles = new String[points.length];
		double[] coords = new double[points.length * 2];
		for (int i = 0; i < points.length; i++) {
			String[] point = points[i].split("[:,]");
			titles[i] = point[0];
			coords[i * 2] = Double.parseDouble(point[1]);
			coords[i * 2 + 1] = Double.parseDouble(point[2]);
		}

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without the com.google.android.gms package, checkServices answers false, as
		// GeofenceToolsTest shows.
		shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
		print("checkServices", GeofenceTools.checkServices(activity));

		GeofenceTools tools = new GeofenceTools(activity, 1);
		for (int i = 0; i < titles.length; i++) {
			// Every region gets a radius of 100 and "example" as its app id. The listing below is
			// asked for under that same id.
			tools.addMonitoredRegion("region" + i, coords[i * 2], coords[i * 2 + 1], 100, "data" + i, titles[i], "example");
			print("addMonitoredRegion " + titles[i], "done");
		}
		for (Object region : tools.getMonitoredRegions("example"))
			print("getMonitoredRegions", ((GeofenceTools.SimpleGeofence) region).getGeofencePresentation());

		// Moving onto the first point's centre makes that region, and any other within 100 m,
		// report an entry. This is what can post a notification.
		GeofencingClient.setLocation(activity, coords[0], coords[1]);
		print("device moved into " + titles[0], "done");
		for (Notification notification : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
			print("notification", notification.extras.getCharSequence(Notification.EXTRA_TEXT));

		String[] token = new String[1];
		// The token is fetched off the main thread, because a call on the main thread gets none.
		Thread worker = new Thread(() -> token[0] = DevicePushTokenGetter.getPushToken(activity));
		worker.start();
		worker.join();
		print("getPushToken", token[0]);

		MapImpl.show(activity, 2, titles, coords);
		// MapImpl.show only starts an intent, and building that started intent is what runs the
		// map activity.
		MapImpl map = Robolectric.buildActivity(MapImpl.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		print("MapImpl.show", "started");
		ViewGroup view = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.google_map).getView();
		for (int i = 0; i < view.getChildCount(); i++) {
			// Each child of the map view is a label whose tag is its Marker.
			Marker marker = (Marker) view.getChildAt(i).getTag();
			print("marker " + marker.getTitle(), marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		CameraPosition camera = map.map.getCameraPosition();
		print("camera", camera.target.latitude + "," + camera.target.longitude + " zoom " + camera.zoom);
		// Finishing is what reports NativeOnFinish to the engine, as MapImplTest checks.
		map.finish();
		print("finish", "done");
	}
}
