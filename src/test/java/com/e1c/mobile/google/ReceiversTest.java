/*
 * Tests the geofence and boot receivers by moving the device of the GeofencingClient under stubs.
 * Setup registers region "a" at 55.75, 37.62, radius 100, for app "app", with the number 7. It
 * idles so the client accepts the region, then clears the engine calls. moveTo and send both idle,
 * so broadcasts are delivered before anything is asserted.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.e1c.mobile.App;
import com.e1c.mobile.Engine;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * The engine call expected for the entry notification text, with the region's presentation
	 * "Home" as its parameter.
	 */
	private static final String ENTERED = "NativeLoadStringWithParam IDS_LOCATIONMANAGER_ENTERGEOFENCE_NOTIFICATION Home";

	private Activity activity;

	@Before
	public void setUp() {
		Engine.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new GeofenceTools(activity, 7).addMonitoredRegion("a", 55.75, 37.62, 100, "data", "Home", "app");
		shadowOf(Looper.getMainLooper()).idle();
		Engine.calls.clear();
	}

	private void moveTo(double latitude, double longitude) {
		GeofencingClient.setLocation(activity, latitude, longitude);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(Intent intent) {
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void crossingABorderTellsTheEngineAndNotifiesWhenTheAppIsNotRunning() {
		// Moving onto the centre is an entry. The engine sees three calls in order: the string
		// load; the border crossing with transition 0, region "a" and app "app"; and the
		// notification, with base "app", data "a", local true and opened false.
		moveTo(55.75, 37.62);
		assertEquals(List.of(ENTERED, "NativeOnGeofenceBorderCrossed 7 a 0 app",
				"NativeProcessNotification app You have arrived at Home a true false"), Engine.calls);
		assertEquals("You have arrived at Home", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Once an App activity is running, leaving the region (0, 0 is far outside) reports
		// transition 1. The notification count stays at 1, so no notification is posted.
		Robolectric.buildActivity(App.class).setup();
		moveTo(0, 0);
		assertEquals("NativeOnGeofenceBorderCrossed 7 a 1 app", Engine.calls.get(4));
		assertEquals(1, notifications().size());
	}

	@Test
	public void withNoNativeCodeTheNotificationComesFromTheAndroidStrings() {
		// With bound set to false, the text is expected from the Android string resources, yet it
		// reads the same.
		Engine.bound = false;
		moveTo(55.75, 37.62);
		Notification notification = notifications().get(0);
		assertEquals("You have arrived at Home", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent carries the text, the base app, the region id as data, local true, and a
		// run id, which starts from 1.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("You have arrived at Home", intent.getStringExtra("text"));
		assertEquals("app", intent.getStringExtra("base"));
		assertEquals("a", intent.getStringExtra("data"));
		assertTrue(intent.getBooleanExtra("local", false));
		assertTrue(intent.getIntExtra("runid", 0) > 0);
	}

	@Test
	public void errorsOtherTransitionsAndUnknownRegionsPostNothing() {
		// Four intents that post nothing: an error code, transition 4 (neither entry nor exit), an
		// unregistered id, and an intent that holds no event at all.
		send(GeofencingEvent.toIntent(1000, 1, "a").setClass(activity, GeofenceBroadcastReceiver.class));
		send(GeofencingEvent.toIntent(0, 4, "a").setClass(activity, GeofenceBroadcastReceiver.class));
		send(GeofencingEvent.toIntent(0, 1, "missing").setClass(activity, GeofenceBroadcastReceiver.class));
		send(new Intent(activity, GeofenceBroadcastReceiver.class));
		assertEquals(List.of(), Engine.calls);
		assertEquals(0, notifications().size());
	}

	@Test
	public void bootRegistersTheStoredRegionsAgainWhenPlayServicesAreThere() {
		// The reboot has wiped the device's geofences; the device stands inside the region.
		LocationServices.getGeofencingClient(activity).removeGeofences(List.of("a"));
		moveTo(55.75, 37.62);
		// A boot broadcast without Play services does nothing. A broadcast with another action
		// does nothing even once Play services are present.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
		send(new Intent("other").setClass(activity, BootCompleteReceiver.class));
		assertEquals(List.of(), Engine.calls);

		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// After the boot broadcast the region is registered again with an initial entry trigger.
		// Because the device is inside, the crossing is reported right after the string load.
		assertEquals("NativeOnGeofenceBorderCrossed 7 a 0 app", Engine.calls.get(1));
	}
}
