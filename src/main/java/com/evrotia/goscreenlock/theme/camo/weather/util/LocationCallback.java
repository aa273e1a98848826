/*
 * Relays the outcome of one location attempt to the handler given to WeatherUpdater, as message
 * codes: 2 for error code 3, 3 while locating, 4 with the resolved CityWeather, and 5 when the
 * attempts run out. A failure turns into the next attempt. Each retry goes through
 * WeatherUpdater.requestLocation, which builds a fresh callback with the next attempt number, so
 * no callback holds state across attempts.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.location.Location;
import android.os.Message;

import com.evrotia.goscreenlock.theme.camo.weather.location.LocationListener;
import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

/**
 * Forwards location progress to the updater's handler and drives retries. requestTimes is the
 * attempt number: attempts 1 and 2 re-request, and attempt 3 gives up.
 */
final class LocationCallback implements LocationListener {
	
	final WeatherUpdater updater;
	private final int providerType, requestTimes;

	LocationCallback(WeatherUpdater updater, int providerType, int requestTimes) {
		this.updater = updater;
		this.providerType = providerType;
		this.requestTimes = requestTimes;
	}

	@Override
	public final void onError(int errorCode) {
		// Error code 3 only reports to the handler and starts no retry. Every other code is
		// handled as status 2 and goes through the retry steps below.
		if (errorCode == 3) {
			if (this.updater.handler != null) {
				this.updater.handler.sendEmptyMessage(2);
			}

		} else {
			onStatusChanged(2);
		}
	}

	@Override
	public final void onLocating() {
		if (this.updater.handler != null) {
			this.updater.handler.sendEmptyMessage(3);
		}

	}

	@Override
	public final void onWeatherResult(CityWeather cityInfo) {
		Message message = Message.obtain();
		message.obj = cityInfo;
		message.what = 4;
		if (this.updater.handler != null) {
			this.updater.handler.sendMessage(message);
		}

	}

	@Override
	public final void onStatusChanged(int status) {
		// Attempt 1 moves to attempt 2 with timeout 15, and attempt 2 moves to attempt 3 with
		// timeout 50. Attempt 3 posts 5 and falls into the empty default, which ends the chain.
		switch (this.requestTimes) {
			case 1:
				if (status == 6 || status == 7) {
					this.updater.requestLocation(this.providerType, 2, 15);
				} else {
					this.updater.requestLocation(this.requestTimes, 2, 15);
				}

				return;
			case 2:
				if (status == 2 || status == 1) {
					this.updater.requestLocation(this.providerType, 3, 50);
				} else {
					this.updater.requestLocation(this.requestTimes, 3, 50);
				}

				return;
			case 3:
				if (this.updater.handler != null) {
					this.updater.handler.sendEmptyMessage(5);
				}
			default:
		}
	}

	@Override
	public final void onLocationReceived(Location location) {
		// Raw fixes are not posted to the handler; they go straight to the shared
		// LocationProvider.
		this.updater.locationProvider.handleLocation(location);
	}
}
