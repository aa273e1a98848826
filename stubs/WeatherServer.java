// Stand-in for the weather and city server, which cannot be had here (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the weather and city server, which can't be had here: JDK only, it answers from the
 * cities in a data file (stubs/cities.txt), read anew on every request.
 * GET /weather?id=ID gives that city's weather and later days (404 for an unknown id);
 * GET /city?lat=..&lng=.. gives the nearest city within 100 km (404 when none is that close).
 * Run: java stubs/WeatherServer.java [data file]; it listens on 127.0.0.1:8765, the address of
 * weather_server in src/main/res/values/strings.xml.
 */
public final class WeatherServer {
	private static final double MAX_KM = 100;

	public static void main(String[] args) throws IOException {
		start(8765, Paths.get(args.length > 0 ? args[0] : "stubs/cities.txt"));
		System.out.println("weather server stand-in on http://127.0.0.1:8765");
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, data);
			} catch (RuntimeException e) {
				send(exchange, 400, "{\"error\":\"" + e + "\"}");
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		List<String[]> cities = read(data);
		String[] found = null;
		if (path.equals("/weather")) {
			String id = param(query, "id");
			for (String[] city : cities) {
				if (city[0].equals(id)) {
					found = city;
				}
			}
		} else if (path.equals("/city")) {
			double lat = Double.parseDouble(param(query, "lat"));
			double lng = Double.parseDouble(param(query, "lng"));
			double best = MAX_KM;
			for (String[] city : cities) {
				String[] at = city[4].split(",");
				double km = distanceKm(lat, lng, Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
				if (km <= best) {
					best = km;
					found = city;
				}
			}
		}
		if (found == null) {
			send(exchange, 404, "{}");
		} else if (path.equals("/city")) {
			send(exchange, 200, "{\"id\":" + text(found[0]) + ",\"name\":" + text(found[1])
					+ ",\"province\":" + text(found[2]) + ",\"country\":" + text(found[3])
					+ ",\"label\":" + text(found[1] + ", " + found[2]) + "}");
		} else {
			String[] now = found[5].split("\\s+");
			StringBuilder days = new StringBuilder();
			for (String day : found.length > 6 ? found[6].split(";") : new String[0]) {
				String[] d = day.trim().split("\\s+", 5);
				days.append(days.length() > 0 ? "," : "").append("{\"type\":").append(Integer.parseInt(d[0]))
						.append(",\"high\":").append(Double.parseDouble(d[1])).append(",\"low\":")
						.append(Double.parseDouble(d[2])).append(",\"index\":").append(Integer.parseInt(d[3]))
						.append(",\"label\":").append(text(d[4])).append('}');
			}
			send(exchange, 200, "{\"id\":" + text(found[0]) + ",\"name\":" + text(found[1])
					+ ",\"weather\":{\"type\":" + Integer.parseInt(now[0]) + ",\"current\":"
					+ Double.parseDouble(now[1]) + ",\"high\":" + Double.parseDouble(now[2]) + ",\"low\":"
					+ Double.parseDouble(now[3]) + ",\"index\":" + Integer.parseInt(now[4])
					+ "},\"forecasts\":[" + days + "]}");
		}
	}

	private static List<String[]> read(Path data) throws IOException {
		List<String[]> cities = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] fields = line.split("\\|");
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				cities.add(fields);
			}
		}
		return cities;
	}

	private static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		throw new IllegalArgumentException("missing " + name);
	}

	// Great-circle distance on a sphere of the earth's mean radius.
	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static String text(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
