/*
 * Tests GeofenceTools against the GeofencingClient under stubs. Before each test the engine is
 * reset, a fresh activity is created, tools are built with the number 7, and the "geofences.dat"
 * preferences are opened; the tools store regions there, keyed by request id.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.e1c.mobile.Engine;
import com.e1c.mobile.google.GeofenceTools.SimpleGeofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceToolsTest {

	private Activity activity;
	private GeofenceTools tools;
	private SharedPreferences stored;

	@Before
	public void setUp() {
		Engine.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		tools = new GeofenceTools(activity, 7);
		stored = activity.getSharedPreferences("geofences.dat", Context.MODE_PRIVATE);
	}

	private void add(String id, String presentation, String appId) {
		tools.addMonitoredRegion(id, 55.75, 37.62, 100, "data " + id, presentation, appId);
		// The client accepts geofences in a task posted to the main looper. Until that task runs,
		// neither the kept regions nor the engine calls reflect the add.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> ids(Object[] geofences) {
		List<String> ids = new ArrayList<String>();
		for (Object geofence : geofences)
			ids.add(((SimpleGeofence) geofence).requestId);
		return ids;
	}

	@Test
	public void checkServicesNeedsPlayServices() {
		// A fresh Robolectric device has no com.google.android.gms package, so all three checks
		// answer false until it is added.
		assertFalse(GeofenceTools.checkServices(activity));
		assertFalse(MapImpl.checkServices(activity));
		assertFalse(DevicePushTokenGetter.checkServices(activity));
		shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
		assertTrue(GeofenceTools.checkServices(activity));
		assertTrue(MapImpl.checkServices(activity));
		assertTrue(DevicePushTokenGetter.checkServices(activity));
	}

	@Test
	public void restoreSkipsEntriesThatDoNotDecode() {
		add("a", "Home", "app");
		stored.edit().putString("broken", "not a geofence").commit();
		// A new instance restores its regions from the preferences. The undecodable "broken" entry
		// is skipped, leaving only "a".
		assertEquals(List.of("a"), ids(new GeofenceTools(activity, 8).geofences.toArray()));
	}

	@Test
	public void addKeepsTheRegionOnceTheClientAcceptsIt() {
		add("a", "Home", "app");
		assertEquals(List.of("a"), ids(tools.geofences.toArray()));
		assertEquals("Home", GeofenceTools.decodeGeofence(stored.getString("a", null)).presentation);
		// The 7 given to the constructor comes back in the report, with true for success.
		assertEquals(List.of("NativeOnOperationFinished 7 true"), Engine.calls);
	}

	@Test
	public void theDeviceHoldsAtMostAHundredRegions() {
		// 97 regions plus 3 more reach exactly 100, while 4 more would make 101.
		for (int i = 0; i < 97; i++)
			add("r" + i, "Region " + i, "app");
		assertTrue(tools.checkRegionsAddingPossibility(3));
		assertFalse(tools.checkRegionsAddingPossibility(4));

		for (int i = 97; i < 100; i++)
			add("r" + i, "Region " + i, "app");
		Engine.calls.clear();
		// The client refuses once the union of stored and requested ids passes 100. The region is
		// then neither kept nor stored, and false is reported.
		add("refused", "Refused", "app");
		assertEquals(100, tools.geofences.size());
		assertFalse(stored.contains("refused"));
		assertEquals(List.of("NativeOnOperationFinished 7 false"), Engine.calls);
	}

	@Test
	public void regionsAreListedPerAppSortedIgnoringCase() {
		add("b", "Banana", "app");
		add("a", "apple", "app");
		add("c", "Cherry", "other");
		// Ignoring case, "apple" sorts before "Banana". "c" belongs to "other" and is left out.
		assertEquals(List.of("a", "b"), ids(tools.getMonitoredRegions("app")));
	}

	@Test
	public void oneStoredRegionIsReadById() {
		add("a", "Home", "app");
		SimpleGeofence geofence = (SimpleGeofence) GeofenceTools.getMonitoredRegion(activity, "a");
		assertEquals("Home", geofence.getGeofencePresentation());
		assertEquals(55.75, geofence.getLatitude(), 0);
		// An id with no stored entry gives null.
		assertNull(GeofenceTools.getMonitoredRegion(activity, "missing"));
	}

	@Test
	public void removeDropsMatchingRegionsAndReportsNoMatch() {
		add("a", "Home", "app");
		add("b", "Office", "app");
		Engine.calls.clear();
		// One matching id is enough for true. The second call matches nothing, and its false is
		// recorded with no idling of the main looper.
		tools.removeMonitoredRegion(new String[] { "a", "missing" });
		shadowOf(Looper.getMainLooper()).idle();
		tools.removeMonitoredRegion(new String[] { "missing" });
		assertEquals(List.of("b"), ids(tools.geofences.toArray()));
		assertFalse(stored.contains("a"));
		assertEquals(List.of("NativeOnOperationFinished 7 true", "NativeOnOperationFinished 7 false"), Engine.calls);
	}

	@Test
	public void overlappingRemovesEachDropTheirOwnRegions() {
		add("a", "Home", "app");
		add("b", "Office", "app");
		add("c", "Shop", "other");
		Engine.calls.clear();
		// The duplicate id and a clear of another app are both issued before idling. Each reports
		// true, and only "b" is left in memory and in the preferences.
		tools.removeMonitoredRegion(new String[] { "a", "a" });
		tools.clearMonitoredRegions("other");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("b"), ids(tools.geofences.toArray()));
		assertArrayEquals(new String[] { "b" }, stored.getAll().keySet().toArray());
		assertEquals(List.of("NativeOnOperationFinished 7 true", "NativeOnOperationFinished 7 true"), Engine.calls);
	}

	@Test
	public void clearRemovesOnlyThatAppsRegions() {
		add("a", "Home", "app");
		add("b", "Office", "other");
		tools.clearMonitoredRegions("app");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("b"), ids(tools.geofences.toArray()));
		assertArrayEquals(new String[] { "b" }, stored.getAll().keySet().toArray());
	}
}
