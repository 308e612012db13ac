/*
 * Reads an input stream to its end into memory in 4096-byte chunks and returns the bytes as UTF-8
 * text, closing the stream even when a read throws.
 */
package cn.lanriza.foundation.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * 读完整个流并按 UTF-8 转为字符串，读完后关闭流
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding runs only after every chunk is collected, so a multi-byte character split
        // across two reads still decodes whole.
        return out.toString("UTF-8");
    }
}
