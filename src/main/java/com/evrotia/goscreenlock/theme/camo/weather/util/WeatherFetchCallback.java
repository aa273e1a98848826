/*
 * Runs one weather request for a WeatherReport and turns its lifecycle into messages on the
 * updater's handler: 10 on start, 11 on error, 13 with the result and 12 on finish. On success the
 * report becomes a WeatherDataBean for today whose forecasts list holds one bean per forecast day.
 * WeatherHandler then copies that bean into the service cache.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.os.Message;

import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherForecastDay;
import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherReport;
import com.evrotia.goscreenlock.theme.camo.weather.request.WeatherCallback;
import com.evrotia.goscreenlock.theme.camo.weather.request.WeatherRequest;

import java.util.ArrayList;

final class WeatherFetchCallback implements WeatherCallback {
	private final boolean isForce;
	final WeatherUpdater updater;
	private WeatherReport mWeatherReport;

	public WeatherFetchCallback(WeatherUpdater updater, WeatherReport report) {
		this.updater = updater;
		this.isForce = false;
		this.mWeatherReport = report;
	}

	public final void fetch() {
		WeatherRequest request = new WeatherRequest(this.updater.context, this.mWeatherReport, this);
		request.prepare();
		request.setCityId(this.mWeatherReport.cityId);
		request.execute();
	}
	
	@Override
	public void onStart() {
		if (this.updater.handler != null) {
			this.updater.handler.sendEmptyMessage(10);
		}

	}

	@Override
	public void onError() {
		if (this.updater.handler != null) {
			this.updater.handler.sendEmptyMessage(11);
		}
	}
	
	@Override
	public void onSuccess(WeatherReport result) {
		WeatherDataBean currentWeather = new WeatherDataBean();
		currentWeather.setCityId(result.cityId);
		currentWeather.setCityName(result.cityName);
		currentWeather.setWeatherType(result.weather.getWeatherType());
		currentWeather.setCurrentTemp(result.weather.getCurrentTemp());
		currentWeather.setHighTemp(result.weather.getHighTemp());
		currentWeather.setLowTemp(result.weather.getLowTemp());
		// Today's build time is the moment of the fetch. WeatherHandler's 60-minute staleness
		// check compares against it.
		currentWeather.setBuildTime(System.currentTimeMillis());
		currentWeather.setIndex(result.weather.getIndex());
		
		// 分离今后的天气
		ArrayList forecastList = new ArrayList();
		for (int i = 0; i < result.forecasts.size(); i++) {
			WeatherDataBean data = new WeatherDataBean();
			WeatherForecastDay sourceData = (WeatherForecastDay) result.forecasts.get(i);
			data.setCityId(result.cityId);
			data.setCityName(result.cityName);
			data.setWeatherType(sourceData.getWeatherType()); // 当前天气代表的类型
			// Forecast days carry no live reading, so their current temperature is fixed at 0.
			data.setCurrentTemp(0.0f); // 当前天气实时温度
			data.setHighTemp(sourceData.getHighTemp()); // 当天最高温度
			data.setLowTemp(sourceData.getLowTemp()); // 当天最低温度
			// Day i is stamped i+1 days ahead. For example, i = 1 gives now + 2 × 86,400,000 = now
			// + 172,800,000 ms.
			data.setBuildTime(System.currentTimeMillis() + (i + 1) * 24 * 60 * 60 * 1000); // 天气构造时间
			
			data.setLabel(sourceData.getLabel());
			data.setIndex(sourceData.getIndex());
			forecastList.add(data);
		}
		currentWeather.setForecasts(forecastList);
		Message msg = Message.obtain();
		msg.obj = currentWeather;
		msg.what = 13;
		// With no handler the result is dropped, and nothing else keeps it.
		if (this.updater.handler != null) {
			this.updater.handler.sendMessage(msg);
		}

	}
	
	@Override
	public void onFinish() {
		if (this.updater.handler != null) {
			this.updater.handler.sendEmptyMessage(12);
		}

	}
}
