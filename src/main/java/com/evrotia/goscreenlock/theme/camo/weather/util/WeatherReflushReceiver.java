/*
 * Turns a refresh broadcast into at most one queued request on the service handler. pendingCount
 * acts as the busy flag, so repeat broadcasts during a request are dropped. Intents without
 * extras, or with another action, are ignored.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 手动刷新天气接收广播
 */
final class WeatherReflushReceiver extends BroadcastReceiver {
	
	final WeatherService service;

	WeatherReflushReceiver(WeatherService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			String action = intent.getAction();
			if (WeatherService.ACTION_REFLUSH.equals(action)) {
	            // 判断是否是主动刷新天气
	            service.forceRefresh = intent.getExtras().getBoolean("weather_isforce_reflush", false);
	            if (service.useLocation) {
					// In location mode a request is due 15 minutes (900,000 ms) after the stored
					// update time, or at once when forced. For example, an update 10 minutes ago
					// gives 600,000 ms, too soon unless forced.
					long updateTime = WeatherDataStore.getUpdateTime(service);					
					// 间隔时间为15分钟，或者为手动更新, 且没有正在请求
					if ((System.currentTimeMillis() - updateTime > 15 * 60 * 1000L || service.forceRefresh)
							&& service.handler != null) {
						if (service.pendingCount <= 0) {
							service.pendingCount++;
                            if (service.handler != null) {
                                // 刷新天气
                            	service.handler.sendEmptyMessage(512);
                            }
						}
					}
				}  else {
                    // 防止天气手动更新时的重复请求
	            	if (service.forceRefresh && service.handler != null) {
                        // 没有正在请求的话
                        if (service.pendingCount <= 0) {
                        	// The count is raised before posting, so a second broadcast arriving
                        	// before the handler finishes is ignored.
                        	service.pendingCount++;
                            if (service.handler != null) {
                                // 刷新天气
                                service.handler.sendEmptyMessage(256);
                            } 
                        } 
                    }
                }
			}
		}
	}
}
