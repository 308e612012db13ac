/*
 * Converts between byte arrays and hex text: encode writes two uppercase digits per byte, high
 * nibble first, and decode reverses the pairing, so decode(encode(b)) returns the same bytes.
 */
package cn.lanriza.foundation.util;

/**
 * 十六进制编解码，编码输出大写
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that the shift carries into a negative byte: for 0xAB
            // (-85), -85 >> 4 is -6, and -6 & 0x0F is 10, which picks 'A'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 大小写均可；奇数长度或非十六进制字符抛出 IllegalArgumentException
     */
    public static byte[] decode(String hex) {
        // This check runs before any allocation, so a string like "ABC" fails at once instead of
        // silently dropping its last digit.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // Example: "7f" gives hi 7 and lo 15, so (7 << 4) | 15 is 127.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
