package com.evrotia.goscreenlock.theme.camo.weather.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/**
 * The start. Robolectric stands for Android and this does the host's part: grants the location
 * permission, starts WeatherService, hands a fix at -Dlat/-Dlng (when given) to whichever provider
 * is asked, runs the main looper for 20 seconds printing every result broadcast, then stops the
 * service. A plain `mvn test` skips it; run it with -Dtest=WeatherLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLauncher {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				WeatherDataBean weather = (WeatherDataBean) intent.getSerializableExtra("weather");
				System.out.println("result: success=" + intent.getBooleanExtra("success", false)
						+ " code=" + intent.getStringExtra("code") + (weather == null ? "" : " " + weather));
				for (Object day : weather == null ? new Object[0] : weather.getForecasts().toArray()) {
					System.out.println("  forecast: " + day);
				}
			}
		}, new IntentFilter(WeatherService.ACTION_RESULT), Context.RECEIVER_EXPORTED);
		ServiceController<WeatherService> controller = Robolectric.buildService(WeatherService.class).create();
		String lat = System.getProperty("lat"), lng = System.getProperty("lng");
		for (int tenths = 0; tenths < 200; tenths++) {
			for (String provider : lat == null || lng == null ? new String[0] : new String[] {
					LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
				if (!device.getLocationUpdateListeners(provider).isEmpty()) {
					Location fix = new Location(provider);
					fix.setLatitude(Double.parseDouble(lat));
					fix.setLongitude(Double.parseDouble(lng));
					device.simulateLocation(fix);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		controller.destroy();
	}
}
