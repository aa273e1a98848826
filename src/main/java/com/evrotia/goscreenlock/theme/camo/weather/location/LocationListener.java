package com.evrotia.goscreenlock.theme.camo.weather.location;

import android.location.Location;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

/**
 * What LocationProvider reports. onError: 3 no location permission, 1 the provider is off or
 * absent. onStatusChanged: 1 no fix in time, 6 the city look-up failed, 7 no city there.
 */
public interface LocationListener {
	void onError(int errorCode);

	void onLocating();

	void onWeatherResult(CityWeather cityInfo);

	void onStatusChanged(int status);

	void onLocationReceived(Location location);
}
