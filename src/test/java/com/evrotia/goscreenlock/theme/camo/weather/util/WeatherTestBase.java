package com.evrotia.goscreenlock.theme.camo.weather.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.camo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.WeatherServer;

/**
 * The host's part for the tests: the weather server stand-in on the configured address, the
 * service as Android starts it, and its result broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {
	static final String BEIJING = "101010100";
	final Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	ServiceController<WeatherService> controller;

	@Before
	public void startServer() throws Exception {
		int port = Uri.parse(app.getString(R.string.weather_server)).getPort();
		server = WeatherServer.start(port, Paths.get("stubs/cities.txt"));
	}

	@After
	public void stopAll() {
		if (controller != null) {
			controller.destroy();
		}
		server.stop(0);
	}

	WeatherService startService() {
		controller = Robolectric.buildService(WeatherService.class).create();
		return controller.get();
	}

	void store(int column, String value) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.COLUMNS[column], value);
		app.getContentResolver().insert(MyProvider.CONTENT_URI, values);
	}

	List<Intent> results() {
		List<Intent> results = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (WeatherService.ACTION_RESULT.equals(intent.getAction())) {
				results.add(intent);
			}
		}
		return results;
	}

	// Runs the main looper until the condition holds; fails after ten seconds.
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Lets late messages of a finished fetch arrive, for checks that nothing more happens.
	void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
