package tv.belsario.stubs;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the TVs on the Wi-Fi. One program plays every TV a data file lists (default
 * stubs/tv/tvs.json), each on its own loopback address (127.0.0.N) with its own HTTP server:
 * <ul>
 * <li>SSDP: a UDP socket on 127.0.0.1 (the port the SDK's SSDP group setting names) takes
 *     M-SEARCH requests; every TV that is on and answers the request's ST (or ssdp:all) replies
 *     from its own address with HTTP/1.1 200 OK, ST, USN, LOCATION, SERVER and CACHE-CONTROL.
 * <li>HTTP: each TV serves its UPnP device description at the LOCATION it announced (DIAL
 *     descriptions carry the Application-URL header); Roku serves ECP /query/device-info.
 * <li>Samsung MSF: a UDP socket on 127.0.0.1 (the MSF group setting's port) takes
 *     {"type":"discover"} and each Samsung TV answers {"type":"alive", sid, data.v2.uri} with a
 *     service URL its HTTP server answers with the TV's service info JSON.
 * <li>mDNS (VIZIO SmartCast): Robolectric's NsdManager does no multicast DNS, so
 *     announceMdns hands the mDNS TVs to the discovery and resolve listeners the app registered
 *     with it (found, then resolved with address, port and TXT record).
 * </ul>
 * A TV switched off (setOn) stops answering: no replies, its HTTP server closed. A TV coming on
 * (setOn, or a Wake-on-LAN packet) sends NOTIFY ssdp:alive for each search target it answers to
 * the SSDP group set (setSsdpGroup), as a real TV does on power-on. Each kind of TV
 * is one class (KINDS maps the data file's kind to it); a kind adds its protocol routes in
 * addRoutes. Every HTTP request is recorded for tests.
 */
public class StandInTv implements Closeable {
    public static final Path DEFAULT_DATA_FILE = Paths.get("stubs", "tv", "tvs.json");

    public static final String DIAL_ST = "urn:dial-multiscreen-org:service:dial:1";
    public static final String ECP_ST = "roku:ecp";
    public static final String WEBOS_ST = "urn:lge-com:service:webos-second-screen:1";
    public static final String SONY_SCALAR_ST = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String MEDIA_RENDERER_ST = "urn:schemas-upnp-org:device:MediaRenderer:1";

    /** The kind of TV named in the data file -> the class that plays it. */
    public static final Map<String, Function<JSONObject, Tv>> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("roku", RokuTv::new);
        KINDS.put("samsung_msf", SamsungTv::new);
        KINDS.put("lg_webos", WebOsTv::new);
        KINDS.put("sony_android_tv", SonyTv::new);
        KINDS.put("dial", DialTv::new);
        KINDS.put("vizio_smartcast", VizioTv::new);
        KINDS.put("xbox", XboxTv::new);
        KINDS.put("lg_netcast", NetCastTv::new);
    }

    /** One HTTP request a TV got. */
    public static final class Request {
        public final String tvId;
        public final String method;
        public final String path;
        public final String body;

        Request(String tvId, String method, String path, String body) {
            this.tvId = tvId;
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return tvId + " " + method + " " + path;
        }
    }

    /** An HTTP answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Answers one HTTP request (path without query). */
    public interface Route {
        Response handle(HttpExchange exchange, String body) throws IOException, JSONException;
    }

    /** The front screen when no app is in front. */
    public static final String HOME = "home";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** One app on a TV: installed or only offered by the store, running or not. */
    public static final class App {
        public final String id;
        public final String name;
        volatile boolean installed;
        volatile boolean running;
        volatile Map<String, String> params = Collections.emptyMap();
        volatile StandInTvApp receiver;

        App(String id, String name, boolean installed) {
            this.id = id;
            this.name = name;
            this.installed = installed;
        }

        public boolean isInstalled() {
            return installed;
        }

        public boolean isRunning() {
            return running;
        }

        /** The parameters of the last launch. */
        public Map<String, String> params() {
            return params;
        }

        /** The receiver app running on the sync channel the launch named, or null. */
        public StandInTvApp receiver() {
            return receiver;
        }
    }

    /** One TV: its address, HTTP server, the search targets it answers and its routes. */
    public abstract static class Tv {
        public final JSONObject data;
        public final String id;
        public final String address;
        /** Exact paths first, then prefixes ending in '/'. */
        public final Map<String, Route> routes = new LinkedHashMap<>();
        HttpServer http;
        DatagramSocket udp;
        int httpPort;
        volatile boolean on = true;
        StandInTv owner;
        /** The apps the TV knows (data file "apps": installed; "store": offered by its store). */
        public final Map<String, App> apps = new LinkedHashMap<>();
        /** The remote keys the TV got, oldest first. */
        final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
        /** The app in front (HOME when none) and the app a store page shows. */
        volatile String foreground = HOME;
        volatile String storePage;
        volatile String shownPin;
        /** Servers beside the HTTP one (websockets, HTTPS, port sharing), closed with it. */
        final List<Closeable> servers = new ArrayList<>();

        protected Tv(JSONObject data) {
            this.data = data;
            this.id = data.optString("id");
            this.address = data.optString("address");
            JSONArray list = data.optJSONArray("apps");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject app = list.optJSONObject(i);
                String appId = app == null ? list.optString(i) : app.optString("id");
                apps.put(appId, new App(appId, app == null ? appId : app.optString("name", appId), true));
            }
            list = data.optJSONArray("store");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject app = list.optJSONObject(i);
                String appId = app == null ? list.optString(i) : app.optString("id");
                apps.put(appId, new App(appId, app == null ? appId : app.optString("name", appId), false));
            }
        }

        /** The app with this id (case ignored), or null. */
        public App app(String appId) {
            for (App app : apps.values()) {
                if (app.id.equalsIgnoreCase(appId)) {
                    return app;
                }
            }
            return null;
        }

        /**
         * Starts an installed app with its launch parameters and brings it to the front (false when
         * the app is not installed). When the parameters name the sync channel (device_id or
         * deviceid) and a relay is set, the receiver app joins that channel.
         */
        public synchronized boolean launch(String appId, Map<String, String> params) {
            App app = app(appId);
            if (app == null || !app.installed) {
                return false;
            }
            app.params = new LinkedHashMap<>(params == null ? Collections.<String, String>emptyMap() : params);
            app.running = true;
            foreground = app.id;
            storePage = null;
            String channel = app.params.containsKey("device_id") ? app.params.get("device_id") : app.params.get("deviceid");
            if (channel == null && owner != null && owner.rsvpSource != null) {
                // No channel in the launch: the app asks the backend which phone set this screen
                channel = owner.rsvpSource.apply(data.optJSONObject("description") == null ? id
                        : data.optJSONObject("description").optString("UDN", id));
            }
            String relay = owner == null ? null : owner.relayUrl;
            if (app.receiver == null && channel != null && !channel.isEmpty() && relay != null) {
                try {
                    app.receiver = new StandInTvApp().joinRelay(relay, channel);
                    app.receiver.onExit = () -> stop(app.id);
                } catch (InterruptedException | RuntimeException e) {
                    System.err.println("StandInTv " + id + ": receiver app could not join " + channel + ": " + e);
                }
            }
            return true;
        }

        /** Stops a running app (its receiver app leaves the channel); false when it was not running. */
        public synchronized boolean stop(String appId) {
            App app = app(appId);
            if (app == null || !app.running) {
                return false;
            }
            app.running = false;
            if (app.receiver != null) {
                app.receiver.leave();
                app.receiver = null;
            }
            if (app.id.equals(foreground)) {
                foreground = HOME;
            }
            return true;
        }

        public synchronized void stopAll() {
            for (App app : apps.values()) {
                stop(app.id);
            }
        }

        /** Installs an app the store offers; false when the store does not know it. */
        public synchronized boolean install(String appId) {
            App app = app(appId);
            if (app == null) {
                return false;
            }
            app.installed = true;
            return true;
        }

        /** For tests and runs: installs or removes an app. */
        public synchronized void setInstalled(String appId, boolean installed) {
            App app = app(appId);
            if (app == null) {
                app = new App(appId, appId, installed);
                apps.put(appId, app);
            }
            if (!installed) {
                stop(appId);
            }
            app.installed = installed;
        }

        public String foregroundApp() {
            return foreground;
        }

        /** The keys pressed on this TV so far. */
        public List<String> keys() {
            synchronized (keys) {
                return new ArrayList<>(keys);
            }
        }

        /** The PIN the TV shows now (null when none). */
        public String shownPin() {
            return shownPin;
        }

        /** The TV shows a new random PIN of this many digits. */
        String showPin(int digits) {
            StringBuilder pin = new StringBuilder();
            for (int i = 0; i < digits; i++) {
                pin.append(RANDOM.nextInt(10));
            }
            shownPin = pin.toString();
            System.out.println("StandInTv " + id + " shows PIN " + shownPin);
            return shownPin;
        }

        void pressKey(String key) {
            keys.add(key);
            onKey(key);
        }

        /** What a key does beyond being recorded. */
        protected void onKey(String key) {
        }

        /** The MAC address Wake-on-LAN wakes this TV with (data "mac"), or null. */
        public String mac() {
            return data.optString("mac", null);
        }

        /** Whether the HTTP server hides behind a port shared with a websocket server. */
        protected boolean sharesPort() {
            return false;
        }

        /** Starts the servers beside the HTTP one, after it (port: the port asked for the TV). */
        protected void startServers(int port) throws IOException {
        }

        /** A websocket of one of the TV's servers opened, got a text, closed. */
        protected void onSocketOpen(WebSocket socket) {
        }

        protected void onSocketMessage(WebSocket socket, String text) throws JSONException {
        }

        protected void onSocketClose(WebSocket socket) {
        }

        /** Starts a websocket server on this TV's address (secure: TLS with the stand-in certificate). */
        protected TvSocketServer socketServer(int port, boolean secure) throws IOException {
            TvSocketServer server = owner.new TvSocketServer(this, new InetSocketAddress(address, port));
            if (secure) {
                server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(owner.tlsContext()));
            }
            server.begin();
            servers.add(server);
            return server;
        }

        public Response notFound() {
            return new Response(404, "text/plain", "");
        }

        public Response empty(int status) {
            return new Response(status, "text/plain", "");
        }

        public String baseUrl() {
            return "http://" + address + ":" + httpPort;
        }

        public int httpPort() {
            return httpPort;
        }

        public boolean isOn() {
            return on;
        }

        /** The SSDP search targets this TV answers. */
        public List<String> searchTargets() {
            return Collections.emptyList();
        }

        /** LOCATION for a search target. */
        public String location(String st) {
            return baseUrl() + "/dd.xml";
        }

        public String usn(String st) {
            return description().optString("UDN") + "::" + st;
        }

        public String server() {
            return "Linux/4.9 UPnP/1.0 StandInTv/1.0";
        }

        public JSONObject description() {
            JSONObject d = data.optJSONObject("description");
            return d == null ? new JSONObject() : d;
        }

        /** Called once before the HTTP server starts: the kind's routes go here. */
        protected void addRoutes() {
        }

        /**
         * DIAL at base (the Application-URL): GET {base}{app} answers the app's state (running,
         * stopped, or installable=URL of its store page when only the store offers it; 404 for an
         * app the TV does not know), POST {base}{app}?params starts it (201 with LOCATION, 200 when
         * already running), DELETE {base}{app}/run stops it. GET /store/{app} is the store page an
         * installable state names: opening it installs the app.
         */
        protected void addDialRoutes(String base) {
            routes.put(base, (ex, body) -> {
                String rest = rest(ex, base);
                boolean run = rest.endsWith("/run");
                String name = run ? rest.substring(0, rest.length() - 4) : rest;
                if (name.endsWith("/")) {
                    name = name.substring(0, name.length() - 1);
                }
                App app = app(name);
                String method = ex.getRequestMethod();
                if (app == null) {
                    return notFound();
                }
                if (run) {
                    if (!"DELETE".equals(method)) {
                        return empty(405);
                    }
                    return stop(app.id) ? empty(200) : notFound();
                }
                if ("POST".equals(method)) {
                    boolean wasRunning = app.running;
                    if (!launch(app.id, query(ex))) {
                        return notFound();
                    }
                    return empty(wasRunning ? 200 : 201).header("LOCATION", baseUrl() + base + app.id + "/run");
                }
                if (!"GET".equals(method)) {
                    return empty(405);
                }
                String state = !app.installed ? "installable=" + baseUrl() + "/store/" + app.id
                        : app.running ? "running" : "stopped";
                return xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<service xmlns=\"urn:dial-multiscreen-org:schemas:dial\" dialVer=\"1.7\">\n"
                        + "<name>" + escape(app.id) + "</name>\n<options allowStop=\"true\"/>\n"
                        + "<state>" + escape(state) + "</state>\n"
                        + (app.running ? "<link rel=\"run\" href=\"run\"/>\n" : "")
                        + "</service>\n");
            });
            routes.put("/store/", (ex, body) -> install(rest(ex, "/store/")) ? empty(200) : notFound());
        }

        /** The UPnP device description with the description fields of the data file. */
        public String descriptionXml() {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n"
                    + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:av=\"urn:schemas-sony-com:av\">\n"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n");
            JSONObject d = description();
            for (Iterator<String> it = d.keys(); it.hasNext(); ) {
                String key = it.next();
                String tag = key.startsWith("X_DIALEX") ? "av:" + key : key;
                sb.append("<").append(tag).append(">").append(escape(d.optString(key)))
                        .append("</").append(tag).append(">\n");
            }
            return sb.append("</device>\n</root>\n").toString();
        }

        public Response xml(String body) {
            return new Response(200, "text/xml; charset=\"utf-8\"", body);
        }

        public Response json(JSONObject body) {
            return new Response(200, "application/json", body.toString());
        }

        /** The reply to an M-SEARCH for st. */
        String searchReply(String st) {
            return ssdpMessage("HTTP/1.1 200 OK\r\nEXT:\r\nST: " + st, st);
        }

        /** The ssdp:alive NOTIFY for st, sent to the SSDP group host (address:port). */
        String aliveNotify(String st, String host) {
            return ssdpMessage("NOTIFY * HTTP/1.1\r\nHOST: " + host + "\r\nNT: " + st + "\r\nNTS: ssdp:alive", st);
        }

        /** The lines given, then CACHE-CONTROL, LOCATION, SERVER and USN for st. */
        private String ssdpMessage(String head, String st) {
            return head + "\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "LOCATION: " + location(st) + "\r\n"
                    + "SERVER: " + server() + "\r\n"
                    + "USN: " + usn(st) + "\r\n"
                    + "\r\n";
        }
    }

    /** Roku: ECP at / (description, /query/device-info) and DIAL at /dial/. */
    public static class RokuTv extends Tv {
        public RokuTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(ECP_ST, DIAL_ST);
        }

        @Override
        public String location(String st) {
            return ECP_ST.equals(st) ? baseUrl() + "/" : baseUrl() + "/dial/dd.xml";
        }

        @Override
        public String usn(String st) {
            return ECP_ST.equals(st) ? "uuid:roku:ecp:" + description().optString("serialNumber") : super.usn(st);
        }

        @Override
        public String server() {
            return "Roku/9.4.0 UPnP/1.0 Roku/9.4.0";
        }

        @Override
        protected void addRoutes() {
            routes.put("/", (ex, body) -> xml(descriptionXml()));
            routes.put("/dial/dd.xml", (ex, body) -> xml(descriptionXml())
                    .header("Application-URL", baseUrl() + "/dial/"));
            routes.put("/query/device-info", (ex, body) -> {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<device-info>\n");
                JSONObject info = data.optJSONObject("deviceInfo");
                if (info != null) {
                    for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                        String key = it.next();
                        sb.append("<").append(key).append(">").append(escape(info.optString(key)))
                                .append("</").append(key).append(">\n");
                    }
                }
                return xml(sb.append("</device-info>\n").toString());
            });
            // ECP: the installed apps, launch (11 is the channel store, on the page of contentID),
            // keypress (recorded; Home leaves the app in front, Select on a store page installs).
            routes.put("/query/apps", (ex, body) -> {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
                for (App app : apps.values()) {
                    if (app.installed) {
                        sb.append("<app id=\"").append(escape(app.id)).append("\" type=\"appl\" version=\"1.0.0\">")
                                .append(escape(app.name)).append("</app>\n");
                    }
                }
                return xml(sb.append("</apps>\n").toString());
            });
            routes.put("/launch/", (ex, body) -> {
                if (!"POST".equals(ex.getRequestMethod())) {
                    return empty(405);
                }
                String appId = rest(ex, "/launch/");
                if (STORE_CHANNEL.equals(appId)) {
                    App app = app(query(ex).get("contentID"));
                    if (app == null) {
                        return notFound();
                    }
                    foreground = STORE_CHANNEL;
                    storePage = app.id;
                    return empty(200);
                }
                return launch(appId, query(ex)) ? empty(200) : notFound();
            });
            routes.put("/keypress/", (ex, body) -> {
                if (!"POST".equals(ex.getRequestMethod())) {
                    return empty(405);
                }
                pressKey(rest(ex, "/keypress/"));
                return empty(200);
            });
            addDialRoutes("/dial/");
        }

        /** The channel store's id. */
        public static final String STORE_CHANNEL = "11";

        @Override
        protected synchronized void onKey(String key) {
            if ("Home".equalsIgnoreCase(key)) {
                if (!HOME.equals(foreground) && !STORE_CHANNEL.equals(foreground)) {
                    stop(foreground);
                }
                foreground = HOME;
                storePage = null;
            } else if ("Select".equalsIgnoreCase(key) && STORE_CHANNEL.equals(foreground) && storePage != null) {
                install(storePage);
            }
        }
    }

    /** A DIAL device (e.g. a Blu-ray player): description with Application-URL. */
    public static class DialTv extends Tv {
        public DialTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(DIAL_ST);
        }

        @Override
        protected void addRoutes() {
            routes.put("/dd.xml", (ex, body) -> xml(descriptionXml()).header("Application-URL", baseUrl() + "/apps/"));
            addDialRoutes("/apps/");
        }
    }

    /** An Xbox: a DIAL device that is also a UPnP media renderer (one description for both). */
    public static class XboxTv extends DialTv {

        public XboxTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(DIAL_ST, MEDIA_RENDERER_ST);
        }
    }

    /**
     * LG NetCast: a UPnP MediaRenderer (description at /dd.xml); DIAL at /apps/ on the port the SDK
     * names (56789); UDAP on the description's port: XML envelopes POSTed to /udap/api/pairing
     * (showKey: the TV shows a 6-digit PIN; hello with the shown PIN, or a key that paired before,
     * as value: 200, paired; another value: 401) and, once paired (else 401), /udap/api/command: AppExecute (appname "store": the
     * store opens on the app of contentId; else the app of auid starts), HandleKeyInput (recorded;
     * OK, 20, on a store page installs its app). An app's auid is its "auid" in the data file.
     */
    public static class NetCastTv extends Tv {
        public static final int DIAL_PORT = 56789;
        public static final String STORE = "store";
        public static final String KEY_OK = "20";

        /** Keys that paired (they pair again) and whether a pairing took place. */
        final Set<String> pairedKeys = Collections.synchronizedSet(new HashSet<String>());
        volatile boolean paired;

        public NetCastTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(MEDIA_RENDERER_ST);
        }

        @Override
        protected void startServers(int port) throws IOException {
            HttpServer dial = HttpServer.create(new InetSocketAddress(address, data.optInt("dialPort", DIAL_PORT)), 16);
            dial.createContext("/", exchange -> owner.serve(this, exchange));
            dial.start();
            servers.add(() -> dial.stop(0));
        }

        @Override
        protected void addRoutes() {
            routes.put("/dd.xml", (ex, body) -> xml(descriptionXml()));
            addDialRoutes("/apps/");
            routes.put("/udap/api/pairing", (ex, body) -> {
                String name = field(body, "name");
                if ("showKey".equals(name)) {
                    showPin(6);
                    return empty(200);
                }
                String key = field(body, "value");
                if ("hello".equals(name) && (shownPin != null && shownPin.equals(key) || pairedKeys.contains(key))) {
                    shownPin = null;
                    pairedKeys.add(key);
                    paired = true;
                    return empty(200);
                }
                return empty(401);
            });
            routes.put("/udap/api/command", (ex, body) -> {
                if (!paired) {
                    return empty(401);
                }
                String name = field(body, "name");
                if ("HandleKeyInput".equals(name)) {
                    pressKey(field(body, "value"));
                    return empty(200);
                }
                if (!"AppExecute".equals(name)) {
                    return empty(400);
                }
                if (STORE.equals(field(body, "appname"))) {
                    App app = byAuid(field(body, "contentId"));
                    if (app == null) {
                        return notFound();
                    }
                    foreground = STORE;
                    storePage = app.id;
                    return empty(200);
                }
                App app = byAuid(field(body, "auid"));
                return app != null && launch(app.id, null) ? empty(200) : notFound();
            });
        }

        @Override
        protected synchronized void onKey(String key) {
            if (KEY_OK.equals(key) && STORE.equals(foreground) && storePage != null) {
                install(storePage);
            }
        }

        /** The app with this auid (data file "auid") or id, or null. */
        App byAuid(String auid) {
            for (String list : new String[]{"apps", "store"}) {
                JSONArray entries = data.optJSONArray(list);
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.optJSONObject(i);
                    if (entry != null && entry.optString("auid").equals(auid)) {
                        return app(entry.optString("id"));
                    }
                }
            }
            return app(auid);
        }

        /** The text of the first <tag>...</tag> in a UDAP envelope, or null. */
        static String field(String xml, String tag) {
            int start = xml.indexOf("<" + tag + ">");
            int end = xml.indexOf("</" + tag + ">");
            return start < 0 || end < start ? null : xml.substring(start + tag.length() + 2, end).trim();
        }
    }

    /** LG webOS: answers the webOS second-screen target. */
    public static class WebOsTv extends Tv {
        public WebOsTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(WEBOS_ST);
        }

        @Override
        public String server() {
            return "WebOS/4.1.0 UPnP/1.0";
        }

        @Override
        protected void addRoutes() {
            routes.put("/dd.xml", (ex, body) -> xml(descriptionXml()));
        }

        /** The SSAP ports the SDK connects to: ws on 3000, wss on 3001. */
        public static final int SSAP_PORT = 3000;
        public static final int SSAP_SECURE_PORT = 3001;
        public static final String STORE_APP = "com.webos.app.discovery";
        public static final String HOME_APP = "com.webos.app.home";

        /** Client keys this TV issued; connections that registered. */
        final Set<String> clientKeys = Collections.synchronizedSet(new HashSet<String>());
        final Set<WebSocket> registered = Collections.synchronizedSet(new HashSet<WebSocket>());
        final String pointerPath = "/resources/" + UUID.randomUUID().toString().replaceAll("[-0-9]", "") + "/netinput.pointer.sock";

        /** The pointer input socket's address, as getPointerInputSocket answers it. */
        public String pointerSocketUrl() {
            return "wss://" + address + ":" + data.optInt("ssapSecurePort", SSAP_SECURE_PORT) + pointerPath;
        }

        public String osVersion() {
            return data.optString("osVersion", "4.1.0");
        }

        @Override
        protected void startServers(int port) throws IOException {
            socketServer(data.optInt("ssapPort", SSAP_PORT), false);
            socketServer(data.optInt("ssapSecurePort", SSAP_SECURE_PORT), true);
        }

        @Override
        protected void onSocketClose(WebSocket socket) {
            registered.remove(socket);
        }

        /**
         * SSAP: hello; register (a known client-key: registered; else the TV shows a PIN and
         * answers pairingType PIN); ssap://pairing/setPin (the shown PIN: registered with a new
         * client-key; another: 500 Application error); then, for registered connections only,
         * system.launcher/launch (com.webos.app.discovery opens the store on the app of its
         * query), applicationManager/listApps and getForegroundAppInfo, networkinput/
         * getPointerInputSocket. The pointer socket takes "type:button\nname:KEY" (recorded; ENTER
         * on a store page installs its app).
         */
        @Override
        protected void onSocketMessage(WebSocket socket, String text) throws JSONException {
            if (pointerPath.equals(socket.getResourceDescriptor())) {
                for (String line : text.split("\n")) {
                    if (line.startsWith("name:")) {
                        pressKey(line.substring(5).trim());
                    }
                }
                return;
            }
            JSONObject request = new JSONObject(text);
            if (request.has("method")) {
                socket.send(msfMethod(this, request).toString());
                return;
            }
            String type = request.optString("type");
            String requestId = request.optString("id");
            JSONObject payload = request.optJSONObject("payload");
            if (payload == null) {
                payload = new JSONObject();
            }
            if ("hello".equals(type)) {
                socket.send(message("hello", requestId, new JSONObject().put("deviceOSVersion", osVersion())
                        .put("deviceOS", "webOS").put("deviceUUID", description().optString("UDN"))
                        .put("pairingTypes", new JSONArray().put("PIN").put("PROMPT"))).toString());
            } else if ("register".equals(type)) {
                String key = payload.optString("client-key", null);
                if (key != null && clientKeys.contains(key)) {
                    registered.add(socket);
                    socket.send(message("registered", requestId, new JSONObject().put("client-key", key)).toString());
                } else {
                    if (shownPin == null) {
                        showPin(data.optInt("pinLength", 8));
                    }
                    socket.send(message("response", requestId, new JSONObject().put("returnValue", true)
                            .put("pairingType", "PIN")).toString());
                }
            } else if (!"request".equals(type)) {
                socket.send(error(requestId, "400 unknown message type").toString());
            } else {
                String uri = request.optString("uri");
                if ("ssap://pairing/setPin".equals(uri)) {
                    String pin = payload.optString("pin");
                    if (shownPin == null || !shownPin.equals(pin)) {
                        socket.send(error(requestId, "500 Application error").toString());
                        return;
                    }
                    shownPin = null;
                    String key = UUID.randomUUID().toString().replace("-", "");
                    clientKeys.add(key);
                    registered.add(socket);
                    socket.send(message("response", requestId, new JSONObject().put("returnValue", true)).toString());
                    socket.send(message("registered", requestId, new JSONObject().put("client-key", key)).toString());
                } else if (!registered.contains(socket)) {
                    socket.send(error(requestId, "401 insufficient permissions (not registered)").toString());
                } else {
                    socket.send(request(uri, requestId, payload).toString());
                }
            }
        }

        private JSONObject request(String uri, String requestId, JSONObject payload) throws JSONException {
            JSONObject answer = new JSONObject().put("returnValue", true);
            switch (uri) {
                case "ssap://system.launcher/launch": {
                    String appId = payload.optString("id");
                    JSONObject params = payload.optJSONObject("params");
                    if (STORE_APP.equals(appId)) {
                        String query = params == null ? "" : params.optString("query");
                        App app = app(query.substring(query.lastIndexOf('/') + 1));
                        if (app == null) {
                            return error(requestId, "404 no such app in the store");
                        }
                        foreground = STORE_APP;
                        storePage = app.id;
                    } else if (!launch(appId, toMap(params))) {
                        return error(requestId, "404 no such app " + appId);
                    }
                    return message("response", requestId, answer.put("id", appId).put("sessionId", UUID.randomUUID().toString()));
                }
                case "ssap://com.webos.applicationManager/listApps": {
                    JSONArray list = new JSONArray();
                    for (App app : apps.values()) {
                        if (app.installed) {
                            list.put(new JSONObject().put("id", app.id).put("title", app.name));
                        }
                    }
                    return message("response", requestId, answer.put("apps", list));
                }
                case "ssap://com.webos.applicationManager/getForegroundAppInfo":
                    return message("response", requestId, answer
                            .put("appId", HOME.equals(foreground) ? HOME_APP : foreground).put("windowId", ""));
                case "ssap://com.webos.service.networkinput/getPointerInputSocket":
                    return message("response", requestId, answer
                            .put("socketPath", pointerSocketUrl()));
                default:
                    return error(requestId, "404 no such service or method");
            }
        }

        @Override
        protected synchronized void onKey(String key) {
            if ("ENTER".equalsIgnoreCase(key) && STORE_APP.equals(foreground) && storePage != null) {
                install(storePage);
            }
        }

        private static JSONObject message(String type, String requestId, JSONObject payload) throws JSONException {
            return new JSONObject().put("type", type).put("id", requestId).put("payload", payload);
        }

        private static JSONObject error(String requestId, String error) throws JSONException {
            return new JSONObject().put("type", "error").put("id", requestId).put("error", error).put("payload", new JSONObject());
        }
    }

    /**
     * Sony TV: ScalarWebAPI, description at /sony/webapi/ssdp/dd.xml (an Android TV) or at the
     * data file's descriptionPath (a 2014 TV of the Scalar/IRCC kind).
     */
    public static class SonyTv extends Tv {
        public SonyTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(SONY_SCALAR_ST);
        }

        String descriptionPath() {
            return data.optString("descriptionPath", "/sony/webapi/ssdp/dd.xml");
        }

        @Override
        public String location(String st) {
            return baseUrl() + descriptionPath();
        }

        @Override
        protected void addRoutes() {
            routes.put(descriptionPath(), (ex, body) -> xml(descriptionXml()));
            routes.put("/sony/accessControl", (ex, body) -> rpc(ex, body, false));
            routes.put("/sony/appControl", (ex, body) -> rpc(ex, body, true));
            routes.put("/sony/avContent", (ex, body) -> rpc(ex, body, true));
            routes.put("/sony/system", (ex, body) -> rpc(ex, body, true));
            routes.put("/sony/IRCC", (ex, body) -> {
                if (!authorized(ex)) {
                    return empty(403);
                }
                int start = body.indexOf("<IRCCCode>");
                int end = body.indexOf("</IRCCCode>");
                if (start < 0 || end < start) {
                    return empty(500);
                }
                String code = body.substring(start + "<IRCCCode>".length(), end).trim();
                pressKey(IRCC_HOME.equals(code) ? "Home" : code);
                return new Response(200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?><s:Envelope "
                        + "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                        + "<s:Body><u:X_SendIRCCResponse xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"/></s:Body></s:Envelope>");
            });
        }

        /** The IRCC code of the HOME key: it leaves the app in front. */
        public static final String IRCC_HOME = "AAAAAQAAAAEAAABgAw==";

        /** Client ids registered with the right PIN, and the auth cookies issued. */
        final Set<String> clients = Collections.synchronizedSet(new HashSet<String>());
        final Set<String> cookies = Collections.synchronizedSet(new HashSet<String>());

        @Override
        protected void onKey(String key) {
            if ("Home".equals(key)) {
                stopAll();
            }
        }

        boolean authorized(HttpExchange ex) {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie == null) {
                return false;
            }
            for (String part : cookie.split(";")) {
                if (cookies.contains(part.trim())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * ScalarWebAPI JSON-RPC ({"method", "params", "id", "version"}), answered {"result", "id"}
         * or {"error": [code, text], "id"}. accessControl actRegister: a registered client id gets
         * the auth cookie (Set-Cookie: auth=...); otherwise without Authorization the TV shows a
         * PIN and answers 401, with "Basic base64(:PIN)" the shown PIN registers the client (200
         * and the cookie), another 401. The other services need the cookie (403 without):
         * appControl setActiveApp (params[0].uri: the app; 41401 when not installed) and
         * terminateApps, avContent getPlayingContentInfo (localapp://webappruntime?url=APP while
         * an app runs, else error 7), system setWolMode, getWolMode, getSystemInformation (macAddr).
         */
        private Response rpc(HttpExchange ex, String body, boolean needsCookie) throws IOException {
            try {
                JSONObject request = new JSONObject(body);
                int requestId = request.optInt("id");
                String method = request.optString("method");
                JSONArray params = request.optJSONArray("params");
                JSONObject first = params == null ? null : params.optJSONObject(0);
                if (needsCookie && !authorized(ex)) {
                    return rpcError(403, requestId, 403, "Forbidden");
                }
                switch (method) {
                    case "actRegister": {
                        String client = first == null ? "" : first.optString("clientid");
                        String authorization = ex.getRequestHeaders().getFirst("Authorization");
                        if (authorization != null) {
                            String pin = "";
                            if (authorization.startsWith("Basic ")) {
                                String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                                        StandardCharsets.UTF_8);
                                pin = credentials.substring(credentials.indexOf(':') + 1);
                            }
                            if (shownPin == null || !shownPin.equals(pin)) {
                                return rpcError(401, requestId, 401, "Unauthorized");
                            }
                            shownPin = null;
                            clients.add(client);
                        } else if (!clients.contains(client)) {
                            showPin(4);
                            return rpcError(401, requestId, 401, "Unauthorized");
                        }
                        String cookie = "auth=" + UUID.randomUUID().toString().replace("-", "");
                        cookies.add(cookie);
                        return json(result(requestId, new JSONArray()))
                                .header("Set-Cookie", cookie + "; Path=/sony/; Max-Age=1209600");
                    }
                    case "setActiveApp": {
                        String uri = first == null ? "" : first.optString("uri");
                        String data = first == null ? "" : first.optString("data");
                        Map<String, String> launchParams = new LinkedHashMap<>();
                        if (!data.isEmpty()) {
                            launchParams.put("data", data);
                        }
                        return launch(uri, launchParams) ? json(result(requestId, new JSONArray()))
                                : rpcError(200, requestId, 41401, "Failed to launch");
                    }
                    case "terminateApps":
                        stopAll();
                        return json(result(requestId, new JSONArray()));
                    case "getPlayingContentInfo": {
                        App app = app(foreground);
                        if (app == null || !app.running) {
                            return rpcError(200, requestId, 7, "Illegal State");
                        }
                        return json(result(requestId, new JSONArray().put(new JSONObject()
                                .put("uri", "localapp://webappruntime?url=" + app.id).put("title", app.name))));
                    }
                    case "setWolMode":
                        wol = first == null || first.optBoolean("enabled", true);
                        return json(result(requestId, new JSONArray()));
                    case "getWolMode":
                        return json(result(requestId, new JSONArray().put(new JSONObject().put("enabled", wol))));
                    case "getSystemInformation":
                        return json(result(requestId, new JSONArray().put(new JSONObject().put("product", "TV")
                                .put("model", description().optString("modelNumber")).put("macAddr", mac()))));
                    default:
                        return rpcError(200, requestId, 12, "No Such Method");
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        volatile boolean wol;

        private static JSONObject result(int requestId, JSONArray result) throws JSONException {
            return new JSONObject().put("result", result).put("id", requestId);
        }

        private Response rpcError(int status, int requestId, int code, String text) throws JSONException {
            return new Response(status, "application/json",
                    new JSONObject().put("error", new JSONArray().put(code).put(text)).put("id", requestId).toString());
        }
    }

    /** Samsung (MSF): answers discover with its service URL /api/v2/, which serves its info. */
    public static class SamsungTv extends Tv {
        public SamsungTv(JSONObject data) {
            super(data);
        }

        public String serviceUrl() {
            return baseUrl() + "/api/v2/";
        }

        public String sid() {
            JSONObject service = data.optJSONObject("service");
            return service == null ? id : service.optString("id", id);
        }

        String aliveMessage() {
            try {
                return new JSONObject().put("type", "alive").put("sid", sid()).put("ttl", 8000)
                        .put("data", new JSONObject().put("v2", new JSONObject()
                                .put("id", sid()).put("type", "basic").put("uri", serviceUrl())))
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void addRoutes() {
            routes.put("/api/v2/", (ex, body) -> {
                JSONObject service = data.optJSONObject("service");
                JSONObject info;
                try {
                    info = new JSONObject(service == null ? "{}" : service.toString());
                    info.put("uri", serviceUrl());
                    JSONObject device = info.optJSONObject("device");
                    if (device != null) {
                        device.put("ip", address);
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                return json(info);
            });
            // REST: an app's state (404: not installed), PUT installs it from the store, POST
            // starts it, DELETE stops it; webapplication/ is the state of the web app.
            routes.put("/api/v2/applications/", (ex, body) -> {
                String appId = rest(ex, "/api/v2/applications/").replace("/", "");
                App app = app(appId);
                String method = ex.getRequestMethod();
                try {
                    if ("PUT".equals(method)) {
                        return install(appId) ? json(new JSONObject().put("ok", true)) : notFound();
                    }
                    if (app == null || !app.installed) {
                        return new Response(404, "application/json",
                                new JSONObject().put("code", 404).put("message", "Not Found").toString());
                    }
                    if ("POST".equals(method)) {
                        return json(new JSONObject().put("ok", launch(app.id, query(ex))));
                    }
                    if ("DELETE".equals(method)) {
                        return json(new JSONObject().put("ok", stop(app.id)));
                    }
                    return json(new JSONObject().put("id", app.id).put("name", app.name).put("version", "1.0.0")
                            .put("running", app.running).put("visible", app.running && app.id.equals(foreground)));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            });
            routes.put("/api/v2/webapplication/", (ex, body) -> {
                App app = webApp == null ? null : app(webApp);
                boolean running = app != null && app.running;
                try {
                    return json(new JSONObject().put("running", running)
                            .put("visible", running && app.id.equals(foreground)));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            });
        }

        /** The app last started as the web app. */
        volatile String webApp;

        /**
         * The websocket channels (ws://.../api/v2/channels/{name}) share the HTTP port, as on the
         * TV: a connection whose request asks for a websocket goes to the websocket server.
         */
        @Override
        protected boolean sharesPort() {
            return true;
        }

        @Override
        protected void startServers(int port) throws IOException {
            TvSocketServer sockets = socketServer(0, false);
            PortSharer sharer = new PortSharer(address, port, http.getAddress().getPort(), sockets.getPort());
            servers.add(sharer);
            httpPort = sharer.port();
        }

        @Override
        protected void onSocketOpen(WebSocket socket) {
            try {
                socket.send(new JSONObject().put("event", "ms.channel.connect")
                        .put("data", new JSONObject().put("id", UUID.randomUUID().toString())
                                .put("clients", new JSONArray())).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * ms.application.start (params.id, params.data.id: the launch parameters as a JSON string),
         * ms.webapplication.start (params.videoURL: the app id and its query, params.args) and their
         * stop methods: answered {"id", "result": true}, or an ms.error event.
         */
        @Override
        protected void onSocketMessage(WebSocket socket, String text) throws JSONException {
            socket.send(msfMethod(this, new JSONObject(text)).toString());
        }
    }

    /** Runs one MSF-style method call on a TV (Samsung's channel; webOS takes ms.application.start too). */
    static JSONObject msfMethod(Tv tv, JSONObject request) throws JSONException {
        String method = request.optString("method");
        String requestId = request.optString("id");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        boolean ok;
        String appId;
        if ("ms.application.start".equals(method) || "ms.application.stop".equals(method)) {
            appId = params.optString("id");
            Map<String, String> launch = new LinkedHashMap<>();
            JSONObject data = params.optJSONObject("data");
            if (data != null && data.has("id")) {
                launch.putAll(toMap(new JSONObject(data.getString("id"))));
            }
            ok = method.endsWith("start") ? tv.launch(appId, launch) : tv.stop(appId);
        } else if ("ms.webapplication.start".equals(method) || "ms.webapplication.stop".equals(method)) {
            String url = params.optString("videoURL", params.optString("url"));
            appId = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
            if (method.endsWith("stop") && tv instanceof SamsungTv && appId.isEmpty()) {
                appId = String.valueOf(((SamsungTv) tv).webApp);
            }
            ok = method.endsWith("start") ? tv.launch(appId, toMap(params.optJSONObject("args"))) : tv.stop(appId);
            if (ok && method.endsWith("start") && tv instanceof SamsungTv) {
                ((SamsungTv) tv).webApp = tv.app(appId).id;
            }
        } else {
            return new JSONObject().put("event", "ms.error").put("id", requestId)
                    .put("data", new JSONObject().put("message", "Unknown method " + method));
        }
        if (!ok) {
            return new JSONObject().put("event", "ms.error").put("id", requestId)
                    .put("data", new JSONObject().put("message", "App " + appId + " not installed or not running"));
        }
        return new JSONObject().put("id", requestId).put("result", true);
    }

    /**
     * VIZIO SmartCast: found over mDNS (_viziocast._tcp.) with its TXT record; controlled over HTTPS
     * (a self-signed certificate made at start) on the port the SDK names (7345): PUT
     * /pairing/start (the TV shows a 4-digit PIN; answers PAIRING_REQ_TOKEN), PUT /pairing/pair
     * (the shown PIN and the token: AUTH_TOKEN; another PIN: CHALLENGE_INCORRECT), GET
     * /pairing/status (AUTH header: 200 when issued, else 403), PUT /app/launch?params (AUTH
     * issued: starts VALUE.APP_ID; else 403).
     */
    public static class VizioTv extends Tv {
        public static final String SERVICE_TYPE = "_viziocast._tcp.";
        public static final int CONTROL_PORT = 7345;

        final Set<String> authTokens = Collections.synchronizedSet(new HashSet<String>());
        volatile int pairingToken;

        public VizioTv(JSONObject data) {
            super(data);
        }

        public int controlPort() {
            return data.optInt("controlPort", CONTROL_PORT);
        }

        @Override
        protected void startServers(int port) throws IOException {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, controlPort()), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(owner.tlsContext()));
            https.createContext("/", exchange -> owner.serve(this, exchange));
            https.start();
            servers.add(() -> https.stop(0));
        }

        @Override
        protected void addRoutes() {
            routes.put("/pairing/start", (ex, body) -> {
                pairingToken = 1 + RANDOM.nextInt(999_999);
                showPin(4);
                return status("SUCCESS", new JSONObject().put("PAIRING_REQ_TOKEN", pairingToken).put("CHALLENGE_TYPE", 1));
            });
            routes.put("/pairing/pair", (ex, body) -> {
                JSONObject request = parse(body);
                if (shownPin == null || pairingToken == 0 || request.optInt("PAIRING_REQ_TOKEN") != pairingToken) {
                    return status("INVALID_PARAMETER", null);
                }
                if (!shownPin.equals(request.optString("RESPONSE_VALUE"))) {
                    return status("CHALLENGE_INCORRECT", null);
                }
                shownPin = null;
                pairingToken = 0;
                String token = UUID.randomUUID().toString().replace("-", "");
                authTokens.add(token);
                return status("SUCCESS", new JSONObject().put("AUTH_TOKEN", token));
            });
            routes.put("/pairing/status", (ex, body) -> authTokens.contains(ex.getRequestHeaders().getFirst("AUTH"))
                    ? status("SUCCESS", null) : status(403, "REQUIRES_PAIRING", null));
            routes.put("/app/launch", (ex, body) -> {
                if (!authTokens.contains(ex.getRequestHeaders().getFirst("AUTH"))) {
                    return status(403, "REQUIRES_PAIRING", null);
                }
                JSONObject value = parse(body).optJSONObject("VALUE");
                String appId = value == null ? "" : value.optString("APP_ID");
                return launch(appId, query(ex)) ? status("SUCCESS", null) : status("INVALID_PARAMETER", null);
            });
        }

        private Response status(String result, JSONObject item) throws IOException {
            return status(200, result, item);
        }

        private Response status(int code, String result, JSONObject item) throws IOException {
            try {
                JSONObject answer = new JSONObject().put("STATUS", new JSONObject().put("RESULT", result));
                if (item != null) {
                    answer.put("ITEM", item);
                }
                return new Response(code, "application/json", answer.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        private static JSONObject parse(String body) throws IOException {
            try {
                return new JSONObject(body.isEmpty() ? "{}" : body);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        public String serviceName() {
            return data.optString("serviceName", id);
        }

        /** The service as discovery reports it: name and type only. */
        public NsdServiceInfo foundInfo() {
            NsdServiceInfo info = new NsdServiceInfo();
            info.setServiceName(serviceName());
            info.setServiceType(SERVICE_TYPE);
            return info;
        }

        /** The service as a resolve reports it: address, port and TXT record too. */
        public NsdServiceInfo resolvedInfo() throws IOException {
            NsdServiceInfo info = foundInfo();
            info.setHost(InetAddress.getByName(address));
            info.setPort(httpPort);
            JSONObject txt = data.optJSONObject("txt");
            if (txt != null) {
                for (Iterator<String> it = txt.keys(); it.hasNext(); ) {
                    String key = it.next();
                    info.setAttribute(key, txt.optString(key));
                }
            }
            return info;
        }
    }

    private final Path dataFile;
    private final List<Tv> tvs = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private DatagramSocket ssdpSocket;
    private DatagramSocket msfSocket;
    private DatagramSocket wolSocket;
    private final List<String> wolPackets = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean running;
    /** The sync relay receiver apps join (default: the SDK's relay setting property). */
    volatile String relayUrl = System.getProperty("tv.belsario.sync.relayUrl");
    /** The port every Sony TV serves its ScalarWebAPI on (0 until the first one picks it). */
    private int sonyPort;
    private int wolPort;
    /** Where a TV coming on sends its NOTIFY announcements (null: nowhere). */
    private volatile InetSocketAddress ssdpGroup;

    public StandInTv() {
        this(DEFAULT_DATA_FILE);
    }

    public StandInTv(Path dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * Starts every TV of the data file and the SSDP and MSF sockets on 127.0.0.1, on the ports
     * given (0: the system picks; see ssdpPort/msfPort).
     */
    public StandInTv start(int ssdpPort, int msfPort) throws IOException {
        JSONArray list;
        try {
            list = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getJSONArray("tvs");
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                Function<JSONObject, Tv> kind = KINDS.get(entry.getString("kind"));
                if (kind == null) {
                    throw new IOException("Unknown TV kind " + entry.getString("kind"));
                }
                Tv tv = kind.apply(entry);
                tv.owner = this;
                tv.addRoutes();
                tvs.add(tv);
            }
        } catch (JSONException e) {
            throw new IOException("Bad TV data file " + dataFile + ": " + e.getMessage(), e);
        }
        running = true;
        for (Tv tv : tvs) {
            tv.udp = new DatagramSocket(new InetSocketAddress(tv.address, 0));
            startHttp(tv, tv instanceof SonyTv ? sonyPort : 0);
            if (tv instanceof SonyTv) {
                sonyPort = tv.httpPort;
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        msfSocket = new DatagramSocket(new InetSocketAddress(loopback, msfPort));
        wolSocket = new DatagramSocket(new InetSocketAddress(loopback, wolPort));
        thread("StandInTv-ssdp", () -> receive(ssdpSocket, this::onSsdp));
        thread("StandInTv-msf", () -> receive(msfSocket, this::onMsf));
        thread("StandInTv-wol", this::receiveWol);
        return this;
    }

    /** Before start: the port Sony TVs serve ScalarWebAPI on, the Wake-on-LAN port (0: any). */
    public StandInTv ports(int sony, int wol) {
        this.sonyPort = sony;
        this.wolPort = wol;
        return this;
    }

    /**
     * The port of every Sony TV's http://{address}:{port}/sony, for the SDK's Sony port setting
     * (SsdpRequestSender.sonyScalarPort / belsario.sony.port).
     */
    public int sonyPort() {
        return sonyPort;
    }

    /** The Wake-on-LAN port on 127.0.0.1, for WakeOnLanSender.setTarget / belsario.wol.*. */
    public int wolPort() {
        return wolSocket.getLocalPort();
    }

    /** The MAC addresses of the magic packets received so far. */
    public List<String> wolPackets() {
        synchronized (wolPackets) {
            return new ArrayList<>(wolPackets);
        }
    }

    volatile java.util.function.Function<String, String> rsvpSource;

    /**
     * Where a TV app launched without a channel parameter (DIAL with the "set screen" RSVP) looks
     * up the phone that set its screen: screen device id (the TV's UDN) to the phone's device id,
     * e.g. BackendServer::rsvpRemoteDeviceId.
     */
    public StandInTv setRsvpSource(java.util.function.Function<String, String> source) {
        rsvpSource = source;
        return this;
    }

    /** The sync relay (ws://127.0.0.1:port/) the receiver apps of launched TV apps join. */
    public StandInTv setRelayUrl(String url) {
        relayUrl = url;
        return this;
    }

    public int ssdpPort() {
        return ssdpSocket.getLocalPort();
    }

    /**
     * The SSDP group a TV coming on announces itself to (the SDK's multicast socket: in runs
     * 127.0.0.1 and the local port of SsdpSocket.setMulticastGroup / belsario.ssdp.localPort).
     */
    public StandInTv setSsdpGroup(String address, int port) {
        ssdpGroup = new InetSocketAddress(address, port);
        return this;
    }

    public int msfPort() {
        return msfSocket.getLocalPort();
    }

    public List<Tv> tvs() {
        return Collections.unmodifiableList(tvs);
    }

    public Tv tv(String id) {
        for (Tv tv : tvs) {
            if (tv.id.equals(id)) {
                return tv;
            }
        }
        throw new IllegalArgumentException("No TV " + id);
    }

    /** The HTTP requests the TVs got so far. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Switches a TV off (no more answers, HTTP closed) or back on (same address and port; it
     * announces each search target it answers with a NOTIFY ssdp:alive to the SSDP group set).
     */
    public synchronized void setOn(String id, boolean on) throws IOException {
        Tv tv = tv(id);
        if (tv.on == on) {
            return;
        }
        tv.on = on;
        if (on) {
            startHttp(tv, tv.httpPort);
            InetSocketAddress group = ssdpGroup;
            for (String target : group == null ? List.<String>of() : tv.searchTargets()) {
                send(tv.udp, tv.aliveNotify(target, group.getHostString() + ":" + group.getPort()), group);
            }
        } else {
            stopHttp(tv);
        }
    }

    /**
     * Hands the mDNS TVs to the listeners the app registered with this NsdManager (Robolectric's):
     * each discovery listener for a TV's service type hears onServiceFound, and each resolve the
     * app then asks for is answered with onServiceResolved. Call on the main looper.
     */
    public void announceMdns(NsdManager nsdManager) throws IOException {
        ShadowNsdManager shadow = Shadow.extract(nsdManager);
        for (Tv tv : tvs) {
            if (!(tv instanceof VizioTv) || !tv.on) {
                continue;
            }
            VizioTv vizio = (VizioTv) tv;
            // Robolectric answers null while nobody listens for the type or asks for the resolve
            List<NsdManager.DiscoveryListener> finders = shadow.getDiscoveryListeners(VizioTv.SERVICE_TYPE);
            for (NsdManager.DiscoveryListener listener : finders == null ? List.<NsdManager.DiscoveryListener>of() : finders) {
                listener.onServiceFound(vizio.foundInfo());
            }
            List<NsdManager.ResolveListener> resolvers = shadow.getResolveListeners(vizio.foundInfo());
            for (NsdManager.ResolveListener listener : resolvers == null ? List.<NsdManager.ResolveListener>of() : resolvers) {
                listener.onServiceResolved(vizio.resolvedInfo());
            }
        }
    }

    @Override
    public void close() {
        running = false;
        if (ssdpSocket != null) {
            ssdpSocket.close();
        }
        if (msfSocket != null) {
            msfSocket.close();
        }
        for (Tv tv : tvs) {
            if (tv.udp != null) {
                tv.udp.close();
            }
            if (tv.http != null && tv.on) {
                stopHttp(tv);
            }
        }
        if (wolSocket != null) {
            wolSocket.close();
        }
    }

    // --- SSDP and MSF --------------------------------------------------------------------------

    private interface PacketHandler {
        void handle(String message, SocketAddress from) throws IOException;
    }

    private void receive(DatagramSocket socket, PacketHandler handler) {
        byte[] buffer = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handler.handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                        packet.getSocketAddress());
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void onSsdp(String message, SocketAddress from) throws IOException {
        String[] lines = message.split("\r\n");
        if (lines.length == 0 || !lines[0].startsWith("M-SEARCH")) {
            return;
        }
        String st = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ST")) {
                st = line.substring(colon + 1).trim();
            }
        }
        if (st == null) {
            return;
        }
        for (Tv tv : tvs) {
            if (!tv.on) {
                continue;
            }
            for (String target : tv.searchTargets()) {
                if (target.equals(st) || "ssdp:all".equals(st)) {
                    send(tv.udp, tv.searchReply(target), from);
                }
            }
        }
    }

    private void onMsf(String message, SocketAddress from) throws IOException {
        try {
            if (!"discover".equals(new JSONObject(message).optString("type"))) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        for (Tv tv : tvs) {
            if (tv.on && tv instanceof SamsungTv) {
                send(tv.udp, ((SamsungTv) tv).aliveMessage(), from);
            }
        }
    }

    private static void send(DatagramSocket socket, String message, SocketAddress to) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    // --- HTTP ----------------------------------------------------------------------------------

    private void startHttp(Tv tv, int port) throws IOException {
        tv.http = HttpServer.create(new InetSocketAddress(tv.address, tv.sharesPort() ? 0 : port), 16);
        tv.http.createContext("/", exchange -> serve(tv, exchange));
        tv.http.start();
        tv.httpPort = tv.http.getAddress().getPort();
        try {
            tv.startServers(port);
        } catch (IOException | RuntimeException e) {
            stopHttp(tv);
            throw e;
        }
    }

    private static void stopHttp(Tv tv) {
        tv.http.stop(0);
        for (Closeable server : tv.servers) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        tv.servers.clear();
    }

    void serve(Tv tv, HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(tv.id, ex.getRequestMethod(), path, body));
            Route route = tv.routes.get(path);
            int longest = 0;
            if (route == null) {
                // the longest prefix (a key ending in '/') that the path starts with
                for (Map.Entry<String, Route> entry : tv.routes.entrySet()) {
                    String key = entry.getKey();
                    if (key.endsWith("/") && key.length() > Math.max(1, longest) && path.startsWith(key)) {
                        route = entry.getValue();
                        longest = key.length();
                    }
                }
            }
            Response response;
            try {
                response = route == null ? new Response(404, "text/plain", "Not found") : route.handle(ex, body);
            } catch (JSONException | RuntimeException e) {
                response = new Response(500, "text/plain", String.valueOf(e));
            }
            byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                ex.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            ex.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    /** The path after prefix, URL-decoded. */
    static String rest(HttpExchange ex, String prefix) {
        String path = ex.getRequestURI().getPath();
        return path.length() <= prefix.length() ? "" : path.substring(prefix.length());
    }

    /** The request's query parameters, decoded, in order. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    // --- Wake-on-LAN ---------------------------------------------------------------------------

    /** Magic packets (6 x 0xFF, then the MAC 16 times): recorded; the TV with that MAC comes on. */
    private void receiveWol() {
        byte[] buffer = new byte[1024];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                wolSocket.receive(packet);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
                continue;
            }
            byte[] bytes = packet.getData();
            int length = packet.getLength();
            if (length < 102) {
                continue;
            }
            boolean magic = true;
            for (int i = 0; i < 6; i++) {
                magic &= bytes[i] == (byte) 0xff;
            }
            for (int i = 12; i < 102 && magic; i++) {
                magic = bytes[i] == bytes[6 + (i - 6) % 6];
            }
            if (!magic) {
                continue;
            }
            StringBuilder mac = new StringBuilder();
            for (int i = 6; i < 12; i++) {
                mac.append(i > 6 ? ":" : "").append(String.format("%02x", bytes[i] & 0xff));
            }
            wolPackets.add(mac.toString());
            for (Tv tv : tvs) {
                if (mac.toString().equalsIgnoreCase(tv.mac())) {
                    try {
                        setOn(tv.id, true);
                    } catch (IOException e) {
                        System.err.println("StandInTv " + tv.id + " could not come on: " + e);
                    }
                }
            }
        }
    }

    // --- Websockets, a port shared by HTTP and websockets, TLS ---------------------------------

    /** A websocket server of one TV: each connection's texts go to the TV (and are recorded). */
    public final class TvSocketServer extends WebSocketServer implements Closeable {
        final Tv tv;
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        TvSocketServer(Tv tv, InetSocketAddress address) {
            super(address);
            this.tv = tv;
            setReuseAddr(true);
        }

        void begin() throws IOException {
            start();
            try {
                if (!started.await(5, TimeUnit.SECONDS) || failure != null) {
                    throw new IOException("websocket server of " + tv.id + " did not start on "
                            + getAddress() + ": " + failure);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            tv.onSocketOpen(socket);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            requests.add(new Request(tv.id, "WS", socket.getResourceDescriptor(), text));
            try {
                tv.onSocketMessage(socket, text);
            } catch (JSONException | RuntimeException e) {
                System.err.println("StandInTv " + tv.id + ": bad message " + text + ": " + e);
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            tv.onSocketClose(socket);
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                failure = e;
                started.countDown();
            }
        }

        @Override
        public void close() throws IOException {
            try {
                stop(500);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * One TCP port for both an HTTP server and a websocket server (as a TV serves both on one):
     * each connection goes to the websocket server when its request asks to upgrade, else to the
     * HTTP server.
     */
    static final class PortSharer implements Closeable {
        private final ServerSocket server;
        private final String address;

        PortSharer(String address, int port, int httpPort, int socketPort) throws IOException {
            this.address = address;
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(address, port));
            thread("StandInTv-port-" + address, () -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        thread("StandInTv-conn", () -> forward(client, httpPort, socketPort));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }

        int port() {
            return server.getLocalPort();
        }

        private void forward(Socket client, int httpPort, int socketPort) {
            try (Socket in = client) {
                InputStream from = in.getInputStream();
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                int b;
                while ((b = from.read()) != -1) {
                    head.write(b);
                    byte[] h = head.toByteArray();
                    int n = h.length;
                    if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n' || n > 16384) {
                        break;
                    }
                }
                boolean upgrade = head.toString("ISO-8859-1").toLowerCase(Locale.ROOT).contains("upgrade: websocket");
                try (Socket out = new Socket(address, upgrade ? socketPort : httpPort)) {
                    out.getOutputStream().write(head.toByteArray());
                    Thread back = thread("StandInTv-back", () -> pump(out, in));
                    pump(in, out);
                    back.join(2000);
                }
            } catch (IOException | InterruptedException ignored) {
                // the connection ends
            }
        }

        private static void pump(Socket from, Socket to) {
            byte[] buffer = new byte[8192];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                to.shutdownOutput();
            } catch (IOException ignored) {
                // one side closed
            }
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    private static final Map<String, SSLContext> TLS = new LinkedHashMap<>();

    /**
     * The TLS context of the TVs' secure servers: a self-signed certificate naming the TVs'
     * addresses, made once per run with the JDK's keytool (the SDK trusts TVs' certificates
     * through its trust-all flag).
     */
    synchronized SSLContext tlsContext() throws IOException {
        StringBuilder names = new StringBuilder("SAN=ip:127.0.0.1");
        for (Tv tv : tvs) {
            names.append(",ip:").append(tv.address);
        }
        String key = names.toString();
        synchronized (TLS) {
            if (TLS.containsKey(key)) {
                return TLS.get(key);
            }
        }
        char[] password = "standin".toCharArray();
        Path dir = Files.createTempDirectory("standin-tv-tls");
        Path store = dir.resolve("tv.p12");
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=Stand-in TV", "-ext", key, "-keystore", store.toString(), "-storetype", "PKCS12",
                    "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            synchronized (TLS) {
                TLS.put(key, context);
            }
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("No TLS certificate for the stand-in TVs: " + e, e);
        } finally {
            Files.deleteIfExists(store);
            Files.deleteIfExists(dir);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Thread thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Runs the TVs until killed: java ... tv.belsario.stubs.StandInTv [ssdpPort msfPort [file]]. */
    public static void main(String[] args) throws Exception {
        int ssdp = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int msf = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Path file = args.length > 2 ? Paths.get(args[2]) : DEFAULT_DATA_FILE;
        StandInTv tv = new StandInTv(file).start(ssdp, msf);
        System.out.println("SSDP on 127.0.0.1:" + tv.ssdpPort() + ", MSF on 127.0.0.1:" + tv.msfPort());
        for (Tv t : tv.tvs()) {
            System.out.println(t.id + " " + t.getClass().getSimpleName() + " " + t.baseUrl());
        }
        Thread.currentThread().join();
    }
}
