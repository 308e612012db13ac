/*
 * Reads a whole asset into a string by copying it into memory in 4 KB chunks, then decoding it
 * once.
 */
package com.belvalin.android.module.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets目录下的文本文件
 */
public class AssetFileReader {

    /**
     * @return 文件内容(UTF-8), 读取失败返回""
     */
    public static String read(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding only after all bytes are in means a multi-byte UTF-8 character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
