/*
 * Fetches one city's current weather and its forecast list, and stores them in the WeatherReport
 * given at construction. prepare reads the server address and setCityId gives the city, and both
 * must come before execute. execute calls the network on the calling thread and reports through
 * the callback. The static get is the HTTP and JSON step that LocationProvider also uses.
 */
package com.evrotia.goscreenlock.theme.camo.weather.request;

import android.content.Context;

import com.evrotia.goscreenlock.theme.camo.R;
import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherForecastDay;
import com.evrotia.goscreenlock.theme.camo.weather.model.WeatherReport;
import com.evrotia.goscreenlock.theme.camo.weather.util.WeatherDataBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 天气请求. Fetches one city's weather from the server that R.string.weather_server names, on the
 * caller's thread, and fills the report's weather and forecasts from the answer.
 */
public class WeatherRequest {
	private final Context context;
	private final WeatherReport report;
	private final WeatherCallback callback;
	private String server;
	private String cityId;

	public WeatherRequest(Context context, WeatherReport report, WeatherCallback callback) {
		this.context = context;
		this.report = report;
		this.callback = callback;
	}

	// 读取服务器地址
	public void prepare() {
		// Without this call server stays null, the address starts with "null/", new URL throws,
		// and execute ends in onError.
		this.server = this.context.getString(R.string.weather_server);
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * Any failure (no server, an answer other than 200, an unreadable body) gives onError.
	 */
	public void execute() {
		this.callback.onStart();
		try {
			// The id is URL-encoded so that any character in it stays inside the query value.
			JSONObject answer = get(this.server + "/weather?id=" + URLEncoder.encode(this.cityId, "UTF-8"));
			JSONObject now = answer.getJSONObject("weather");
			WeatherDataBean weather = new WeatherDataBean();
			weather.setWeatherType(now.getInt("type"));
			weather.setCurrentTemp((float) now.getDouble("current"));
			weather.setHighTemp((float) now.getDouble("high"));
			weather.setLowTemp((float) now.getDouble("low"));
			weather.setIndex(now.getInt("index"));
			// Entries keep the server's array order, one per element; an empty array gives an
			// empty list.
			ArrayList<WeatherForecastDay> forecasts = new ArrayList<WeatherForecastDay>();
			JSONArray days = answer.getJSONArray("forecasts");
			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				forecasts.add(new WeatherForecastDay(day.getInt("type"), (float) day.getDouble("high"),
						(float) day.getDouble("low"), day.getString("label"), day.getInt("index")));
			}
			// The report changes only after every field has parsed, so a failure leaves its
			// earlier weather and forecasts in place.
			this.report.weather = weather;
			this.report.forecasts = forecasts;
			this.callback.onSuccess(this.report);
		} catch (Exception e) {
			e.printStackTrace();
			this.callback.onError();
		} finally {
			// Runs after onSuccess or onError on every path.
			this.callback.onFinish();
		}
	}

	/**
	 * GET of a JSON object. A 404 throws FileNotFoundException, any other answer but 200 an
	 * IOException.
	 */
	public static JSONObject get(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			// A failed connection throws here, before any status is read.
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException(address);
			} else if (code != HttpURLConnection.HTTP_OK) {
				// For example, a 500 answer throws an IOException whose message reads HTTP 500 and
				// then the address.
				throw new IOException("HTTP " + code + " from " + address);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the body. The bytes are gathered before decoding so
			// that a UTF-8 character split across two reads is still decoded whole.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// Runs after success and after every throw, so each call releases its connection.
			connection.disconnect();
		}
	}
}
