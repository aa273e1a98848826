/*
 * Robolectric tests of WeatherService with location off. They cover the fetch of a stored city at
 * start, the refresh receiver's rules, the hourly task, failed fetches, the stored settings with
 * their defaults, the cache across a restart, and WeatherDataBean.readFromBytes. Settings go in
 * through store, using MyProvider's column numbers. The server these tests reach gives fixed
 * values for known ids and a failed fetch for 999. Many checks only look at whether handler
 * message 256 or 512 is queued, and then remove it so that it never runs.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Message;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class WeatherServiceTest extends WeatherTestBase {

	/**
	 * State 0 keeps location off in onCreate; columns 3 and 4 hold the city id and name before the
	 * service starts.
	 */
	private WeatherService startWithStoredCity(String id) throws Exception {
		store(1, "0");
		store(3, id);
		store(4, "Beijing");
		return startService();
	}

	@Test
	public void storedCityIsFetchedAtStartAndBroadcastWithTheServersValues() throws Exception {
		WeatherService service = startWithStoredCity(BEIJING);
		waitFor(() -> results().size() > 0);
		Intent result = results().get(0);
		assertTrue(result.getBooleanExtra("success", false));
		// The fetch at start succeeds and broadcasts with code 13.
		assertEquals("13", result.getStringExtra("code"));
		WeatherDataBean bean = (WeatherDataBean) result.getSerializableExtra("weather");
		assertEquals(BEIJING, bean.getCityId());
		assertEquals("Beijing", bean.getCityName());
		assertEquals(1, bean.getWeatherType());
		assertEquals(3f, bean.getCurrentTemp(), 0f);
		assertEquals(8f, bean.getHighTemp(), 0f);
		assertEquals(-4f, bean.getLowTemp(), 0f);
		assertEquals(120, bean.getIndex());
		ArrayList forecasts = bean.getForecasts();
		assertEquals(3, forecasts.size());
		// Forecast entries are WeatherDataBeans too; the second holds the server's second day.
		WeatherDataBean day = (WeatherDataBean) forecasts.get(1);
		assertEquals(7, day.getWeatherType());
		assertEquals(6f, day.getHighTemp(), 0f);
		assertEquals(-1f, day.getLowTemp(), 0f);
		assertEquals(60, day.getIndex());
		// Build times step one day at a time. The first forecast is 86,400,000 ms after the bean's
		// own time and each later one the same after the one before, with 1000 ms allowed.
		long before = bean.getBuildTime();
		for (Object each : forecasts) {
			long buildTime = ((WeatherDataBean) each).getBuildTime();
			assertEquals(before + 24 * 60 * 60 * 1000L, buildTime, 1000);
			before = buildTime;
		}
		// After a success column 8 reads 0, the saved cache holds the city, and the timer task has
		// been replaced by a RefreshTimerTask.
		assertEquals(0, WeatherDataStore.getStoredFlag(service));
		assertEquals(BEIJING, new WeatherCache(service).load().getCityId());
		assertTrue(service.refreshTask instanceof RefreshTimerTask);
	}

	@Test
	public void manualRefreshFollowsTheReceiversRules() throws Exception {
		WeatherService service = startWithStoredCity(BEIJING);
		waitFor(() -> results().size() == 1);
		settle();
		// Exactly one receiver listens for ACTION_REFLUSH, the one registered in onCreate.
		List<BroadcastReceiver> receivers = shadowOf(app)
				.getReceiversForIntent(new Intent(WeatherService.ACTION_REFLUSH));
		assertEquals(1, receivers.size());
		BroadcastReceiver receiver = receivers.get(0);
		Intent forced = new Intent(WeatherService.ACTION_REFLUSH).putExtra("weather_isforce_reflush", true);

		// Neither a missing extra nor an explicit false queues message 256.
		receiver.onReceive(service, new Intent(WeatherService.ACTION_REFLUSH));
		receiver.onReceive(service, new Intent(forced).putExtra("weather_isforce_reflush", false));
		assertFalse(service.handler.hasMessages(256));
		// Two forced broadcasts queue it, but pendingCount still counts one request, so the repeat
		// adds no second one.
		receiver.onReceive(service, forced);
		receiver.onReceive(service, forced);
		assertTrue(service.handler.hasMessages(256));
		assertEquals(1, service.pendingCount);
		waitFor(() -> results().size() > 2);
		// The forced fetch broadcasts code 10 as it starts, then its success.
		assertEquals("10", results().get(1).getStringExtra("code"));
		assertTrue(results().get(2).getBooleanExtra("success", false));

		// With location: a request under 15 minutes old is refreshed only when forced.
		service.useLocation = true;
		// Column 2 set to now makes the last request younger than 15 minutes.
		store(2, "" + System.currentTimeMillis());
		receiver.onReceive(service, new Intent(forced).putExtra("weather_isforce_reflush", false));
		assertFalse(service.handler.hasMessages(512));
		receiver.onReceive(service, forced);
		assertTrue(service.handler.hasMessages(512));
		// Removed so that the queued message does not run after the test.
		service.handler.removeMessages(512);
	}

	@Test
	public void hourlyTaskRefetchesOrRelocates() throws Exception {
		WeatherService service = startWithStoredCity(BEIJING);
		waitFor(() -> results().size() == 1);
		// run is called directly instead of waiting an hour.
		service.refreshTask.run();
		assertTrue(service.handler.hasMessages(256));
		service.handler.removeMessages(256);
		service.useLocation = true;
		service.refreshTask.run();
		assertTrue(service.handler.hasMessages(512));
		assertFalse(service.handler.hasMessages(256));
		service.handler.removeMessages(512);
	}

	@Test
	public void failedFetchIsBroadcastOnlyWhilePendingAndChangesNothing() throws Exception {
		// Any fetch for 999 fails, which lets the failure path be checked.
		WeatherService service = startWithStoredCity("999");
		// The refresh at start is dropped, so that only the forced one runs.
		for (int i = 0; i < 500 && !service.handler.hasMessages(256); i++) {
			Thread.sleep(10);
		}
		// Waits up to 500 rounds of 10 ms, 5 seconds in all, for the start refresh to be queued,
		// then drops it.
		service.handler.removeMessages(256);
		// Sent as a real broadcast, so it passes through the registered receiver and its rules.
		service.sendBroadcast(new Intent(WeatherService.ACTION_REFLUSH).putExtra("weather_isforce_reflush", true));
		waitFor(() -> results().size() > 0);
		settle();
		assertEquals(1, results().size());
		assertFalse(results().get(0).getBooleanExtra("success", true));
		assertEquals("10", results().get(0).getStringExtra("code"));
		// The failure leaves the cached weather and the saved cache null and column 8 at 1.
		assertNull(service.cachedWeather);
		assertNull(new WeatherCache(service).load());
		assertEquals(1, WeatherDataStore.getStoredFlag(service));
	}

	@Test
	public void storedSettingsAreReadWithTheirDefaults() {
		// Before anything is stored, the defaults are state 1, request time 1, no city and flag 1.
		assertEquals(1, WeatherDataStore.getStoredState(app));
		assertEquals(1L, WeatherDataStore.getUpdateTime(app));
		assertNull(WeatherDataStore.loadCityWeather(app));
		assertEquals(1, WeatherDataStore.getStoredFlag(app));
		store(1, "0");
		store(2, "1234");
		store(3, BEIJING);
		store(4, "Beijing");
		store(8, "0");
		assertEquals(0, WeatherDataStore.getStoredState(app));
		assertEquals(1234L, WeatherDataStore.getUpdateTime(app));
		assertEquals("Beijing", WeatherDataStore.loadCityWeather(app).getCityName());
		assertEquals(0, WeatherDataStore.getStoredFlag(app));
		// An id of nothing but spaces counts as no city.
		store(3, "  ");
		assertNull(WeatherDataStore.loadCityWeather(app));
	}

	@Test
	public void cacheSurvivesARestartAndAFreshCacheSkipsTheRefetch() throws Exception {
		startWithStoredCity(BEIJING);
		waitFor(() -> results().size() == 1);
		// A new controller gives a new service instance, which has to read the cache that the
		// first one wrote.
		controller.destroy();
		controller = Robolectric.buildService(WeatherService.class).create();
		WeatherService service = controller.get();
		assertEquals(BEIJING, service.cachedWeather.getCityId());
		assertEquals(8f, service.cachedWeather.getHighTemp(), 0f);
		assertEquals(3, service.cachedWeather.getForecasts().size());
		// The restarted service adds exactly one result from its start.
		waitFor(() -> results().size() == 2);
		settle();

		// A pending request shows a started fetch as a "10" broadcast.
		service.pendingCount = 1;
		// Message 4 for the city that is already cached gives no new broadcast, even with a
		// request pending.
		service.handler.sendMessage(Message.obtain(service.handler, 4, city(BEIJING)));
		settle();
		assertEquals(2, results().size());
		// A different city is fetched, and the pending request shows its start as code 10.
		service.handler.sendMessage(Message.obtain(service.handler, 4, city("101020100")));
		waitFor(() -> results().size() > 2);
		assertEquals("10", results().get(2).getStringExtra("code"));

		// A failed fetch for another city leaves the cache on its own city, so the next location
		// result there fetches again.
		waitFor(() -> results().size() == 4);
		// Called directly with no request pending, so this failed fetch for 999 broadcasts
		// nothing.
		service.handler.handleMessage(Message.obtain(service.handler, 4, city("999")));
		settle();
		service.pendingCount = 1;
		// The cache still holds the earlier city, so 999 is fetched again and, being pending,
		// broadcasts code 10 as the fifth result.
		service.handler.sendMessage(Message.obtain(service.handler, 4, city("999")));
		waitFor(() -> results().size() > 4);
		assertEquals("10", results().get(4).getStringExtra("code"));
	}

	@Test
	public void readFromBytesReplacesForecastsOnlyWithAReadableList() throws Exception {
		WeatherDataBean bean = new WeatherDataBean();
		ArrayList<String> old = new ArrayList<String>();
		bean.setForecasts(old);
		// Both null and three unreadable bytes leave the very same list instance, checked by
		// identity.
		bean.readFromBytes(null);
		bean.readFromBytes(new byte[] { 1, 2, 3 });
		assertTrue(old == bean.getForecasts());
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(new ArrayList<String>(List.of("day")));
		// A serialized ArrayList is readable, so it replaces the list.
		bean.readFromBytes(bytes.toByteArray());
		assertEquals(List.of("day"), bean.getForecasts());
	}

	static CityWeather city(String id) {
		// Only the id is set; every other field of the city stays null.
		CityWeather city = new CityWeather();
		city.setCityId(id);
		return city;
	}
}
