// Stands in for the OpenWeatherMap current-weather service (api.openweathermap.org/data/2.5/weather)
// that MainActivity calls; answers with the readings of the nearest station from stations.csv.
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** Minimal HTTP server answering GET /data/2.5/weather?lat=..&lon=..&APPID=.. like OpenWeatherMap. */
public class WeatherServer {

    /** One weather station row of stations.csv. */
    private static class Station {
        String name;
        String country;
        double lat;
        double lon;
        double temp;
        int humidity;
        double pressure;
    }

    private final HttpServer server;
    private final List<Station> stations;

    private WeatherServer(HttpServer server, List<Station> stations) {
        this.server = server;
        this.stations = stations;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static WeatherServer start(int port) throws IOException {
        List<Station> stations = loadStations();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final WeatherServer ws = new WeatherServer(http, stations);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ws.handle(exchange);
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
        return ws;
    }

    /** The port the server listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the absolute URI; only its path matters.
        if (!"/data/2.5/weather".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String appId = query.get("APPID");
        // Any non-empty APPID is accepted here, unlike the real OpenWeatherMap service, which
        // answers 401 for keys it does not know.
        if (appId == null || appId.isEmpty()) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }
        Double lat = parse(query.get("lat"));
        if (lat == null || !(lat >= -90 && lat <= 90)) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude\"}");
            return;
        }
        Double lon = parse(query.get("lon"));
        if (lon == null || !(lon >= -180 && lon <= 180)) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong longitude\"}");
            return;
        }
        Station s = nearest(lat, lon);
        // The reply holds only coord, name, main.temp/humidity/pressure and sys.country, with
        // values copied unchanged from the nearest CSV row. The real service also sends fields
        // such as weather, wind and dt. A units parameter is ignored here, whereas the real
        // service gives temperature in kelvin by default and converts it for units=metric or
        // imperial.
        send(exchange, 200, "{\"coord\":{\"lat\":" + s.lat + ",\"lon\":" + s.lon + "},"
                + "\"name\":\"" + s.name + "\","
                + "\"main\":{\"temp\":" + s.temp + ",\"humidity\":" + s.humidity + ",\"pressure\":" + s.pressure + "},"
                + "\"sys\":{\"country\":\"" + s.country + "\"}}");
    }

    private Station nearest(double lat, double lon) {
        Station best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Station s : stations) {
            double d = haversine(lat, lon, s.lat, s.lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = s;
            }
        }
        return best;
    }

    /** Great-circle distance in kilometres. */
    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static Double parse(String value) {
        try {
            return value == null ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Reads stations from the class path resource /weather/stations.csv. */
    private static List<Station> loadStations() throws IOException {
        InputStream in = WeatherServer.class.getResourceAsStream("/weather/stations.csv");
        List<Station> stations = new ArrayList<Station>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split(",");
                Station s = new Station();
                s.name = f[0].trim();
                s.country = f[1].trim();
                s.lat = Double.parseDouble(f[2].trim());
                s.lon = Double.parseDouble(f[3].trim());
                s.temp = Double.parseDouble(f[4].trim());
                s.humidity = Integer.parseInt(f[5].trim());
                s.pressure = Double.parseDouble(f[6].trim());
                stations.add(s);
            }
        } finally {
            reader.close();
        }
        return stations;
    }
}
