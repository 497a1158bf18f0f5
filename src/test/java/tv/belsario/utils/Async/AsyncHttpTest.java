/*
 * Runs AsyncHttp requests against a real HTTP server on loopback and checks which callback fires,
 * and with what. Before each test the server starts on a free port. It answers /missing with 404
 * and a plain-text body, and every other path with 200 and an XML body that breaks off inside an
 * unclosed tag; after each test it stops. Each callback appends one string to results, and
 * awaitResult polls until one appears while running the Robolectric main Looper. The tests then
 * assert the whole list, so both a missing and an extra callback fail them.
 */
package tv.belsario.utils.Async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {

    private HttpServer server;
    private String base;
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/missing") ? "no such thing"
                    : "<root><name>first</name><name>second</name><broken";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its char count, so the client
            // reads exactly the bytes written below.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Waits at most about 5 s (500 rounds of 10 ms) and returns at the first result. It never
     * fails on its own, so a timeout shows up as an empty list in the assertion.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            // Callbacks queued on the main Looper only run when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reads names, and stops parsing as a success once it has two. */
    static class TwoNames extends DefaultHandler {
        /**
         * Filled in document order; the test prints it from the success callback.
         */
        final List<String> names = new ArrayList<>();
        private StringBuilder text;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            text = new StringBuilder();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        /**
         * Keeps the text of each name element, and after the second one ends parsing by throwing
         * the success exception, before the parser reaches the broken tail of the body.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("name")) {
                names.add(text.toString());
                if (names.size() == 2) {
                    throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
                }
            }
        }
    }

    @Test
    public void xmlHandlerStopsEarlyAsSuccess() throws Exception {
        final TwoNames parser = new TwoNames();
        AsyncHttp.getInstance().get(base + "/device.xml", new AsyncXMLHttpResponseHandler<TwoNames>(parser) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                results.add("success " + statusCode + " " + parser.names);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error) {
                results.add("failure " + statusCode);
            }
        });
        awaitResult();
        // Exactly one callback is expected: a success with status 200 and both names, even though
        // the body as a whole is not well-formed XML.
        assertEquals(List.of("success 200 [first, second]"), results);
    }

    @Test
    public void httpErrorGoesToFailureWithStatusAndBody() throws Exception {
        AsyncHttp.getInstance().get(base + "/missing", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                results.add("success " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Decodes the body the server sent, so the assertion checks that a 404 body
                // reaches onFailure along with the status.
                results.add("failure " + statusCode + " " + new String(responseBody, StandardCharsets.UTF_8));
            }
        });
        awaitResult();
        assertEquals(List.of("failure 404 no such thing"), results);
    }

    @Test
    public void noServerIsAFailureWithStatusZero() throws Exception {
        // With the server stopped before the request, nothing listens on the port and no HTTP
        // response can arrive, so the test expects status 0.
        server.stop(0);
        AsyncHttp.getInstance().getFast(base + "/device.xml", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                results.add("success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                results.add("failure " + statusCode);
            }
        });
        awaitResult();
        assertEquals(List.of("failure 0"), results);
    }
}
