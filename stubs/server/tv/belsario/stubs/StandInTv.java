package tv.belsario.stubs;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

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
 * A TV switched off (setOn) stops answering: no replies, its HTTP server closed. Each kind of TV
 * is one class (KINDS maps the data file's kind to it); a kind adds its protocol routes in
 * addRoutes. Every HTTP request is recorded for tests.
 */
public class StandInTv implements Closeable {
    public static final Path DEFAULT_DATA_FILE = Paths.get("stubs", "tv", "tvs.json");

    public static final String DIAL_ST = "urn:dial-multiscreen-org:service:dial:1";
    public static final String ECP_ST = "roku:ecp";
    public static final String WEBOS_ST = "urn:lge-com:service:webos-second-screen:1";
    public static final String SONY_SCALAR_ST = "urn:schemas-sony-com:service:ScalarWebAPI:1";

    /** The kind of TV named in the data file -> the class that plays it. */
    public static final Map<String, Function<JSONObject, Tv>> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("roku", RokuTv::new);
        KINDS.put("samsung_msf", SamsungTv::new);
        KINDS.put("lg_webos", WebOsTv::new);
        KINDS.put("sony_android_tv", SonyTv::new);
        KINDS.put("dial", DialTv::new);
        KINDS.put("vizio_smartcast", VizioTv::new);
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
        Response handle(HttpExchange exchange, String body) throws IOException;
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

        protected Tv(JSONObject data) {
            this.data = data;
            this.id = data.optString("id");
            this.address = data.optString("address");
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
            return "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + location(st) + "\r\n"
                    + "SERVER: " + server() + "\r\n"
                    + "ST: " + st + "\r\n"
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
    }

    /** Sony Android TV: ScalarWebAPI, description at /sony/webapi/ssdp/dd.xml. */
    public static class SonyTv extends Tv {
        public SonyTv(JSONObject data) {
            super(data);
        }

        @Override
        public List<String> searchTargets() {
            return List.of(SONY_SCALAR_ST);
        }

        @Override
        public String location(String st) {
            return baseUrl() + "/sony/webapi/ssdp/dd.xml";
        }

        @Override
        protected void addRoutes() {
            routes.put("/sony/webapi/ssdp/dd.xml", (ex, body) -> xml(descriptionXml()));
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
        }
    }

    /** VIZIO SmartCast: found over mDNS (_viziocast._tcp.) with its TXT record. */
    public static class VizioTv extends Tv {
        public static final String SERVICE_TYPE = "_viziocast._tcp.";

        public VizioTv(JSONObject data) {
            super(data);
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
    private volatile boolean running;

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
                tv.addRoutes();
                tvs.add(tv);
            }
        } catch (JSONException e) {
            throw new IOException("Bad TV data file " + dataFile + ": " + e.getMessage(), e);
        }
        running = true;
        for (Tv tv : tvs) {
            tv.udp = new DatagramSocket(new InetSocketAddress(tv.address, 0));
            startHttp(tv, 0);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        msfSocket = new DatagramSocket(new InetSocketAddress(loopback, msfPort));
        thread("StandInTv-ssdp", () -> receive(ssdpSocket, this::onSsdp));
        thread("StandInTv-msf", () -> receive(msfSocket, this::onMsf));
        return this;
    }

    public int ssdpPort() {
        return ssdpSocket.getLocalPort();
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

    /** Switches a TV off (no more answers, HTTP closed) or back on (same address and port). */
    public synchronized void setOn(String id, boolean on) throws IOException {
        Tv tv = tv(id);
        if (tv.on == on) {
            return;
        }
        tv.on = on;
        if (on) {
            startHttp(tv, tv.httpPort);
        } else {
            tv.http.stop(0);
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
            for (NsdManager.DiscoveryListener listener : shadow.getDiscoveryListeners(VizioTv.SERVICE_TYPE)) {
                listener.onServiceFound(vizio.foundInfo());
            }
            for (NsdManager.ResolveListener listener : shadow.getResolveListeners(vizio.foundInfo())) {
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
                tv.http.stop(0);
            }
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
        tv.http = HttpServer.create(new InetSocketAddress(tv.address, port), 16);
        tv.http.createContext("/", exchange -> serve(tv, exchange));
        tv.http.start();
        tv.httpPort = tv.http.getAddress().getPort();
    }

    private void serve(Tv tv, HttpExchange exchange) throws IOException {
        try (HttpExchange ex = exchange) {
            String path = ex.getRequestURI().getPath();
            String body = readAll(ex.getRequestBody());
            requests.add(new Request(tv.id, ex.getRequestMethod(), path, body));
            Route route = tv.routes.get(path);
            if (route == null) {
                for (Map.Entry<String, Route> entry : tv.routes.entrySet()) {
                    if (entry.getKey().endsWith("/") && entry.getKey().length() > 1 && path.startsWith(entry.getKey())) {
                        route = entry.getValue();
                        break;
                    }
                }
            }
            Response response = route == null ? new Response(404, "text/plain", "Not found") : route.handle(ex, body);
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

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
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
