/*
 * Turns each public call into one background task on AsyncManager's pool. The task opens an
 * HttpURLConnection, sets method, time limits and headers, writes an optional UTF-8 body and reads
 * the whole response into memory. It then hands status, headers, body and any error to the handler
 * on the main Looper. The public methods differ only in verb, content type, headers, the trustAll
 * flag and the time limit they pass to request. A 2xx status goes to onSuccess; any other status,
 * or an exception, goes to onFailure with whatever was read.
 */
package tv.belsario.utils.Async;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import tv.belsario.utils.Logger;

/**
 * HTTP requests over HttpURLConnection, run in the background; the handler is called on the main
 * Looper. The trustAll flag, which the TV commands pass, accepts a TV's self-signed certificate.
 */
public final class AsyncHttp {

    private static final String TAG = "AsyncHttp";
    /**
     * Applied to both the connect and the read step, so one request can wait up to about twice
     * this long.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Short limit used by getFast, so a device that does not answer fails after about 3 seconds
     * per step instead of 10.
     */
    private static final int FAST_TIMEOUT_MS = 3000;
    /**
     * The class holds no per-request fields, so every caller shares this one instance and only the
     * background pool.
     */
    private static final AsyncHttp INSTANCE = new AsyncHttp();

    private AsyncHttp() {
    }

    public static AsyncHttp getInstance() {
        return INSTANCE;
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        request("GET", url, null, null, null, handler, false, TIMEOUT_MS);
    }

    public void get(String url, Map<String, String> headers, AsyncHttpResponseHandler handler, boolean trustAll) {
        request("GET", url, headers, null, null, handler, trustAll, TIMEOUT_MS);
    }

    /** A GET with short time limits, for probing devices found on the network. */
    public void getFast(String url, AsyncHttpResponseHandler handler) {
        request("GET", url, null, null, null, handler, false, FAST_TIMEOUT_MS);
    }

    public void post(String url, Map<String, String> headers, AsyncHttpResponseHandler handler) {
        request("POST", url, headers, null, null, handler, false, TIMEOUT_MS);
    }

    public void put(String url, AsyncHttpResponseHandler handler) {
        request("PUT", url, null, null, null, handler, false, TIMEOUT_MS);
    }

    public void delete(String url, AsyncHttpResponseHandler handler) {
        request("DELETE", url, null, null, null, handler, false, TIMEOUT_MS);
    }

    public void postJSON(String url, JSONObject body, AsyncHttpResponseHandler handler) {
        postJSON(url, null, body, handler);
    }

    public void postJSON(String url, Map<String, String> headers, JSONObject body, AsyncHttpResponseHandler handler) {
        // body.toString() runs on the caller's thread before anything is queued, so a null body
        // throws right here.
        request("POST", url, headers, "application/json", body.toString(), handler, false, TIMEOUT_MS);
    }

    public void putJSON(String url, Map<String, String> headers, JSONObject body, AsyncHttpResponseHandler handler, boolean trustAll) {
        request("PUT", url, headers, "application/json", body.toString(), handler, trustAll, TIMEOUT_MS);
    }

    public void postXML(String url, Map<String, String> headers, String xml, AsyncHttpResponseHandler handler) {
        request("POST", url, headers, "text/xml; charset=utf-8", xml, handler, false, TIMEOUT_MS);
    }

    private void request(final String method, final String url, final Map<String, String> headers,
                         final String contentType, final String body, final AsyncHttpResponseHandler handler,
                         final boolean trustAll, final int timeoutMs) {
        // Everything below runs on a pool thread; the caller returns at once and learns the result
        // only through the handler.
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // These defaults are what the handler receives if the request fails before a
                // response arrives: status 0, no headers and a null body.
                int status = 0;
                Header[] responseHeaders = new Header[0];
                byte[] responseBody = null;
                Throwable error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (trustAll && connection instanceof HttpsURLConnection) {
                        trustAnyCertificate((HttpsURLConnection) connection);
                    }
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // A POST or PUT without a body still opens the output stream and writes zero
                    // bytes. A GET with a body is sent with output enabled.
                    if (body != null || "POST".equals(method) || "PUT".equals(method)) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // This call sends the request and waits for the response, bounded by the read
                    // time limit.
                    status = connection.getResponseCode();
                    responseHeaders = headersOf(connection);
                    // HttpURLConnection throws on getInputStream for 4xx and 5xx, so those bodies
                    // come from the error stream. The error stream may be null, and readAll then
                    // gives a null body.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    responseBody = readAll(in);
                    // A 3xx or other non-2xx status is turned into an error, but the headers and
                    // body already read still go to onFailure. For example, a 404 arrives as
                    // status 404 with the server's error body.
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status + " for " + method + " " + url);
                    }
                } catch (IOException | RuntimeException | java.security.GeneralSecurityException e) {
                    // An exception after getResponseCode keeps the status already read. One before
                    // it leaves status at 0.
                    error = e;
                } finally {
                    if (connection != null) {
                        // Disconnecting before delivering is fine because the body has already
                        // been read into memory.
                        connection.disconnect();
                    }
                }
                // Runs outside the try, so each request reaches deliver once, whether it succeeded
                // or not.
                deliver(handler, status, responseHeaders, responseBody, error);
            }
        });
    }

    private static void deliver(final AsyncHttpResponseHandler handler, final int status, final Header[] headers,
                                final byte[] body, final Throwable error) {
        // A null handler drops the result; the request is still sent.
        if (handler == null) {
            return;
        }
        // Called from a pool thread, so runOnUI posts to the main Looper instead of running
        // inline.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.onSuccess(status, headers, body);
                } else {
                    Logger.v(TAG, "Request failed: " + error);
                    handler.onFailure(status, headers, body, error);
                }
            }
        });
    }

    private static Header[] headersOf(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key; skipping it leaves only
            // real header fields.
            if (entry.getKey() == null) {
                continue;
            }
            // A header with several values becomes one Header per value. Two Set-Cookie lines, for
            // example, give two entries with the same name.
            for (String value : entry.getValue()) {
                list.add(new Header(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // try-with-resources closes the stream even if a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, growing the output buffer as needed, so
            // the whole body is kept in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void trustAnyCertificate(HttpsURLConnection connection) throws java.security.GeneralSecurityException {
        TrustManager[] trustAll = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustAll, new SecureRandom());
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setHostnameVerifier((hostname, session) -> true);
    }
}
