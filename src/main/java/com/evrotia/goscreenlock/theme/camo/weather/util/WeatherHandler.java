/*
 * Runs the service's weather state machine on the handler's Looper. Message 512 starts a location
 * pass and records the request time, and 256 fetches the current city. Message 4 receives a
 * located city and decides whether a fetch is due. Message 13 stores a fresh result in the cache
 * and schedules the hourly timer. pendingCount, raised by WeatherReflushReceiver, tracks one
 * outstanding manual request: 13 and the default codes clear it at the end, while 4 leaves it
 * unchanged.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

import java.util.Timer;

final class WeatherHandler extends Handler {
	
	final WeatherService service;
	
	WeatherHandler(WeatherService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (512 == msg.what) {
			if (this.service.updater != null) {
				this.service.updater.start2();
				// 记录请求天气时间
				ContentValues values = new ContentValues();
				// Column 2 is the value WeatherDataStore.getUpdateTime reads for the receiver's
				// 15-minute gap.
				values.put(MyProvider.COLUMNS[2], "" + System.currentTimeMillis());
				this.service.getContentResolver().insert(MyProvider.CONTENT_URI, values);
			}
		} else if (256 == msg.what) {
			// 加载天气
			if (this.service.updater != null
					&& this.service.currentCity != null) {
				this.service.updater.loadWeather(this.service.currentCity);
			}
		} else {
			switch (msg.what) {
			case 4:
				if (this.service.pendingCount > 0) {
		             // This increment cancels the decrement at the end, so a pending manual
		             // request stays pending through the location result. For example, 1 becomes
		             // 2, then 1 again.
		             this.service.pendingCount++;
				}
				
				this.service.currentCity = (CityWeather) msg.obj;
		        // A fetch is due when there is no cache, the cache is older than 60 minutes
		        // (3,600,000 ms), the city id differs ignoring case, or a forced refresh is set.
		        // For example, a cache built 61 minutes ago gives 3,660,000 > 3,600,000, so it
		        // fetches.
		        if (this.service.currentCity != null) {
		            // 无天气信息时，以及天气信息构造时间和当前系统时间差大于60分钟时重新请求天气	
		            if (this.service.cachedWeather == null
		                    || System.currentTimeMillis()
		                            - this.service.cachedWeather.getBuildTime() > 60 * 60 * 1000L
		                    || !this.service.currentCity.getCityId().equalsIgnoreCase(
		                            this.service.cachedWeather.getCityId()) || service.forceRefresh) {
		            	service.forceRefresh = false;
		            	
		                // An empty cache is seeded with the city's id and name before the fetch; a
		                // cached city keeps its own until the fetch succeeds.
		                if (this.service.cachedWeather == null) {
		                	this.service.cachedWeather = new WeatherDataBean();
		                	this.service.cachedWeather.setCityId(this.service.currentCity.getCityId());
		                	this.service.cachedWeather.setCityName(this.service.currentCity.getCityName());
		                }
		                this.service.updater.loadWeather(this.service.currentCity);
		                // Breaking here skips the needRefresh check below, so that check runs only
		                // when the cache was kept.
		                break;
		            }
				}
		        
		        // needRefresh is cleared only in location mode, and only while the cache is at
		        // most an hour old.
		        if (this.service.needRefresh && this.service.cachedWeather != null
						&& this.service.useLocation) {
					if (System.currentTimeMillis()
							- this.service.cachedWeather.getBuildTime() <= 60 * 60 * 1000L) { 
						this.service.needRefresh = false;
					}
				}
				break;
			case 13:
				
				service.forceRefresh = false;
				// 重设重试标志
				ContentValues values = new ContentValues();
				// Column 8 is the retry flag that WeatherDataStore.getStoredFlag reads.
				values.put(MyProvider.COLUMNS[8], "0");
				service.getContentResolver().insert(MyProvider.CONTENT_URI, values);
				
				WeatherDataBean weather = (WeatherDataBean) msg.obj;
				
				if (this.service.cachedWeather == null) {
					this.service.cachedWeather = new WeatherDataBean();
					this.service.cachedWeather.setCityId(weather.getCityId());
					this.service.cachedWeather.setCityName(weather.getCityName());
				}
				// Each field is copied into the existing cache object instead of replacing it, so
				// anything holding that reference sees the new values.
				this.service.cachedWeather.setCityId(weather.getCityId());
				this.service.cachedWeather.setCityName(weather.getCityName());
				this.service.cachedWeather.setWeatherType(weather.getWeatherType());
				this.service.cachedWeather.setCurrentTemp(weather.getCurrentTemp());
				this.service.cachedWeather.setHighTemp(weather.getHighTemp());
				this.service.cachedWeather.setLowTemp(weather.getLowTemp());
				this.service.cachedWeather.setBuildTime(weather.getBuildTime());
				this.service.cachedWeather.setIndex(weather.getIndex());
				this.service.cachedWeather.setForecasts(weather.getForecasts());

				this.service.cache.save(this.service.cachedWeather);
				WeatherService.notifyResult(this.service, true, msg.what + "", this.service.cachedWeather);
				// The earlier timer and task are cancelled before new ones are made. A delay and
				// period of one hour each put the next RefreshTimerTask tick 3,600,000 ms after
				// this success.
				if (!this.service.timerStarted) {
		            try {
		            	this.service.refreshTimer.cancel();
		            	this.service.refreshTask.cancel();
		            	this.service.refreshTimer = null;
		            	this.service.refreshTask = null;
		            	this.service.refreshTimer = new Timer();
		        		this.service.refreshTask = new RefreshTimerTask(this);
		        		this.service.refreshTimer.schedule(this.service.refreshTask, 
		    					60 * 60 * 1000L, 
		    					60 * 60 * 1000L); 
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
				break;
			default:
				// Every other code, including progress codes such as 3, 10 and 12, reports failure
				// when a request is pending.
				if (this.service.pendingCount > 0) {
					WeatherService.notifyResult(this.service, false, msg.what + "", null);
				}
			}
			// Runs after every case. Messages 13 and the default codes end a pending request here,
			// so 1 becomes 0.
			if (this.service.pendingCount > 0) {
				this.service.pendingCount--;
			}
		}
	}
}
