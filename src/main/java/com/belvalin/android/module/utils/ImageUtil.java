package com.belvalin.android.module.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理相关
 */

public class ImageUtil {

    /**
     * 载入指定URI的图片
     * 注意不要在UI线程调用该方法，否则可能引起卡顿或者Application Not responding
     *
     * @param activity 当前Activity
     * @param uri      要载入的图片
     * @return 要载入的图片
     */
    public static
    @Nullable
    Bitmap loadBitmap(Activity activity, Uri uri) throws IOException {
        // 0 selects the default limit of 100 KB in compressToSize.
        return loadBitmap(activity, uri, 0);
    }

    /**
     * 载入指定URI的图片，并设定图片最大的大小
     * 注意不要在UI线程调用该方法，否则可能引起卡顿或者Application Not responding
     *
     * @param activity    要载入图片的Activity
     * @param uri         图片的Uri
     * @param photoMaxLen 载入图片大小的最大值，0表示默认为100KB
     * @return 返回载入的图片Bitmap，如果图片无法解码，返回null
     * @throws IOException IO相关异常，建议调用方打印出日志
     */
    public static
    @Nullable
    Bitmap loadBitmap(Activity activity, Uri uri, int photoMaxLen) throws IOException {
        //根据URI加载图片
        Bitmap loadedBitmap = null;
        InputStream in = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        boundsOptions.inDither = true;
        boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes only the bounds, filling outWidth and outHeight without allocating pixels. This
        // consumes the stream, so it is opened again for the real decode.
        BitmapFactory.decodeStream(in, null, boundsOptions);
        if (in != null) {
            in.close();
        }
        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;
        int sampleSize = 1;

        // BitmapFactory leaves the size at -1 when the data cannot be decoded, so a non-image
        // returns null.
        boolean isPhoto = (width != -1) && (height != -1);
        if (isPhoto) {
            //按较长的一边计算采样率
            if (width >= height && width > 480) {
                // Example: 1920x1080 gives 1920 / 480 = 4. A square image counts by its width; an
                // image under both limits keeps the sample size of 1.
                sampleSize = width / 480;
            } else if (width < height && height > 800) {
                sampleSize = height / 800;
            }
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            BitmapFactory.Options inOptions = new BitmapFactory.Options();
            // The decoder reads one pixel in sampleSize per side and may round it down to a power of two.
            inOptions.inSampleSize = sampleSize;
            inOptions.inDither = true;
            inOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            in = activity.getContentResolver().openInputStream(uri);
            loadedBitmap = BitmapFactory.decodeStream(in, null, inOptions);
            if (in != null) {
                in.close();
            }
            if (loadedBitmap != null) {
                // Only a successfully decoded bitmap goes on to quality compression.
                loadedBitmap = compressToSize(loadedBitmap, photoMaxLen);
            }
        }
        return loadedBitmap;
    }

    /**
     * 质量压缩到指定大小
     *
     * @param bitmap  原始图片
     * @param maxSize 压缩后的大小 0表示默认为100KB
     * @return 质量压缩后的图片
     */
    public static Bitmap compressToSize(Bitmap bitmap, int maxSize) {
        // 0 means 100 * 1024 = 102400 bytes.
        if (maxSize == 0) {
            maxSize = 100 * 1024;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Each pass re-encodes the whole bitmap as JPEG at a lower quality until the byte count
        // fits maxSize.
        while (baos.toByteArray().length > maxSize && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the final JPEG bytes and leaves the input bitmap
        // unchanged.
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * bitmap转为base64
     *
     * @param bitmap 图片
     * @return 成功后的base64位字符串 失败 返回null
     */
    public static String encodeToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap yields a null result.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
                // afterwards.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT inserts line breaks into the output.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
