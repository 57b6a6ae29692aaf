/*
 * Answers station searches over HTTP with XML, from a semicolon-separated station file read once
 * at start; blank lines and lines starting with # are skipped. Each request's query is URL-decoded
 * into a map. A missing price_age sets no age limit. The result holds one gasStation element per
 * matching station and fuel, with its text fields XML-escaped and a fuel timestamp set to the
 * current time minus the price age in hours.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the price search service, which these machines cannot reach. It serves
 * GET /api/v1/search.xml?lat=&lng=&fuels=&radius=&price_age= on this machine, computed from the
 * station file stubs/stations.csv: every station within radius km of lat/lng that sells the kind
 * in fuels at a price at most price_age hours old, nearest first. A missing or non-numeric lat,
 * lng or radius answers HTTP 400.
 *
 * Run by itself: java stubs/java/stubs/PriceSearchStandIn.java [port] [station file]
 */
public class PriceSearchStandIn {
	public static final String PATH = "/api/v1/search.xml";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/stations.csv"));
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + PATH);
	}

	/** Starts the service on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, Path stationFile) throws IOException {
		List<String[]> stations = new ArrayList<>();
		for (String line : Files.readAllLines(stationFile, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				stations.add(line.split(";"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> answer(exchange, stations));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, List<String[]> stations) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String body;
		try {
			double maxAge = query.containsKey("price_age") ? number(query, "price_age") : Double.MAX_VALUE;
			body = search(stations, number(query, "lat"), number(query, "lng"), query.get("fuels"),
					number(query, "radius"), maxAge);
		} catch (NumberFormatException e) {
			status = 400;
			body = "<error>" + e.getMessage() + "</error>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static double number(Map<String, String> query, String name) {
		String value = query.get(name);
		try {
			return Double.parseDouble(value);
		} catch (NullPointerException | NumberFormatException e) {
			throw new NumberFormatException(name + " is not a number: " + value);
		}
	}

	static String search(List<String[]> stations, double lat, double lng, String kind, double radius,
			double maxAgeHours) {
		long now = System.currentTimeMillis() / 1000;
		List<Map.Entry<Double, String>> hits = new ArrayList<>();
		for (String[] s : stations) {
			double km = km(lat, lng, Double.parseDouble(s[7]), Double.parseDouble(s[8]));
			for (String fuel : s[9].trim().split("\\s+")) {
				String[] f = fuel.split("[=@]");
				double age = Double.parseDouble(f[2]);
				if (km <= radius && f[0].equals(kind) && age <= maxAgeHours) {
					hits.add(Map.entry(km, String.format(Locale.ROOT,
							"<gasStation name=\"%s\" city=\"%s\" zip=\"%s\" street=\"%s\" services=\"%s\""
									+ " distance=\"%.1f\" is_open=\"%s\" highway=\"%s\" lat=\"%s\" lng=\"%s\">"
									+ "<fuel kind=\"%s\" price=\"%s\" timestamp=\"%d\"/></gasStation>",
							xml(s[0]), xml(s[2]), xml(s[1]), xml(s[3]), xml(s[4]), km, s[6], s[5], s[7], s[8],
							xml(f[0]), f[1], now - Math.round(age * 3600))));
				}
			}
		}
		hits.sort(Map.Entry.comparingByKey());
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gasStations>\n");
		for (Map.Entry<Double, String> hit : hits) {
			xml.append(hit.getValue()).append('\n');
		}
		return xml.append("</gasStations>\n").toString();
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
