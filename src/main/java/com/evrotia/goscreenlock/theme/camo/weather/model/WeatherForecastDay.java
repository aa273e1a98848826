package com.evrotia.goscreenlock.theme.camo.weather.model;

/**
 * One later day of a WeatherReport: only a high and a low, no current temperature.
 */
public class WeatherForecastDay {
	private final int weatherType;
	private final float highTemp;
	private final float lowTemp;
	private final String label;
	private final int index;

	public WeatherForecastDay(int weatherType, float highTemp, float lowTemp, String label, int index) {
		this.weatherType = weatherType;
		this.highTemp = highTemp;
		this.lowTemp = lowTemp;
		this.label = label;
		this.index = index;
	}

	public int getWeatherType() {
		return weatherType;
	}

	public float getHighTemp() {
		return highTemp;
	}

	public float getLowTemp() {
		return lowTemp;
	}

	public String getLabel() {
		return label;
	}

	public int getIndex() {
		return index;
	}
}
