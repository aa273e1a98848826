/*
 * Holds one day's weather for a city as a serializable value. The current reading carries today's
 * temperatures and a list of the following days, each its own WeatherDataBean, with build times
 * one day apart. WeatherFetchCallback fills it and WeatherHandler copies it into the service
 * cache. readFromBytes restores a forecast list written with Java serialization.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public final class WeatherDataBean implements Serializable {
	private int index;
	private String cityId;
	private String cityName;
	private int weatherType; // 当前天气代表的类型
	private float currentTemp; // 当前天气实时温度
	private float highTemp; // 当天最高温度
	private float lowTemp; // 当天最低温度
	private long buildTime; // 天气构造时间
	
	private ArrayList forecasts; // 预报天气情况(元素类型为WeatherDataBean)
	
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Set only on forecast days, from the source day's label. This class has no getter for it.
	 */
	private String label;

	public void setForecasts(ArrayList forecasts) {
		this.forecasts = forecasts;
	}

	public ArrayList getForecasts() {
		return forecasts;
	}


	/*
	 * 从byte数组读取预报列表，读取结果为空时保留原列表
	 */
	public void readFromBytes(byte[] data) {
		// Null input leaves the object untouched.
		if (data != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			ObjectInputStream ois = null;
			ArrayList list = null;
			try {
				ois = new ObjectInputStream(is);
				// Any IO or class-loading failure leaves list null, so the current forecasts
				// survive. A stream holding something other than an ArrayList throws
				// ClassCastException out of this method, after the finally block has closed both
				// streams.
				list = (ArrayList) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				// 关闭
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// An empty list that was read successfully still replaces the old one; only a failed
			// read keeps it.
			if (list != null) {
				forecasts = list;
			}
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public long getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(long buildTime) {
		this.buildTime = buildTime;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(int weatherType) {
		this.weatherType = weatherType;
	}

	public float getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(float currentTemp) {
		this.currentTemp = currentTemp;
	}

	public float getHighTemp() {
		return highTemp;
	}
	
	public void setHighTemp(float highTemp) {
		this.highTemp = highTemp;
	}
	
	public float getLowTemp() {
		return lowTemp;
	}

	public void setLowTemp(float lowTemp) {
		this.lowTemp = lowTemp;
	}

	@Override
	public String toString() {
		// Index, label and forecasts are left out of this text.
		return "WeatherDataBean [mCityId=" + cityId + ", mCityName="
				+ cityName + ", mWeatherType=" + weatherType
				+ ", mWeatherCurrT=" + currentTemp + ", mWeatherHighT="
				+ highTemp + ", mWeatherLowT=" + lowTemp + ", mBuildTime="
				+ buildTime + "]";
	}
}
