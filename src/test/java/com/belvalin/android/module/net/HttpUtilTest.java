/*
 * Starts a private PortalServer on a free port for each test and stops it afterwards. It checks
 * that HttpUtil keeps the JSESSIONID from a GET in its static cookie field and sends it with later
 * POSTs and GETs. setBaseUrl rebuilds the static URL fields, so it runs before any of them is
 * read.
 */
package com.belvalin.android.module.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.android.portal.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private final PortalServer portal;

    public HttpUtilTest() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        portal = PortalServer.start(0);
    }

    @After
    public void stop() {
        portal.stop();
    }

    @Test
    public void sessionCookieFromGetGoesWithLaterRequests() {
        HttpUtil.setBaseUrl(portal.url());
        assertEquals(portal.url() + "/ignore/login", HttpUtil.loginUrl);
        portal.store("/ignore/login", "{\"state\":true}");

        // The static cookie is cleared first, so the JSESSIONID asserted below must come from this
        // GET and not from an earlier test.
        HttpUtil.cookie = "";
        assertEquals("{\"state\":true}", HttpUtil.httpGet(HttpUtil.loginUrl, 5000));
        assertTrue(HttpUtil.cookie.startsWith("JSESSIONID="));

        // The body is form-encoded; the percent-escaped UTF-8 bytes decode to the name the portal
        // reads back.
        assertEquals("{\"state\":true}", HttpUtil.httpPost(HttpUtil.updateUserUrl, "name=%E5%BC%A0&age=3"));
        PortalServer.Received post = portal.received("/app/app/updateByUserid").get(0);
        assertEquals("张", post.param("name"));
        assertEquals(HttpUtil.cookie, post.cookie);

        // On this path the portal answers a GET with the body last posted to it, so the same
        // encoded string comes back.
        assertEquals("name=%E5%BC%A0&age=3", HttpUtil.httpGetWithCookie(HttpUtil.updateUserUrl));
        // a page the portal does not have gives an empty result
        assertEquals("", HttpUtil.httpGetWithCookie(HttpUtil.queryLastUrl));
        // The cookie travels even on a request whose page does not exist.
        assertEquals(HttpUtil.cookie, portal.received("/app/app/queryLast").get(0).cookie);
    }
}
