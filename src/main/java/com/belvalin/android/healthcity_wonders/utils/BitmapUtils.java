/*
 * Loads a picture from a content URI at reduced resolution, re-encodes it as JPEG until it fits a
 * byte limit, and converts bitmaps to Base64 JPEG text. loadSampledBitmap opens the URI twice. The
 * first, bounds-only decode gives the dimensions. The second decode applies a sample size, and its
 * result goes through compressToSize. toBase64 recycles the bitmap it is given.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.belvalin.android.module.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Returns null when the bounds pass cannot read a size; max is the byte limit handed to
     * compressToSize, where 0 means 102400 bytes.
     */
    public static Bitmap loadSampledBitmap(Activity activity, Uri uri, int max ) throws FileNotFoundException,IOException{
        //获取本地Bitmap资源
        InputStream input = activity.getContentResolver().openInputStream(uri);
        //进行tmpOptions的设置
        BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        tmpOptions.inJustDecodeBounds = true;
        tmpOptions.inDither = true;
        tmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, tmpOptions);
        input.close();

        int width = tmpOptions.outWidth;
        int height = tmpOptions.outHeight;

        // The decoder reports -1 for both sizes when it could not read the image.
        if (width == -1 || height == -1) {
            return null;
        }

        int inSampleSize = 1;

        // 1920x1080 gives 1920 / 480 = 4, 1080x1920 gives 1920 / 800 = 2 and a 960x960 square
        // gives 2. Images within 480 or 800 fall to the else branch and keep their size. The
        // decoder rounds the value down to a power of two, so 6 acts as 4.
        if ((width >= height) && (width > 480)) {
            inSampleSize = (int) (width / 480f);
        } else if ((width < height) && (height > 800)) {
            inSampleSize = (int) (height / 800f);
        } else {
            inSampleSize = 1;
        }

        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


        // The stream has to be opened again because the bounds pass consumed the first one, which
        // is now closed.
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, opts);
        input.close();
        bitmap = compressToSize(bitmap, max);
        return bitmap;
    }

    /**
     * 将图片压缩到指定大小
     */
    public static Bitmap compressToSize(Bitmap bitmapOri, int MaxFileSize) {
        int MAX_FILE_SIZE = MaxFileSize;
        if(MAX_FILE_SIZE == 0){
            MAX_FILE_SIZE = 102400;		//100KB
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first pass inside the loop repeats quality 100, and later passes step through 90, 80
        // and down to 0. If the output is still over the limit at quality 0, the loop ends with
        // that output.
        int quality = 100;
        bitmapOri.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while(out.toByteArray().length > MAX_FILE_SIZE && quality >= 0){				//循环判断压缩后图片是否超过限制大小
            out.reset();
            bitmapOri.compress(Bitmap.CompressFormat.JPEG, quality, out);	//按quality压缩，把压缩后的数据存放到out中
            quality = quality-10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
        LogUtil.info("Bitmapsize==" , out.toByteArray().length +"");
        // Decoding the final JPEG bytes yields a new bitmap; bitmapOri itself is not recycled
        // here.
        return BitmapFactory.decodeStream(isBm, null, null);

    }

    /**
     * Returns null for a null bitmap or when writing fails. Base64.DEFAULT wraps the output with
     * line breaks every 76 characters.
     */
    public static String toBase64(Bitmap bitmapSrc) {
        Bitmap bitmap = bitmapSrc;
        ByteArrayOutputStream baos=null;
        String string=null;
        try {
            if(bitmap != null){
                baos=new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] byteArray = baos.toByteArray();
                string=Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                if(baos != null){
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(bitmap != null){
                // The caller's bitmap is recycled on every non-null path, so it cannot be drawn or
                // reused after this call.
                bitmap.recycle();
            }
        }
        return string;
    }

}
