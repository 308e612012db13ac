/*
 * Returns the 16-byte MD5 digest of a byte array and turns the checked missing-algorithm exception
 * into IllegalStateException.
 */
package cn.lanriza.security.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Crypto {

    public static byte[] md5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
