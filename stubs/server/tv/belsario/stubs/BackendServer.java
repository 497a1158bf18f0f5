package tv.belsario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the SDK's backend. A small HTTP server on the loopback address, on a port it is
 * given or picks (0). It serves
 *   GET /config/{appId}  the app's entry of a data file (default stubs/backend/config.json) as
 *                        {"data": {"appId", "ipAddress": the caller's address, "items": entry}};
 *                        404 for an app id the file does not hold;
 *   GET /ipv6            {"ip": the caller's address} (the IP lookup);
 *   POST /metrics        the metrics upload {"app_id", "device_id", "events": [{"event", "time",
 *                        "properties", "custom_attributes"}]}: each event is kept (see getEvents),
 *                        answered {"status": "success"}; 400 for a body without an events array;
 *   POST /screen/set     the "set screen" RSVP {"data": {"app_id", "screen_device_type",
 *                        "screen_device_id", "remote_device_id"[, "vga_applet_id"]}}: kept (see
 *                        getRsvps), answered {"status": "success"}; 400 without app_id or screen id;
 * and records every request it gets (method, path, headers, body) for tests to read.
 * The file is read again on each request.
 */
public class BackendServer {
    public static final Path DEFAULT_DATA_FILE = Paths.get("stubs", "backend", "config.json");

    /** One request the server got. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    /** One metrics event the server got, with the app and device that sent it. */
    public static final class Event {
        public final String appId;
        public final String deviceId;
        public final String name;
        public final JSONObject properties;
        public final JSONObject customAttributes;

        Event(String appId, String deviceId, String name, JSONObject properties, JSONObject customAttributes) {
            this.appId = appId;
            this.deviceId = deviceId;
            this.name = name;
            this.properties = properties;
            this.customAttributes = customAttributes;
        }

        @Override
        public String toString() {
            return name + " " + properties + " " + customAttributes;
        }
    }

    private final Path dataFile;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private final List<JSONObject> rsvps = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;

    public BackendServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:{port}, the base URL to point the SDK's URLMode at. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The events of the given name, in the order they came. */
    public List<Event> getEvents(String name) {
        List<Event> named = new ArrayList<>();
        for (Event event : getEvents()) {
            if (event.name.equals(name)) {
                named.add(event);
            }
        }
        return named;
    }

    /** The data objects of the RSVPs the server got. */
    public List<JSONObject> getRsvps() {
        synchronized (rsvps) {
            return new ArrayList<>(rsvps);
        }
    }

    /** The phone (remote_device_id) of the latest RSVP for this screen device id, or null. */
    public String rsvpRemoteDeviceId(String screenDeviceId) {
        String remote = null;
        for (JSONObject rsvp : getRsvps()) {
            if (rsvp.optString("screen_device_id").equals(screenDeviceId)) {
                remote = rsvp.optString("remote_device_id", null);
            }
        }
        return remote;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, headers, body));
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/config/")) {
                String appId = URLDecoder.decode(path.substring("/config/".length()), "UTF-8");
                JSONObject items = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                        .optJSONObject(appId);
                if (items == null) {
                    send(exchange, 404, new JSONObject().put("error", "unknown app id " + appId));
                    return;
                }
                JSONObject data = new JSONObject().put("appId", appId).put("ipAddress", caller).put("items", items);
                send(exchange, 200, new JSONObject().put("data", data));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/ipv6")) {
                send(exchange, 200, new JSONObject().put("ip", caller));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/metrics")) {
                JSONObject upload = new JSONObject(body);
                JSONArray list = upload.optJSONArray("events");
                if (list == null) {
                    send(exchange, 400, new JSONObject().put("error", "no events"));
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject event = list.getJSONObject(i);
                    events.add(new Event(upload.optString("app_id"), upload.optString("device_id"), event.getString("event"),
                            event.optJSONObject("properties") != null ? event.optJSONObject("properties") : new JSONObject(),
                            event.optJSONObject("custom_attributes") != null ? event.optJSONObject("custom_attributes") : new JSONObject()));
                }
                send(exchange, 200, new JSONObject().put("status", "success"));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/screen/set")) {
                JSONObject data = new JSONObject(body).optJSONObject("data");
                if (data == null || data.optString("app_id").isEmpty() || data.optString("screen_device_id").isEmpty()) {
                    send(exchange, 400, new JSONObject().put("status", "error").put("error", "app_id and screen_device_id needed"));
                    return;
                }
                rsvps.add(data);
                send(exchange, 200, new JSONObject().put("status", "success"));
            } else {
                send(exchange, 404, new JSONObject().put("error", "no such endpoint " + path));
            }
        } catch (JSONException e) {
            send(exchange, 500, null);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in on its own: [port [data file]]; prints the base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA_FILE;
        BackendServer server = new BackendServer(file).start(port);
        System.out.println(server.getBaseUrl());
    }
}
