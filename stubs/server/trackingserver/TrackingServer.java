// Stand-in for the GPS tracking service behind WCFConfig, which cannot be had here: a small HTTP
// server on 127.0.0.1 serving the users, cars and positions of tracking-data.json. Times are served
// as the app reads them: /Date(local wall-clock milliseconds+0000)/.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class TrackingServer {

    private interface Endpoint {
        /** The reply's JSON text, or null for 400. */
        String reply(JSONObject user, JSONObject body) throws JSONException;
    }

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<String, JSONObject> mTokens = new ConcurrentHashMap<String, JSONObject>();

    public TrackingServer() throws IOException, JSONException {
        try (InputStream in = TrackingServer.class.getResourceAsStream("/tracking-data.json")) {
            mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("AuthenticationService.svc/rest/Authenticate", false, (user, body) -> authenticate(body));
        route("DeviceQueryService.svc/rest/Get", true, (user, body) -> devices(user).toString());
        route("PositionQueryService.svc/rest/GetLast", true, (user, body) -> lastPositions(user));
        route("PositionQueryService.svc/rest/GetTrack", true, this::track);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Makes every token given so far unknown, as when they expire. */
    public void expireTokens() {
        mTokens.clear();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void route(String path, final boolean needsToken, final Endpoint endpoint) {
        mServer.createContext("/" + path, exchange -> {
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                JSONObject user = mTokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                String reply = needsToken && user == null ? null : endpoint.reply(user, body);
                send(exchange, reply == null ? 400 : 200, reply == null ? "" : reply);
            } catch (JSONException e) {
                send(exchange, 400, "");
            }
        });
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String authenticate(JSONObject body) throws JSONException {
        JSONArray users = mData.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("Login").equals(body.optString("Login"))
                    && user.getString("Password").equals(body.optString("Password"))) {
                String token = UUID.randomUUID().toString();
                mTokens.put(token, user);
                return new JSONObject().put("Token", token)
                        .put("User", new JSONObject().put("Login", user.getString("Login")).put("Id", user.getLong("Id")))
                        .toString();
            }
        }
        return null;
    }

    private List<JSONObject> cars(JSONObject user) throws JSONException {
        List<JSONObject> cars = new ArrayList<JSONObject>();
        JSONArray all = mData.getJSONArray("Cars");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("UserId") == user.getLong("Id")) {
                cars.add(all.getJSONObject(i));
            }
        }
        return cars;
    }

    /** The car's newest position: the one with the fewest minutes before now. */
    private static JSONArray newest(JSONObject car) throws JSONException {
        JSONArray positions = car.getJSONArray("Positions");
        JSONArray newest = positions.getJSONArray(0);
        for (int i = 1; i < positions.length(); i++) {
            if (positions.getJSONArray(i).getLong(1) < newest.getLong(1)) {
                newest = positions.getJSONArray(i);
            }
        }
        return newest;
    }

    private static long time(JSONArray position) throws JSONException {
        return System.currentTimeMillis() - position.getLong(1) * 60000;
    }

    private static String date(long time) {
        return "/Date(" + (time + TimeZone.getDefault().getOffset(time)) + "+0000)/";
    }

    private JSONArray devices(JSONObject user) throws JSONException {
        JSONArray devices = new JSONArray();
        for (JSONObject car : cars(user)) {
            JSONArray last = newest(car);
            JSONObject device = new JSONObject();
            for (String key : new String[] { "Id", "AccountId", "Name", "UniqueId", "SubUserId", "Model",
                    "CarMark", "CarYear", "Odo", "Spz", "SpzPr" }) {
                device.put(key, car.get(key));
            }
            devices.put(device.put("LatestPositionId", last.getLong(0)).put("LastMove", date(time(last)))
                    .put("Lat", last.getDouble(2)).put("Lng", last.getDouble(3))
                    .put("LastSpeed", last.getDouble(4)).put("Course", last.getInt(5)));
        }
        return devices;
    }

    private String lastPositions(JSONObject user) throws JSONException {
        List<JSONObject> cars = cars(user);
        JSONArray devices = devices(user);
        JSONArray reply = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONArray last = newest(cars.get(i));
            JSONObject position = new JSONObject().put("Id", last.getLong(0)).put("Altitude", 0)
                    .put("Course", last.getDouble(5)).put("Longitude", last.getDouble(3))
                    .put("Latitude", last.getDouble(2)).put("Speed", last.getDouble(4))
                    .put("Time", date(time(last))).put("Valid", true).put("DeviceId", devices.getJSONObject(i).getLong("Id"));
            reply.put(new JSONObject().put("Device", devices.getJSONObject(i)).put("Position", position));
        }
        return reply.toString();
    }

    private static long millis(String date) {
        return Long.parseLong(date.substring(date.indexOf('(') + 1, date.indexOf(')')).split("[+-]")[0]);
    }

    private String track(JSONObject user, JSONObject body) throws JSONException {
        long from = millis(body.getString("From"));
        long to = millis(body.getString("To"));
        List<JSONArray> points = new ArrayList<JSONArray>();
        for (JSONObject car : cars(user)) {
            if (car.getLong("Id") != body.getLong("DeviceId")) {
                continue;
            }
            JSONArray positions = car.getJSONArray("Positions");
            for (int i = 0; i < positions.length(); i++) {
                long time = time(positions.getJSONArray(i));
                if (time >= from && time <= to) {
                    points.add(positions.getJSONArray(i));
                }
            }
        }
        points.sort((a, b) -> Long.compare(b.optLong(1), a.optLong(1)));
        JSONArray reply = new JSONArray();
        for (JSONArray point : points) {
            reply.put(new JSONObject().put("Id", point.getLong(0)).put("Longitude", point.getDouble(3))
                    .put("Latitude", point.getDouble(2)).put("DeviceId", body.getLong("DeviceId")));
        }
        return reply.toString();
    }
}
