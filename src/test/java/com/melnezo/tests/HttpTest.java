/*
 * Runs HttpFacade against a local com.sun.net.httpserver server and checks the one native
 * httpResponseCallback it produces: status code, body and status message. It covers a POST with a
 * header and a body, an error status whose body is still passed back, and a URL that cannot be
 * parsed. Each test stops its server in finally, so a failed assertion does not leave the port
 * open.
 */
package com.melnezo.tests;

import static org.junit.Assert.assertEquals;

import com.apportable.activity.VerdeActivity;
import com.melnezo.components.HttpFacade;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private VerdeActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(VerdeActivity.class).setup().get();
        // Clears callbacks left by an earlier test, which awaitCall would otherwise return first.
        NativeShadows.received.clear();
    }

    @Test
    public void postWithHeaderAndBodyComesBackThroughCallback() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoing method, X-Game header and body in one string shows that all three reached
            // the server.
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, echo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(echo);
            }
        });
        server.start();
        try {
            HttpFacade http = new HttpFacade("http://127.0.0.1:" + server.getAddress().getPort() + "/score", "POST");
            // The value comes first and the header name second, as the echoed "level-3" shows.
            http.setHeader("level-3", "X-Game");
            http.setRequestBody("score=42".getBytes(StandardCharsets.UTF_8));
            http.run(activity);
            // 200, the echoed body, and the reason phrase OK.
            assertEquals("httpResponseCallback(200, POST level-3 score=42, OK)", NativeShadows.awaitCall());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorStatusComesBackWithItsBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "no such level".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // A null method still produces a request that the server answers.
            new HttpFacade("http://127.0.0.1:" + server.getAddress().getPort() + "/level/9", null).run(activity);
            // The 404 body comes back rather than being dropped, with Not Found as the message.
            assertEquals("httpResponseCallback(404, no such level, Not Found)", NativeShadows.awaitCall());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void malformedUrlGivesClientSideException() throws Exception {
        new HttpFacade("not a url", null).run(activity);
        // No request is made: code -1, an empty body and a fixed message.
        assertEquals("httpResponseCallback(-1, , HTTPBridge: Client Side Exception)", NativeShadows.awaitCall());
    }
}
