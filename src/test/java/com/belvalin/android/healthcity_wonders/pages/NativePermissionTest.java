/*
 * Exercises the bridge's nativePermission handler, through which the page asks for a location, a
 * QR scan, photos, device facts, a call or SMS, and the indoor map. Each test sends a request
 * named by type with a callBackMethod of on_<type>. It then plays the other side of whatever the
 * app starts: a camera frame, a picker result, a permission answer or a location fix. Native's
 * reply is read from the last javascript: URL loaded into the page. Graphics run in native mode,
 * so bitmaps are really encoded and decoded.
 */
package com.belvalin.android.healthcity_wonders.pages;

import static com.belvalin.android.healthcity_wonders.pages.PageSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.belvalin.android.healthcity_wonders.Page;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushWebFragment;
import com.belvalin.android.module.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorActivity;
import com.fenrovia.cloud.BuildingDataServer;
import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.LocalParse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativePermissionTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened by reflection and read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static JSONObject ask(JpushActivity activity, String type, JSONObject params) throws Exception {
        // The reply comes back under handler on_<type>. ask returns the last message already sent,
        // which is null while the answer is still waiting, as it is for location.
        JSONObject msg = new JSONObject().put("type", type).put("callBackMethod", "on_" + type);
        send(webView(activity), "nativePermission", params == null ? msg : msg.put("params", params));
        return Page.lastMessage(webView(activity));
    }

    private static JSONObject answer(JpushActivity activity) throws Exception {
        // The reply's data is itself a JSON string, so it is parsed a second time.
        return new JSONObject(Page.lastMessage(webView(activity)).getString("data"));
    }

    /** A 200x200 picture in external storage, as a camera or the gallery leaves it. */
    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // One opaque colour fills the picture, so a pixel read after the round trip can be checked
        // against it.
        bitmap.eraseColor(0xFFCC2222);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap image(String dataUrl) {
        // Assumes a PNG data URL and strips its fixed prefix before decoding the Base64 body.
        byte[] bytes = Base64.decode(dataUrl.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void locationAnswersOnceTheFixArrivesAndStopsPolling() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        JpushActivity activity = openPage();
        // There is no answer yet: the location reply waits for a fix, and a location client is
        // started to get one.
        assertNull(ask(activity, "location", null));
        JpushWebFragment page = page(activity);
        assertNotNull(page.locationClient);

        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(32.0);
        fix.setLongitude(120.9);
        fix.setCity("南通市");
        // The fix goes straight to the fragment's listener; the 500 ms idle lets the posted reply
        // reach the page.
        page.locationListener.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        JSONObject msg = Page.lastMessage(webView(activity));
        assertEquals("on_location", msg.getString("handlerName"));
        JSONObject data = new JSONObject(msg.getString("data"));
        // The coordinates come back as strings built from the doubles, so 32.0 keeps its trailing
        // zero.
        assertEquals("32.0", data.getString("latitude"));
        assertEquals("120.9", data.getString("longitude"));
        // The client is dropped after answering. Loading about:blank and waiting 3 s then shows
        // that nothing more was sent, since any further reply would replace the last loaded URL.
        assertNull(page.locationClient);
        webView(activity).loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void qrCodeFromACameraFrameReachesThePage() throws Exception {
        grant(Manifest.permission.CAMERA);
        JpushActivity activity = openPage();
        ask(activity, "qrCodeScan", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is a square whose side is the preview's height, drawn at the top left of the
        // frame.
        BitMatrix qr = new QRCodeWriter().encode("HOS-000123", BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame: width*height luminance bytes, then half as many again for colour. For
        // example, 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xFF luminance is white. Dark modules become 0 in the luminance rows, each width bytes
        // long, and the colour bytes stay at 0xFF.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) frame[y * size.width + x] = 0;
            }
        }
        // The scanner decodes the frame and finishes with its result. The test then hands that
        // result back to the page's activity, as the system would.
        scanner.onPreviewFrame(frame, camera);
        assertTrue(scanner.isFinishing());

        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        JSONObject msg = Page.lastMessage(webView(activity));
        assertEquals("on_qrCodeScan", msg.getString("handlerName"));
        assertEquals("{\"code\":\"HOS-000123\"}", msg.getString("data"));
    }

    @Test
    public void cameraPhotoIsSentAsBase64() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JpushActivity activity = openPage();
        // maxCount 1 takes the single-photo path through the camera.
        ask(activity, "camera", new JSONObject().put("maxCount", 1).put("maxBytes", 50000));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera is told where to write. Standing in for it, the test writes the picture to
        // the fragment's photoFile.
        assertNotNull(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        picture(page(activity).photoFile);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
        // The 200-pixel picture, within maxBytes 50000, comes back at full width. The pixel is
        // compared as a number within a small tolerance for encoding changes.
        Bitmap sent = image(answer(activity).getString("avatar"));
        assertEquals(200, sent.getWidth());
        assertEquals(0xFFCC2222, sent.getPixel(25, 25), 0x080808);
    }

    @Test
    public void galleryPhotoIsResolvedToItsFileAndSent() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        JpushActivity activity = openPage();
        ask(activity, "photoLibrary", new JSONObject().put("maxCount", 1).put("maxBytes", 50000));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

        File photo = picture(new File(Environment.getExternalStorageDirectory(), "gallery.png"));
        // The gallery answers with a file URI, which the page resolves to its file and encodes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertEquals(200, image(answer(activity).getString("avatar")).getWidth());
    }

    @Test
    public void severalPhotosOpenOnlyThePickerOnGrantAndAllAreSent() throws Exception {
        JpushActivity activity = openPage();
        ask(activity, "photoLibrary", new JSONObject().put("maxCount", 3).put("maxBytes", 50000));
        // Without READ_EXTERNAL_STORAGE the page first asks for it, which Robolectric records as a
        // started request-permissions activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant reaches the fragment through its own callback. One grant must open the
        // multi-photo picker exactly once and start nothing else.
        page(activity).onRequestPermissionsResult(293, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNull("one grant opens one picker", shadowOf(activity).getNextStartedActivityForResult());

        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        // The picker asks the system for images, and two files come back as ClipData. The picker's
        // result is then passed on to the page's activity.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        File dir = Environment.getExternalStorageDirectory();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(new File(dir, "a.png"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(new File(dir, "b.png")))));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, chosen);

        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        JSONObject data = answer(activity);
        assertEquals(2, data.getJSONArray("images").length());
        assertEquals(200, image(data.getJSONArray("images").getString(1)).getWidth());
    }

    @Test
    public void versionMacUnreadCountAndPhone() throws Exception {
        JpushActivity activity = openPage();
        // version, macAddress and getUnReadMsgCount answer at once, so ask returns each reply
        // directly.
        assertEquals("1.1.8", new JSONObject(ask(activity, "version", null).getString("data")).getString("version"));
        assertTrue(new JSONObject(ask(activity, "macAddress", null).getString("data")).has("macAddress"));
        assertEquals(0, new JSONObject(ask(activity, "getUnReadMsgCount", null).getString("data")).getInt("unReadMsgCount"));

        // call mode opens the dialler with the number; sms mode opens a SENDTO intent with the
        // text in sms_body.
        ask(activity, "phone", new JSONObject().put("mode", "call").put("phoneNumber", "051288880000"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:051288880000", dial.getDataString());

        ask(activity, "phone", new JSONObject().put("mode", "sms").put("phoneNumber", "10086").put("content", "预约"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("预约", sms.getStringExtra("sms_body"));
    }

    @Test
    public void toIpsmapOpensTheIndoorMap() throws Exception {
        JpushActivity activity = openPage();
        // mapId and targetId become the map_id and request_target_id extras. Without targetId,
        // that extra is left out.
        ask(activity, "toIpsmap", new JSONObject().put("mapId", "map-001").put("targetId", "room-12"));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(IpsMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("map-001", map.getStringExtra("map_id"));
        assertEquals("room-12", map.getStringExtra("request_target_id"));

        ask(activity, "toIpsmap", new JSONObject().put("mapId", "map-002"));
        map = shadowOf(activity).getNextStartedActivity();
        assertEquals("map-002", map.getStringExtra("map_id"));
        assertFalse(map.hasExtra("request_target_id"));

        // the SDK as the app started it, with the app's own key, opens the demo building
        BuildingDataServer building = new BuildingDataServer(new File("stubs/building-server"));
        // The local server listens on the port of the cloud server URL in the SDK's string
        // resource.
        building.start(Uri.parse(activity.getString(com.quarovia.ipsmap.R.string.ips_location_cloud_server)).getPort());
        try {
            // Waits until the SDK has recorded the app before asking for the map, then until the
            // floor picker has two children.
            LocalParse.await(() -> IpsMapSdk.appRecord != null);
            ask(activity, "toIpsmap", new JSONObject().put("mapId", LocalParse.MAP_ID));
            ActivityController<IpsMapActivity> indoor = Robolectric.buildActivity(IpsMapActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            LocalParse.await(() -> ((ViewGroup) indoor.get().findViewById(com.quarovia.ipsmap.R.id.floor_picker)).getChildCount() == 2);
            // The activity is taken down before the server stops, and finally stops the server
            // even when a wait fails.
            indoor.pause().stop().destroy();
        } finally {
            building.stop();
        }
    }
}
