/*
 * Reads single values from the first row of the MyProvider content table through the
 * ContentResolver, with one query per call, picking each column by its position in
 * MyProvider.COLUMNS. Each reader catches errors and falls back to a default, so a missing row or
 * a non-numeric value gives the default instead of an exception.
 */
package com.evrotia.goscreenlock.theme.camo.weather.util;

import android.content.Context;
import android.database.Cursor;

import com.evrotia.goscreenlock.theme.camo.weather.model.CityWeather;

// 查询数据读取类
public final class WeatherDataStore {
	
	
	public static int getStoredState(Context context) {
		Cursor cursor = context.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String value = cursor.getString(cursor
							.getColumnIndex(MyProvider.COLUMNS[1]));
					return Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		// Returns 1 when the query gives no cursor, no row, or a value that does not parse.
		return 1;
	}
	
	/**
	 * 获取刷新天气的时间
	 */
	public static long getUpdateTime(Context context) {
		Cursor cursor = context.getContentResolver().query(MyProvider.CONTENT_URI, null,
				null, null, null);
		if (cursor != null) {
			try {
				// The result of moveToFirst is ignored. On an empty cursor getString throws, the
				// exception is caught, and the method returns 1L. A caller that compares against
				// 1L sees the last update as long past, so WeatherReflushReceiver's 15-minute test
				// passes at once.
				cursor.moveToFirst();
				String value = cursor.getString(cursor
						.getColumnIndex(MyProvider.COLUMNS[2]));
				return Long.parseLong(value);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return 1L;
	}
	
	/**
	 * 加载定位信息（定位城市、ID等）
	 */
	public static CityWeather loadCityWeather(Context context) {
		Cursor cursor = context.getContentResolver().query(MyProvider.CONTENT_URI, null,
				null, null, null);
		CityWeather cityInfo = new CityWeather();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				cityInfo.setCityId(cursor.getString(cursor
						.getColumnIndex(MyProvider.COLUMNS[3])));
				cityInfo.setCityName(cursor.getString(cursor
						.getColumnIndex(MyProvider.COLUMNS[4])));
				cityInfo.setProvince(cursor.getString(cursor
						.getColumnIndex(MyProvider.COLUMNS[5])));
				cityInfo.setCountry(cursor.getString(cursor
						.getColumnIndex(MyProvider.COLUMNS[6])));
				cityInfo.setLocationLabel(cursor.getString(cursor
						.getColumnIndex(MyProvider.COLUMNS[7])));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		// A null or blank city id, or no row at all, gives null, so callers can read null as "no
		// stored city".
		if (cityInfo.getCityId() != null && cityInfo.getCityId().trim().length() > 0) {
			return cityInfo;
		} else {
			return null;
		}
	}
	
	// 读取重试标志
	public static int getStoredFlag(Context context) {
		Cursor cursor = context.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String value = cursor.getString(cursor
							.getColumnIndex(MyProvider.COLUMNS[8]));
					return Integer.parseInt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		// Column 8 is set to "0" by WeatherHandler after a successful fetch; 1 is only the
		// fallback here.
		return 1;
	}
}
