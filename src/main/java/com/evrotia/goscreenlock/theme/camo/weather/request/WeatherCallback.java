package com.evrotia.goscreenlock.theme.camo.weather.request;

import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherReport;

/**
 * What WeatherRequest.execute reports, on its own thread: onStart first, then onSuccess or
 * onError, and onFinish last.
 */
public interface WeatherCallback {
	void onStart();

	void onError();

	void onSuccess(WeatherReport result);

	void onFinish();
}
