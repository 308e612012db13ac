package com.quarovia.location.ipsmap.utils;

import android.os.Looper;
import android.util.Base64;

import com.quarovia.location.ipsmap.IpsMapSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's events reach the analytics endpoint set in the manifest, on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;

    @After
    public void stopServer() {
        // stop(0) stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void shareLocationEventIsSentToTheLocalEndpoint() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8093), 0);
        server.createContext("/track", exchange -> {
            String body = read(exchange.getRequestBody());
            // Takes the text after the first data= up to the next &; for example
            // data=abc%3D&verbose=1 gives abc=, which is then Base64-decoded.
            String data = URLDecoder.decode(body.substring(body.indexOf("data=") + 5).split("&")[0], "UTF-8");
            received.add(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
            // Replies 200 with a one-byte body, the length the second argument declares.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        server.start();
        // The tracker's static context is set before any event is tracked.
        IpsMapSdk.context = RuntimeEnvironment.getApplication();

        AnalyticsTracker.trackShareLocation();
        AnalyticsTracker.getMixpanel().flush();
        StringBuilder batches = new StringBuilder();
        // Up to 400 polls of 50 ms, about 20 seconds, stopping once the event name appears in any
        // batch received.
        for (int i = 0; i < 400 && batches.indexOf("Location Share My Location") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String batch = received.poll(50, TimeUnit.MILLISECONDS);
            if (batch != null) {
                batches.append(batch);
            } else if (i % 20 == 0) {
                AnalyticsTracker.getMixpanel().flush();
            }
        }
        assertTrue("no share event reached 127.0.0.1:8093: " + batches, batches.indexOf("Location Share My Location") >= 0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream; a return of 0 also ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
