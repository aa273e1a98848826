package com.evrotia.goscreenlock.theme.camo.weather.model;

import com.evrotia.goscreenlock.theme.camo.weather.util.WeatherDataBean;

import java.util.ArrayList;

/**
 * One city's answer from the weather server. weather and forecasts stay null until WeatherRequest
 * fills them.
 */
public class WeatherReport {
	public final String cityName;
	public final String cityId;
	public WeatherDataBean weather;
	public ArrayList<WeatherForecastDay> forecasts; // 预报天气，一天一项

	public WeatherReport(String cityName, String cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
	}
}
