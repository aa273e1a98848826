/*
 * Gets one location fix from a chosen Android provider and turns a fix into a city through the
 * weather server. locate first calls stop, then checks permission and that the provider exists and
 * is on. It then registers an update listener and a timeout on the main looper, and whichever
 * fires first ends both through endRequest. handleLocation is a separate step the caller takes
 * with a fix, and it answers on a new thread.
 */
package com.evrotia.goscreenlock.theme.camo.weather.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.camo.R;
import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;
import com.evrotia.goscreenlock.theme.camo.weather.request.WeatherRequest;

import org.json.JSONObject;

import java.io.FileNotFoundException;

/**
 * 定位. Asks Android for one fix from the provider of a type (0 network, 1 gps, 2 passive) and looks
 * the fix's city up on the weather server. One request at a time: a new locate, or stop, ends the
 * previous one and its timeout.
 */
public class LocationProvider {
	/**
	 * Indexed by providerType, so only 0, 1 and 2 are valid; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER,
			LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final LocationManager manager;
	/**
	 * Nothing but the timeout is posted here, so endRequest can clear every callback of this
	 * handler.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
	private android.location.LocationListener request;
	private LocationListener listener;

	public LocationProvider(Context context, String defCityId) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void locate(int providerType, int requestTimes, int timeout, final LocationListener listener) {
		stop();
		// Set before the checks, so after an error this listener is still the one handleLocation
		// answers.
		this.listener = listener;
		// Either permission is enough; error 3 is reported only when both are missing.
		if (this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& this.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			listener.onError(3);
			return;
		}
		String name = PROVIDERS[providerType];
		if (!this.manager.getAllProviders().contains(name) || !this.manager.isProviderEnabled(name)) {
			listener.onError(1);
			return;
		}
		this.request = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The first fix removes the listener and cancels the timeout, so each locate
				// reports at most one fix.
				endRequest();
				listener.onLocationReceived(location);
			}
		};
		this.manager.requestLocationUpdates(name, 0L, 0f, this.request, Looper.getMainLooper());
		// 定位超时
		this.timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// timeout is in seconds, so 15 becomes 15000 ms; when no fix has come by then, the
				// request is dropped and status 1 is reported.
				endRequest();
				listener.onStatusChanged(1);
			}
		}, timeout * 1000L);
		listener.onLocating();
	}

	/**
	 * Looks up the city nearest to the fix on a thread of its own, for the listener of the last
	 * locate.
	 */
	public void handleLocation(Location location) {
		// Read once, so a later locate or stop does not change who gets this answer; with no
		// listener, nothing is looked up.
		final LocationListener target = this.listener;
		if (target == null) {
			return;
		}
		final String address = this.context.getString(R.string.weather_server) + "/city?lat="
				+ location.getLatitude() + "&lng=" + location.getLongitude();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The blocking request runs off the main thread, and each listener call below
					// is made on this new thread.
					JSONObject answer = WeatherRequest.get(address);
					CityWeather city = new CityWeather();
					// A missing key makes getString throw JSONException, which ends as status 6.
					city.setCityId(answer.getString("id"));
					city.setCityName(answer.getString("name"));
					city.setProvince(answer.getString("province"));
					city.setCountry(answer.getString("country"));
					city.setLocationLabel(answer.getString("label"));
					target.onWeatherResult(city);
				} catch (FileNotFoundException e) {
					// 该位置没有城市
					target.onStatusChanged(7);
				} catch (Exception e) {
					e.printStackTrace();
					target.onStatusChanged(6);
				}
			}
		}).start();
	}

	public void stop() {
		// The request is ended before the listener is dropped, so no fix or timeout reaches it
		// afterwards.
		endRequest();
		this.listener = null;
	}

	private void endRequest() {
		// With no request registered this does nothing, as when stop runs at the start of locate.
		if (this.request != null) {
			this.manager.removeUpdates(this.request);
			this.request = null;
		}
		this.timeoutHandler.removeCallbacksAndMessages(null);
	}
}
