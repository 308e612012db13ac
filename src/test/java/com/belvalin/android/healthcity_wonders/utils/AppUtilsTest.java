/*
 * Checks two helpers: CookieHelper.syncCookie installs a saved cookie string in the WebView
 * CookieManager for the portal's base URL, and BitmapUtils shrinks a bitmap toward a byte limit
 * and Base64-encodes it.
 */
package com.belvalin.android.healthcity_wonders.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.CookieManager;

import com.belvalin.android.healthcity_wonders.WebUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {

    @Test
    public void storedCookieIsSetForThePortal() {
        CookieHelper.syncCookie(RuntimeEnvironment.getApplication(), "JSESSIONID=abc");
        assertEquals("JSESSIONID=abc", CookieManager.getInstance().getCookie(WebUrls.BASE_URL));
    }

    @Test
    public void photoIsCompressedEvenBelowTheSmallestJpegAndEncoded() {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // a 1-byte limit used to drive the quality below 0, which compress() rejects
        Bitmap small = BitmapUtils.compressToSize(photo, 1);
        // Even a limit far below any possible JPEG size must still return a bitmap instead of
        // failing.
        assertNotNull(small);
        byte[] jpeg = Base64.decode(BitmapUtils.toBase64(small), Base64.DEFAULT);
        // Decoding the Base64 back into a 120-pixel-wide image shows that the bytes are a valid
        // image and that the width survived compression.
        assertEquals(120, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
