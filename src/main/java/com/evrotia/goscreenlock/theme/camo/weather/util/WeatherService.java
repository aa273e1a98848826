/*
 * Background service that keeps one city's weather current and announces each outcome as an
 * ACTION_RESULT broadcast. onCreate reads the stored mode, city and cache, builds the handler and
 * updater that do the work, listens for ACTION_REFLUSH and starts the hourly timer. The
 * package-private fields are the state those helpers share with it.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 天气服务. Android starts it; results leave through notifyResult as broadcasts for the theme's
 * screen. The first refresh runs at once, then hourly.
 */
public final class WeatherService extends Service {
	public static final String ACTION_RESULT = "com.evrotia.goscreenlock.theme.camo.weatherresult";
	public static final String ACTION_REFLUSH = "com.evrotia.goscreenlock.theme.camo.weatherreflush";

	WeatherHandler handler;
	WeatherUpdater updater;
	WeatherCache cache;
	WeatherDataBean cachedWeather;
	CityWeather currentCity;
	boolean useLocation;
	boolean forceRefresh;
	boolean needRefresh;
	boolean timerStarted;
	int pendingCount; // 正在进行的请求数
	Timer refreshTimer;
	TimerTask refreshTask;
	private WeatherReflushReceiver reflushReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Only a stored state of 1 turns location on; any other value uses the stored city.
		this.useLocation = WeatherDataStore.getStoredState(this) == 1;
		this.currentCity = WeatherDataStore.loadCityWeather(this);
		this.cache = new WeatherCache(this);
		// Loaded before the handler and updater are built, so both find it in place.
		this.cachedWeather = this.cache.load();
		this.handler = new WeatherHandler(this);
		this.updater = new WeatherUpdater(this, this.handler,
				this.currentCity != null ? this.currentCity.getCityId() : null);
		this.reflushReceiver = new WeatherReflushReceiver(this);
		registerReceiver(this.reflushReceiver, new IntentFilter(ACTION_REFLUSH),
				Context.RECEIVER_EXPORTED);
		this.refreshTimer = new Timer();
		this.refreshTask = new ServiceRefreshTask(this);
		// java.util.Timer runs the task on its own thread, first after a delay of 0 and then every
		// 3,600,000 ms.
		this.refreshTimer.schedule(this.refreshTask, 0L, 60 * 60 * 1000L);
	}

	@Override
	public void onDestroy() {
		// Cancelled first, so that no timer run starts work after the receiver and location are
		// gone.
		this.refreshTimer.cancel();
		unregisterReceiver(this.reflushReceiver);
		this.updater.stopLocation();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 发送天气结果广播. weather is null on failure.
	 */
	static void notifyResult(Context context, boolean success, String code, WeatherDataBean weather) {
		Intent intent = new Intent(ACTION_RESULT);
		intent.putExtra("success", success);
		intent.putExtra("code", code);
		intent.putExtra("weather", weather);
		context.sendBroadcast(intent);
	}
}
