/*
 * Tests LTNetwork against a JDK HttpServer on a free loopback port, started before each test and
 * stopped after it. The server records each request as its method, URI, Content-Type and body in
 * received. It replies with {"echo": body}, using status 500 for /fail and 201 otherwise, so tests
 * can check both what was sent and how replies are passed back. One test also checks that the pay
 * product model writes null strings as empty ones.
 */
package com.lt.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private String base;
    /** What the server received: "METHOD uri content-type body" */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String request = body.toString(StandardCharsets.UTF_8);
            // getFirst gives null when the header is absent, and that null is written as text into
            // the record.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + request);
            // The body is placed unquoted, so it must itself be JSON; an empty body becomes null,
            // as in {"echo":null}.
            byte[] reply = ("{\"echo\":" + (request.isEmpty() ? "null" : request) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 201, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postJsonSyncSendsJsonAndReturnsTheReply() throws Exception {
        // postJsonSync blocks and returns the status and body; the expected record shows that it
        // sends a POST with application/json.
        LTNetwork.Response response = LTNetwork.postJsonSync(base + "/order", "{\"id\":\"订单1\"}");
        assertEquals("POST /order application/json {\"id\":\"订单1\"}", received.poll());
        assertEquals(201, response.code);
        assertEquals("订单1", JSONObject.parseObject(response.result).getJSONObject("echo").getString("id"));
    }

    private LTNetwork.Response postAsyncAndWait(String url, String json, boolean[] onMain) throws Exception {
        // One-element arrays let the callback lambda store results that the test thread reads
        // afterwards.
        final LTNetwork.Response[] answer = new LTNetwork.Response[1];
        LTNetwork.postJsonAsync(url, json, response -> {
            answer[0] = response;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        // Waits up to 100 rounds of 50 ms, about 5 seconds, idling the main looper each round
        // because the callback is expected to arrive there.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        return answer[0];
    }

    @Test
    public void postJsonAsyncCallsBackOnTheMainLooper() throws Exception {
        final boolean[] onMain = new boolean[1];
        assertEquals("{\"echo\":{\"id\":2}}", postAsyncAndWait(base + "/order", "{\"id\":2}", onMain).result);
        assertTrue(onMain[0]);

        // A failed request still calls back, with the status when one came.
        onMain[0] = false;
        assertEquals(500, postAsyncAndWait(base + "/fail", "{\"id\":3}", onMain).code);
        assertTrue(onMain[0]);
    }

    @Test
    public void sendGetAsyncBuildsTheQueryAndLogsErrors() throws Exception {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("event", "login");
        data.put("user", "u 1");
        LTNetwork.sendGetAsync(base + "/track", data);
        String request = received.poll(5, TimeUnit.SECONDS);
        // A GET carries no Content-Type and no body, so the record ends in "null "; the test also
        // expects the space in u 1 to be absent from the sent query.
        assertEquals("GET /track?event=login&user=u1 null ", request);

        // A closed local port makes the request fail; the failure is expected as a log line under
        // LTConstant.TAG that starts with the full URL, query included.
        LTNetwork.sendGetAsync("http://127.0.0.1:9/track", data);
        String error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LTConstant.TAG)) {
                if (item.msg.startsWith("发送网络请求错误：http://127.0.0.1:9/track?event=login&user=u1")) {
                    error = item.msg;
                }
            }
        }
        assertNotNull(error);
    }

    @Test
    public void modelsWriteNullStringsAsEmptyAndParseBack() {
        LTPayProductInfoWrapper wrapper = new LTPayProductInfoWrapper();
        wrapper.productId = "gem_60";
        wrapper.serverParam = "{\"prepayid\":\"p1\"}";
        // Parsing the toString() output shows the JSON form: unset String fields such as
        // productName come out as "" and still read back as "" after a round trip.
        JSONObject json = JSONObject.parseObject(wrapper.toString());
        assertEquals("", json.getString("productName"));
        LTPayProductInfoWrapper back = JSONObject.parseObject(wrapper.toString(), LTPayProductInfoWrapper.class);
        assertEquals("gem_60", back.productId);
        assertEquals("{\"prepayid\":\"p1\"}", back.serverParam);
        assertEquals("", back.cpOrderNumber);
    }
}
