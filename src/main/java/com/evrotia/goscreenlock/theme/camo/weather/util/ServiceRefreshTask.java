/*
 * Timer callback that reaches the service directly. It posts 512 when useLocation is set, so
 * location runs before the fetch, and 256 otherwise to reload the current city. A null handler
 * drops the tick.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import java.util.TimerTask;

/**
 * 天气刷新定时任务
 */
final class ServiceRefreshTask extends TimerTask {
	final WeatherService service;

	ServiceRefreshTask(WeatherService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (this.service.handler != null) {
			if (!this.service.useLocation) {
				this.service.handler.sendEmptyMessage(256);
			} else {
				this.service.handler.sendEmptyMessage(512);
			}
		}
	}
}
