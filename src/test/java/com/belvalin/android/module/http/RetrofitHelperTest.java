/*
 * Exercises the ApiService built by RetrofitHelper against the shared PortalServer. It covers a
 * multipart upload with a header map and a file part, and an image upload and a file download
 * returned as RxJava observables. api() re-initialises ModuleManager with the portal's URL every
 * time before the service is fetched.
 */
package com.belvalin.android.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.http.api.ApiService;
import com.belvalin.android.portal.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHelperTest {

    private ApiService api() throws Exception {
        PortalServer portal = PortalServer.shared();
        ModuleManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new ConfigOption().setDebug(true).setBaseUrl(portal.url() + "/"));
        return RetrofitHelper.getInstance().getApiService();
    }

    @Test
    public void multipartUploadCarriesItsHeadersAndFiles() throws Exception {
        Map<String, RequestBody> files = new HashMap<>();
        // Retrofit writes a part-map key into the part's Content-Disposition as name="key". The
        // quotes in this key therefore yield name="file"; filename="a.txt", which the portal sees
        // as a file part.
        files.put("file\"; filename=\"a.txt", RequestBody.create(MediaType.parse("text/plain"), "hello"));
        // execute() runs the call synchronously on the test thread.
        String reply = api().uploadMultipart("pz/upload", Collections.singletonMap("token", "t1"), "a.txt", files)
                .execute().body().string();
        assertEquals("{\"state\":true}", reply);
        PortalServer.Received upload = PortalServer.shared().received("/pz/upload").get(0);
        assertTrue(upload.body.contains("filename=\"a.txt\""));
        assertTrue(upload.body.contains("hello"));
    }

    @Test
    public void imageUploadAndDownloadAreObservables() throws Exception {
        RequestBody image = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xFF, (byte) 0xD8});
        // blockingFirst waits on the test thread for the observable's first item, so no scheduler
        // setup is needed.
        assertEquals("{\"state\":true}", api().uploadImage("pz/image", image).blockingFirst().string());
        PortalServer.shared().store("/files/a.txt", "stored");
        // downloadFile is given an absolute URL, which Retrofit uses instead of the base URL.
        assertEquals("stored", api().downloadFile(PortalServer.shared().url() + "/files/a.txt").blockingFirst().string());
    }
}
