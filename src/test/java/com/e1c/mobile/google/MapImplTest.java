/*
 * Tests MapImpl through the map classes under stubs. show starts MapImpl by intent, and the test
 * builds the activity from that intent. Markers appear as labelled children of the map view, and
 * the camera is fitted to the points. Finishing reports NativeOnFinish to the engine. A separate
 * test covers the geocoder helper.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.ViewGroup;

import com.e1c.mobile.Engine;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapImplTest {

	private Activity activity;

	@Before
	public void setUp() {
		Engine.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Coordinates are interleaved latitude and longitude pairs for the titles "Home" and "Office".
	 * Idling runs the posted map-ready and camera callbacks.
	 */
	private MapImpl show(double... coords) {
		MapImpl.show(activity, 5, new String[] { "Home", "Office" }, coords);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapImpl.class.getName(), started.getComponent().getClassName());
		MapImpl map = Robolectric.buildActivity(MapImpl.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	@Test
	public void showPutsOneMarkerPerTitleFitsTheCameraAndFinishTellsTheEngine() {
		MapImpl impl = show(55.75, 37.61, 55.76, 37.63);
		ViewGroup view = (ViewGroup) impl.getSupportFragmentManager().findFragmentById(R.id.google_map).getView();
		assertEquals(2, view.getChildCount());
		Marker office = (Marker) view.getChildAt(1).getTag();
		assertEquals("Office", office.getTitle());
		assertEquals(37.63, office.getPosition().longitude, 0);

		CameraPosition camera = impl.map.getCameraPosition();
		// The target is the midpoint of the bounds. Latitude is (55.75 + 55.76) / 2 = 55.755, and
		// longitude is (37.61 + 37.63) / 2 = 37.62.
		assertEquals(55.755, camera.target.latitude, 1e-9);
		assertEquals(37.62, camera.target.longitude, 1e-9);
		// Points about a kilometre apart fit only below zoom 17.
		assertTrue(camera.zoom < 17);

		impl.finish();
		assertEquals(List.of("NativeOnFinish 5"), Engine.calls);
	}

	@Test
	public void pointsAFewMetresApartAreShownAtZoom17() {
		// Points about a metre apart would fit at a far closer zoom, yet the camera ends at
		// exactly 17.
		assertEquals(17, show(55.75, 37.61, 55.75001, 37.61001).map.getCameraPosition().zoom, 0);
	}

	@Test
	public void geocoderGivesTheFirstAddressOrNull() {
		Geocoder geocoder = MapImpl.getGeoCoder(activity);
		Address home = new Address(Locale.ROOT);
		home.setLatitude(55.75);
		home.setFeatureName("Home");
		// The shadow geocoder returns the given list. The first address is chosen, and an empty
		// list gives null.
		shadowOf(geocoder).setFromLocation(List.of(home, new Address(Locale.ROOT)));
		assertEquals(home, MapImpl.getAddressByLocation(geocoder, 55.75, 37.61));
		shadowOf(geocoder).setFromLocation(List.of());
		assertNull(MapImpl.getAddressByLocation(geocoder, 55.75, 37.61));
	}
}
