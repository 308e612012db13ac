package com.belvalin.android.module.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleHelpersTest {

    /**
     * Seed 1 makes the pixels repeatable, and random colours resist compression, so byte limits
     * really force the quality down. Alpha is forced to opaque, and nextInt's bound excludes
     * 0xFFFFFF itself.
     */
    private static Bitmap noise(int w, int h) {
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        return bitmap;
    }

    private static File png(Activity activity, int w, int h) throws Exception {
        // The size is part of the name, so the three images written in one test never overwrite
        // each other.
        File file = new File(activity.getCacheDir(), "photo" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void imageIsSampledCompressedAndEncoded() throws Exception {
        // The built activity supplies both the context and the cache directory used by png().
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap loaded = ImageUtil.loadBitmap(activity, Uri.fromFile(png(activity, 1200, 600)), 20 * 1024);
        // the longer side 1200 / 480 gives a sample size of 2
        assertEquals(600, loaded.getWidth());
        byte[] jpeg = Base64.decode(ImageUtil.encodeToBase64(loaded), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the Base64 text decodes to a JPEG and
        // not to the source PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The height is 300 because 1200x600 sampled by 2 gives 600x300, so encoding keeps the
        // loaded size.
        assertEquals(300, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
        // a small image keeps its size; a square one is sampled by its side over 480
        assertEquals(240, ImageUtil.loadBitmap(activity, Uri.fromFile(png(activity, 240, 120)), 0).getWidth());
        // For 960x960: 960 / 480 = 2, so the side becomes 480.
        assertEquals(480, ImageUtil.loadBitmap(activity, Uri.fromFile(png(activity, 960, 960)), 0).getWidth());
    }

    /**
     * A 1-byte limit is below any JPEG of a 200x200 noise bitmap, so compression runs down to its
     * lowest quality; the test only needs a non-null result.
     */
    @Test
    public void limitBelowTheSmallestJpegStopsAtQualityZero() {
        // the loop used to go on to quality -10, which compress() rejects
        assertNotNull(ImageUtil.compressToSize(noise(200, 200), 1));
    }

    @Test
    public void jsonIsIndentedAndUnicodeUnescaped() {
        assertEquals("{\n\t\"a\":[\n\t\t1,\n\t\t2\n\t]\n}", JsonUtil.formatJson("{\"a\":[1,2]}"));
        assertEquals("健康 \"城市\"", JsonUtil.unescapeUnicode("\\u5065\\u5EB7 \\\"\\u57ce\\u5e02\\\""));
    }

    @Test
    public void loggerLinesGetChangingTagDigits() {
        // Clearing the captured logs and earlier adapters means only this test's lines are
        // counted, each printed once.
        ShadowLog.clear();
        Logger.clearLogAdapters();
        // The pretty format splits one message into several framed lines, each passed to the log
        // strategy on its own, so one Logger.i gives more than two lines.
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder()
                .logStrategy(new RandomTagLogger()).tag("HC").build()));
        Logger.i("hello");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertTrue(logs.size() > 2);
        for (int i = 1; i < logs.size(); i++) {
            assertEquals(Log.INFO, logs.get(i).type);
            // The tag is one changing character followed by the configured "HC"; startsWith allows
            // anything after it.
            assertTrue(logs.get(i).tag.substring(1).startsWith("HC"));
            // Every line's first tag character must differ from the one on the line before it.
            assertNotEquals(logs.get(i - 1).tag.charAt(0), logs.get(i).tag.charAt(0));
        }
    }
}
