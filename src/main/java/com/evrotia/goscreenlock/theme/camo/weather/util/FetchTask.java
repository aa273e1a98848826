/*
 * Carries one city from loadWeather onto a fresh thread, where it wraps the city's name and id in
 * a new WeatherReport and hands that report to a new WeatherFetchCallback, which runs the request.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;
import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherReport;

/**
 * Runs on the worker thread started by loadWeather. cityInfo must be non-null.
 */
final class FetchTask implements Runnable {
	final WeatherUpdater updater;
	private final CityWeather cityInfo;

	FetchTask(WeatherUpdater updater, CityWeather cityInfo) {
		this.updater = updater;
		this.cityInfo = cityInfo;
	}

	@Override
	public final void run() {
		WeatherReport report = new WeatherReport(this.cityInfo.getCityName(),
				this.cityInfo.getCityId());
		new WeatherFetchCallback(this.updater, report).fetch();
	}
}
