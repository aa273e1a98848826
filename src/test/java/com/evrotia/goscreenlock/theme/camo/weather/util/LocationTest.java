/*
 * Robolectric tests of the location path of WeatherService. They check that a fix turns into a
 * city, weather and a result broadcast, that failed locates move along a retry chain of providers,
 * and that stopLocation ends locating. Each test starts with fine location granted and the network
 * provider on, and moves time forward by idling the main looper.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

public class LocationTest extends WeatherTestBase {
	/**
	 * Shadow of the system LocationManager, used both to see which providers have listeners and to
	 * hand them fixes.
	 */
	private ShadowLocationManager device;

	@Before
	public void grantLocation() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private boolean asked(String provider) {
		// A provider counts as asked while at least one update listener is registered for it.
		return !device.getLocationUpdateListeners(provider).isEmpty();
	}

	private void fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		device.simulateLocation(location);
	}

	private static void idleFor(int seconds) {
		// Moves the main looper's clock forward, which fires any timeout posted within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void locatedCityIsLookedUpFetchedAndBroadcast() throws Exception {
		WeatherService service = startService();
		waitFor(() -> asked(LocationManager.NETWORK_PROVIDER));
		// The stored request time moves past its default of 1 once a locate starts.
		assertTrue(WeatherDataStore.getUpdateTime(service) > 1L);
		// No city within reach: the same provider is asked again.
		Object first = device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0);
		// The server has no city at 0, 0. The check below needs a different listener object, which
		// shows a new request rather than the old one still waiting.
		fix(LocationManager.NETWORK_PROVIDER, 0, 0);
		waitFor(() -> asked(LocationManager.NETWORK_PROVIDER)
				&& device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0) != first);
		// A second fix, near a known city, goes through the look-up, the weather fetch and the
		// broadcast.
		fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.5);
		waitFor(() -> results().size() > 0);
		Intent result = results().get(0);
		assertTrue(result.getBooleanExtra("success", false));
		assertEquals("101020100", ((WeatherDataBean) result.getSerializableExtra("weather")).getCityId());
		assertEquals("Shanghai", service.cachedWeather.getCityName());
	}

	@Test
	public void failedLocatesFollowTheRetryChain() throws Exception {
		WeatherService service = startService();
		waitFor(() -> asked(LocationManager.NETWORK_PROVIDER));
		// After 15 seconds the network attempt has timed out and gps is being asked.
		idleFor(15);
		assertFalse(asked(LocationManager.NETWORK_PROVIDER));
		assertTrue(asked(LocationManager.GPS_PROVIDER));
		idleFor(15);
		// The third attempt asks gps again and waits 50 seconds.
		assertTrue(asked(LocationManager.GPS_PROVIDER));
		// The third attempt began at 30 seconds with a 50 second limit, so at 75 seconds gps is
		// still asked.
		idleFor(45);
		assertTrue(asked(LocationManager.GPS_PROVIDER));
		// A pending request makes the final failure broadcast. At 85 seconds the 80 second
		// deadline has passed, no provider is asked, and the code is 5.
		service.pendingCount = 1;
		idleFor(10);
		assertFalse(asked(LocationManager.GPS_PROVIDER));
		assertFalse(asked(LocationManager.NETWORK_PROVIDER));
		assertEquals("5", results().get(0).getStringExtra("code"));

		// A provider that is off enters the chain at once.
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		service.updater.start2();
		assertTrue(asked(LocationManager.GPS_PROVIDER));

		// Without permission nothing is asked, and no retry follows.
		service.updater.stopLocation();
		// Runs whatever is still queued on the main looper before the permission is taken away.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		service.pendingCount = 1;
		service.updater.start2();
		idleFor(60);
		assertFalse(asked(LocationManager.NETWORK_PROVIDER) || asked(LocationManager.GPS_PROVIDER));
		// This is the test's second broadcast: a failure with code 2.
		assertEquals("2", results().get(1).getStringExtra("code"));
		assertFalse(results().get(1).getBooleanExtra("success", true));
	}

	@Test
	public void stopLocationEndsARunningLocate() throws Exception {
		WeatherService service = startService();
		waitFor(() -> asked(LocationManager.NETWORK_PROVIDER));
		service.updater.stopLocation();
		// The listener goes at once, and 60 seconds later no retry has asked any provider.
		assertFalse(asked(LocationManager.NETWORK_PROVIDER));
		idleFor(60);
		assertFalse(asked(LocationManager.NETWORK_PROVIDER) || asked(LocationManager.GPS_PROVIDER));
		// A fix now reaches no listener, so no result broadcast appears.
		fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.5);
		settle();
		assertTrue(results().isEmpty());
	}
}
