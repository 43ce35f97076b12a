/*
 * Checks HttpClientStack end to end against a real HTTP server on the loopback address. Each test
 * gets a fresh server that records the method, headers and body of the last request it received
 * and answers 201 with "got " plus the body length. Each test sends through a DefaultHttpClient,
 * then asserts on both the returned HttpResponse and the recorded fields. The request helper
 * builds a Volley Request whose headers, body, content type and timeout come from its arguments.
 * send wraps it for the common case of no headers and a 2000 ms timeout.
 */
package com.google.android.gms.b;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * HttpClientStack against a server on 127.0.0.1 that records what it receives. Robolectric runs it,
 * as Volley's Request calls the Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientStackTest {
    private HttpServer server;
    private String url;
    /**
     * Volatile because the server's handler writes these fields on its own thread, while the test
     * thread reads them after performRequest returns.
     */
    private volatile String method;
    private volatile Headers headers;
    private volatile byte[] body;
    /**
     * Zero unless a test sets it. The handler sleeps this long before answering, which lets the
     * read-timeout test outlast the client.
     */
    private volatile long delayMs;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below when url is built, so
        // no fixed port has to be free.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            // The whole body is read before answering. A request with no entity yields an empty
            // array, and the no-body checks compare against that.
            body = exchange.getRequestBody().readAllBytes();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] answer = ("got " + body.length).getBytes(StandardCharsets.UTF_8);
            boolean head = method.equals("HEAD");
            // For HEAD, the length -1 tells HttpServer to send no response body. Every other
            // method gets the exact length of the answer.
            exchange.sendResponseHeaders(201, head ? -1 : answer.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
        server.start();
        // The "/" context matches any path, so this path and query reach the same handler.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/path?q=1";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // the same body and type serve as the post body of code -1
    private Request<Void> request(int methodCode, Map<String, String> requestHeaders, byte[] requestBody, int timeoutMs) {
        // The url field must already be set by startServer. parseNetworkResponse and
        // deliverResponse can stay empty because performRequest never calls them; the tests read
        // the raw HttpResponse instead.
        Request<Void> request = new Request<Void>(methodCode, url, null) {
            @Override
            public Map<String, String> getHeaders() {
                return requestHeaders;
            }

            @Override
            public byte[] getBody() {
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getPostBody() {
                return requestBody;
            }

            @Override
            public String getPostBodyContentType() {
                return "application/json";
            }

            @Override
            protected Response<Void> parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            protected void deliverResponse(Void response) {
            }
        };
        // Request.getTimeoutMs returns the retry policy's current timeout, which starts at
        // timeoutMs, and performRequest uses it as the socket read timeout. With zero retries and
        // a 1f multiplier it never changes.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        return request;
    }

    private void send(int methodCode, byte[] requestBody) throws Exception {
        Map<String, String> none = Collections.emptyMap();
        Request<Void> request = request(methodCode, none, requestBody, 2000);
        // Consuming the entity reads the response to its end before the next call goes out.
        EntityUtils.consume(new HttpClientStack(new DefaultHttpClient()).performRequest(request, none).getEntity());
    }

    @Test
    public void postCarriesBodyAndHeadersAndReturnsTheResponse() throws Exception {
        // X-Shared is in both maps with different values. performRequest sets the extra headers
        // first and the request's own second, both with setHeader, so the server must see
        // "request" exactly once.
        Map<String, String> own = new HashMap<>();
        own.put("X-Shared", "request");
        own.put("X-Own", "1");
        Map<String, String> extra = new HashMap<>();
        extra.put("X-Shared", "extra");
        extra.put("X-Extra", "2");
        Request<Void> request = request(1, own, "{\"a\":1}".getBytes(StandardCharsets.UTF_8), 2000);
        HttpResponse response = new HttpClientStack(new DefaultHttpClient()).performRequest(request, extra);
        assertEquals(201, response.getStatusLine().getStatusCode());
        // {"a":1} is 7 bytes in UTF-8, so the handler answers "got 7".
        assertEquals("got 7", EntityUtils.toString(response.getEntity()));
        assertEquals("POST", method);
        assertEquals("{\"a\":1}", new String(body, StandardCharsets.UTF_8));
        assertEquals("application/json", headers.getFirst("Content-Type"));
        assertEquals("request", headers.getFirst("X-Shared"));
        assertEquals(1, headers.get("X-Shared").size());
        assertEquals("1", headers.getFirst("X-Own"));
        assertEquals("2", headers.getFirst("X-Extra"));
    }

    @Test
    public void methodCodesMapToHttpMethods() throws Exception {
        String[] names = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
        byte[] data = {1, 2, 3};
        // Codes 0 to 7 line up with the names array. Codes 1 (POST), 2 (PUT) and 7 (PATCH) are the
        // only ones that get a Content-Type and an entity.
        for (int code = 0; code < names.length; code++) {
            send(code, data);
            assertEquals(names[code], method);
            boolean carriesBody = code == 1 || code == 2 || code == 7;
            // Methods without an entity leave the server reading nothing, so body is an empty
            // array rather than data.
            assertArrayEquals(names[code], carriesBody ? data : new byte[0], body);
            if (carriesBody) {
                assertEquals("application/json", headers.getFirst("Content-Type"));
                // no body: no entity
                send(code, null);
                assertEquals(names[code], method);
                // With a null body the method stays the same. Only the entity is dropped, so zero
                // bytes arrive.
                assertEquals(0, body.length);
            }
        }
    }

    @Test
    public void deprecatedCodePostsOnlyWithABody() throws Exception {
        // Under code -1 a body makes a POST, whose Content-Type comes from getPostBodyContentType.
        send(-1, "k=v".getBytes(StandardCharsets.UTF_8));
        assertEquals("POST", method);
        assertEquals("k=v", new String(body, StandardCharsets.UTF_8));
        assertEquals("application/json", headers.getFirst("Content-Type"));
        send(-1, null);
        assertEquals("GET", method);
    }

    @Test
    public void unknownMethodCodeIsRefused() throws Exception {
        try {
            // 8 is one past the highest mapped code, so createHttpRequest throws before any
            // connection is opened.
            send(8, null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unknown request method.", e.getMessage());
        }
        // JUnit builds a new test instance for each test, so method stays null unless the server
        // received a request. Null here shows nothing was sent.
        assertNull(method);
    }

    @Test
    public void readTimeoutComesFromTheRequest() throws Exception {
        // 1500 ms of server delay against a 300 ms read timeout. The connection opens well within
        // the fixed 5000 ms connect timeout, but the wait for the answer runs out and execute
        // throws an IOException.
        delayMs = 1500;
        Request<Void> request = request(0, Collections.<String, String>emptyMap(), null, 300);
        try {
            new HttpClientStack(new DefaultHttpClient())
                    .performRequest(request, Collections.<String, String>emptyMap());
            // Reached only if the answer arrived despite the read timeout.
            fail("answered after the read timeout");
        } catch (IOException expected) {
        }
    }
}
