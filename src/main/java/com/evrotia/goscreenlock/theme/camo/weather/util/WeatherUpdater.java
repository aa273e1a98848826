/*
 * Drives location and weather work for one Handler. start2 begins a location pass at attempt 1,
 * and LocationCallback moves it on through further requestLocation calls. loadWeather starts a new
 * thread per call that fetches weather for a city. All progress and results reach the handler
 * given here as messages, and a null handler drops them.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.content.Context;
import android.os.Handler;

import com.evrotia.goscreenlock.theme.camo.weather.location.LocationProvider;
import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

public final class WeatherUpdater {
	
	LocationProvider locationProvider;
	Context context;
	Handler handler;
	String cityId;
	
	public WeatherUpdater(Context context, Handler handler, String defCityId) {
		this.context = context;
		this.handler = handler;
		this.cityId = defCityId;
		locationProvider = new LocationProvider(context, defCityId);
	}

	public final void start2() {
		requestLocation(0, 1, 15);
	}

	final void requestLocation(int providerType, int requestTimes, int timeout) {
		LocationCallback callback = new LocationCallback(this, providerType, requestTimes);
		locationProvider.locate(providerType, requestTimes, timeout, callback);
	}

	public final void loadWeather(CityWeather cityInfo) {
		new Thread(new FetchTask(this, cityInfo)).start();
	}

	public final void stopLocation() {
		if (this.locationProvider != null) {
			this.locationProvider.stop();
		}
	}
}
