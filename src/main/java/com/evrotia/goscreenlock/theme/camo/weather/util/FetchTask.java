package com.evrotia.goscreenlock.theme.camo.weather.util;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;
import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherReport;

/**
 * Runs on the worker thread started by loadWeather. request must be non-null.
 */
final class FetchTask implements Runnable {
	final WeatherUpdater updater;
	private final CityWeather request;

	FetchTask(WeatherUpdater updater, CityWeather request) {
		this.updater = updater;
		this.request = request;
	}

	@Override
	public final void run() {
		// The report starts with only the name and id; the fetch fills in the rest.
		WeatherReport report = new WeatherReport(this.request.getCityName(),
				this.request.getCityId());
		new WeatherFetchCallback(this.updater, report).fetch();
	}
}
