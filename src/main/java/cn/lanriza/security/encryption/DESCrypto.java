/*
 * Encrypts and decrypts with a DES key that crypt derives on every call from the app's package
 * name, the device's ANDROID_ID and a caller alias. Data sealed under one alias therefore opens
 * only on the same device, in the same app, with the same alias. encrypt and decrypt differ only
 * in the cipher mode they pass to crypt.
 */
package cn.lanriza.security.encryption;

import android.content.Context;
import android.provider.Settings;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与设备绑定的 DES 加解密：密钥取 MD5(包名 + ANDROID_ID + 别名) 的前 8 字节，DES/ECB/PKCS5Padding。
 */
public class DESCrypto {

    public static byte[] encrypt(Context context, String keyAlias, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, context, keyAlias, data);
    }

    public static byte[] decrypt(Context context, String keyAlias, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, context, keyAlias, data);
    }

    private static byte[] crypt(int mode, Context context, String keyAlias, byte[] data) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getBytes() uses the platform default charset, so the key bytes depend on that charset as
        // well as on the three strings.
        byte[] seed = MD5Crypto.md5((context.getPackageName() + androidId + keyAlias).getBytes());
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // MD5 gives 16 bytes, and only the first 8 become the key, because DES takes an 8-byte
            // key.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(seed, 8), "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Every checked crypto failure, such as a padding error when decrypting with a
            // different key, reaches callers as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
