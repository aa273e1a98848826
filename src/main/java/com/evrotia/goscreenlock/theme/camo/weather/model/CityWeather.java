package com.evrotia.goscreenlock.theme.camo.weather.model;

/**
 * A city as stored in MyProvider or found by location. Fields that were never set stay null.
 */
public class CityWeather {
	private String cityId;
	private String cityName;
	private String province;
	private String country;
	private String locationLabel;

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

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLocationLabel(String locationLabel) {
		this.locationLabel = locationLabel;
	}
}
