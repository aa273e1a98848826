/*
 * Keeps the latest WeatherDataBean in a private preferences file so that WeatherService can read
 * it back when it is created. save writes each scalar field under its own key and the forecast
 * list as Base64 of Java serialization. load rebuilds a bean from the same keys.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 天气缓存. The last fetched weather survives a restart: the bean's fields are kept as preferences
 * and its forecasts list as serialized bytes, read back through WeatherDataBean.readFromBytes.
 */
final class WeatherCache {
	private final SharedPreferences prefs;

	WeatherCache(Context context) {
		this.prefs = context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
	}

	void save(WeatherDataBean bean) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A failed serialization is only logged, and the other fields are still saved along with
		// whatever bytes were written.
		try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
			oos.writeObject(bean.getForecasts());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// apply updates the in-memory preferences at once and writes to disk later. Passing a null
		// city id removes the cityId key, so load then returns null.
		this.prefs.edit().putString("cityId", bean.getCityId())
				.putString("cityName", bean.getCityName())
				.putInt("weatherType", bean.getWeatherType())
				.putFloat("currentTemp", bean.getCurrentTemp())
				.putFloat("highTemp", bean.getHighTemp())
				.putFloat("lowTemp", bean.getLowTemp())
				.putLong("buildTime", bean.getBuildTime())
				.putInt("index", bean.getIndex())
				.putString("forecasts", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
				.apply();
	}

	/**
	 * Returns null while nothing has been saved.
	 */
	WeatherDataBean load() {
		// The cityId key alone marks that something was saved; any other missing key falls back to
		// 0.
		if (!this.prefs.contains("cityId")) {
			return null;
		}
		WeatherDataBean bean = new WeatherDataBean();
		bean.setCityId(this.prefs.getString("cityId", null));
		bean.setCityName(this.prefs.getString("cityName", null));
		bean.setWeatherType(this.prefs.getInt("weatherType", 0));
		bean.setCurrentTemp(this.prefs.getFloat("currentTemp", 0f));
		bean.setHighTemp(this.prefs.getFloat("highTemp", 0f));
		bean.setLowTemp(this.prefs.getFloat("lowTemp", 0f));
		bean.setBuildTime(this.prefs.getLong("buildTime", 0L));
		bean.setIndex(this.prefs.getInt("index", 0));
		// A missing forecasts entry decodes to an empty array, and readFromBytes keeps its current
		// list for bytes it cannot read.
		bean.readFromBytes(Base64.decode(this.prefs.getString("forecasts", ""), Base64.NO_WRAP));
		return bean;
	}
}
