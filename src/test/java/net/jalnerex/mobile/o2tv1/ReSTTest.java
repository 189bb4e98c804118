/*
 * Runs ReST and Backend against a local HttpServer and records each answer as "status body", or
 * "error". awaitOneAnswer waits for the first answer and then idles the host so a second callback
 * would have time to arrive. It fails unless exactly one answer is there. The /echo route replies
 * with the method and query it received. For any other path, the digits after the slash become the
 * response status.
 */
package net.jalnerex.mobile.o2tv1;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Requests to a server that answers /echo with the method and query it got, any other path with that status and no body. */
@RunWith(RobolectricTestRunner.class)
public class ReSTTest {
    private AirHost host;
    private HttpServer server;
    private String base;
    private final List<String> answers = new ArrayList<>();

    private final ReST.ResponseHandler handler = new ReST.ResponseHandler() {
        @Override
        public void onResponse(ReST.HTTPResponse response) {
            answers.add(response.statusCode + " " + response.content);
        }

        @Override
        public void onError() {
            answers.add("error");
        }
    };

    @Before
    public void start() throws Exception {
        host = new AirHost();
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/echo")) {
                byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends the status with no body, so /404 answers 404 with an empty
                // body. A path that is not a number makes parseInt throw.
                exchange.sendResponseHeaders(Integer.parseInt(path.substring(1)), -1);
            }
            exchange.close();
        });
        server.start();
        // Read after start, so base holds the port the system actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        host.server.stop();
    }

    private String awaitOneAnswer() {
        host.await("an answer", () -> !answers.isEmpty());
        // Idling after the first answer lets any duplicate callback run before the size check.
        host.idle();
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    @Test
    public void getSendsAGetWithItsParametersInTheQuery() {
        new ReST().get(base + "/echo", null, Map.of("a", "1"), handler);
        // The query arrives as "a=1&", so ReST writes an & after each parameter, the last one
        // included.
        assertEquals("200 GET a=1&", awaitOneAnswer());
    }

    @Test
    public void anErrorStatusWithNoBodyIsOneAnswerWithAnEmptyBody() {
        // CHECK_USER_APPLICATION_URI is a static field, so pointing it at the /400 route here
        // lasts beyond this test.
        Backend.CHECK_USER_APPLICATION_URI = base + "/400";
        new Backend().checkUserApplication("", new Backend.CheckUserApplicationReactivity() {
            @Override
            public void onValid() {
                answers.add("valid");
            }

            @Override
            public void onInvalid(String alertCode) {
                answers.add("invalid " + alertCode);
            }
        });
        // A 400 answer with an empty body reaches onInvalid with alertCode "0" rather than
        // onError.
        assertEquals("invalid 0", awaitOneAnswer());
        new ReST().get(base + "/404", null, null, handler);
        assertEquals("404 ", awaitOneAnswer());
    }
}
