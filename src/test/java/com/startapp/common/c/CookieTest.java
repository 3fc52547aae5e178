/*
 * Runs a local HTTP server on a free port that records each request's Cookie header and answers
 * with two Set-Cookie headers. It then sends three requests through request(), with a.b given the
 * application between the first and the second. The assertions expect the first two requests to
 * carry no cookie and the third to carry both a=1 and b=2.
 */
package com.startapp.common.c;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CookieTest {

    @Test
    public void keptCookiesGoWithTheNextRequest() throws Exception {
        final List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing header into the text "null", which the assertions
            // compare against.
            received.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            // A length of -1 sends the status and headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            request(uri);
            a.b(RuntimeEnvironment.getApplication());
            request(uri);
            request(uri);
        } finally {
            server.stop(0);
        }
        assertEquals("null", received.get(0));
        assertEquals("null", received.get(1));
        // The cookies are split and sorted, so the assertion holds whatever order they take in the
        // header.
        String[] cookies = received.get(2).split("; ");
        Arrays.sort(cookies);
        assertArrayEquals(new String[]{"a=1", "b=2"}, cookies);
    }

    static void request(String uri) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        a.a(conn, uri);
        // getResponseCode sends the request and reads the response headers between the two calls
        // on a.
        conn.getResponseCode();
        a.b(conn, uri);
        conn.disconnect();
    }
}
