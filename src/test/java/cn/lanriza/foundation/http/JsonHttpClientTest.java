/*
 * Runs JsonHttpClient against an in-process HTTP server on a free loopback port. The server echoes
 * every posted body and answers /missing with 404 and no body. The success test checks the JSON
 * round trip: postAndParse serializes an object, and the echoed reply maps back into the same
 * type. postJson and postRaw return the reply text. The failure tests show that HTTP errors,
 * refused connections, bad URLs and silent servers never throw; each one comes back as the JSON
 * form of a ResultCode.
 */
package cn.lanriza.foundation.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.lanriza.foundation.result.ResultCode;
import cn.lanriza.foundation.util.StreamUtil;

public class JsonHttpClientTest {

    /**
     * Public fields with a public no-argument constructor, so the JSON mapper can write and read
     * them.
     */
    public static class Order {
        public String orderNo;
        public int amount;
    }

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes the posted body; /missing answers 404
        server.createContext("/", exchange -> {
            String body = StreamUtil.readString(exchange.getRequestBody());
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] out = body.getBytes("UTF-8");
            // A length of -1 sends the 404 with no body at all, so the client has only the status
            // line to report.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : out.length);
            if (!missing) {
                OutputStream os = exchange.getResponseBody();
                os.write(out);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsJsonAndParsesTheReply() {
        Order order = new Order();
        order.orderNo = "A001";
        order.amount = 250;
        Order back = JsonHttpClient.postAndParse(base + "/echo", order, Order.class);
        assertEquals("A001", back.orderNo);
        assertEquals(250, back.amount);
        // The non-ASCII value comes back literally, so postJson neither escapes it nor loses it on
        // the way.
        assertEquals("{\"k\":\"值\"}", JsonHttpClient.postJson(base + "/echo", Collections.singletonMap("k", "值")));
        assertEquals("raw", JsonHttpClient.postRaw(base + "/echo", "raw"));
    }

    @Test
    public void failuresComeBackAsResultCodeJson() throws Exception {
        // An HTTP error becomes code "404" with the reason phrase as message.
        assertEquals("{\"code\":\"404\",\"message\":\"Not Found\"}", JsonHttpClient.postRaw(base + "/missing", "x"));
        int closedPort;
        // Binding a socket and closing it again leaves a port with nothing listening, so the later
        // connect is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        assertEquals(ResultCode.CONNECTION_FAIL.toJson(), JsonHttpClient.postRaw("http://127.0.0.1:" + closedPort + "/", "x"));
        // fromCode finds the constant by its code string, and toJson renders that code and
        // message.
        assertEquals("{\"code\":\"800205\",\"message\":\"连接失败\"}", ResultCode.fromCode("800205").toJson());
        // A URL with no scheme fails before any connection and maps to MALFORMED_URL_EXCEPTION.
        assertEquals(ResultCode.MALFORMED_URL_EXCEPTION.toJson(), JsonHttpClient.postRaw("nowhere", "x"));
    }

    /**
     * The test passes only if the client gives up on its own, and reports IO_EXCEPTION, well
     * within the 60-second limit.
     */
    @Test(timeout = 60000)
    public void aServerThatNeverAnswersTimesOut() throws Exception {
        // the connection is taken but no reply ever comes
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            assertEquals(ResultCode.IO_EXCEPTION.toJson(), JsonHttpClient.postRaw("http://127.0.0.1:" + silent.getLocalPort() + "/", "x"));
        }
    }
}
