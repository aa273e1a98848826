/*
 * Timer task that posts 512 (locate, then fetch) when the service uses location, and 256 (fetch
 * the stored city) otherwise. A null handler drops the tick.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	final WeatherHandler handler;

	RefreshTimerTask(WeatherHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (this.handler.service.handler != null) {
			if (!this.handler.service.useLocation) {
				this.handler.service.handler.sendEmptyMessage(256);
			} else {
				this.handler.service.handler.sendEmptyMessage(512);
			}
		}
	}
}
