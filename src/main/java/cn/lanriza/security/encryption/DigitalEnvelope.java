/*
 * Seals a UTF-8 message for the holder of an RSA key and opens it again. generate makes a fresh
 * 16-byte session key, wraps it with the RSA public key, and encrypts the message under it with
 * AES. toString and parse convert an envelope to and from its dotted hex text. getPlaintext first
 * recovers the private key through DESCrypto, then unwraps the session key and decrypts the
 * message. The two arrays are held as passed in, without copies.
 */
package cn.lanriza.security.encryption;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.lanriza.foundation.util.HexUtil;

/**
 * 数字信封：随机 AES-128 会话密钥经 RSA/PKCS1 加密，消息经会话密钥 AES/ECB/PKCS5Padding 加密。
 * 文本形式为 "会话密钥密文HEX.消息密文HEX"。
 */
public class DigitalEnvelope {

    private static final String KEY_CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String DATA_CIPHER = "AES/ECB/PKCS5Padding";

    /**
     * The session key as wrapped by RSA, which only the matching private key unwraps.
     */
    private final byte[] encryptedKey;
    /**
     * The message encrypted under the session key.
     */
    private final byte[] encryptedData;

    private DigitalEnvelope(byte[] encryptedKey, byte[] encryptedData) {
        this.encryptedKey = encryptedKey;
        this.encryptedData = encryptedData;
    }

    public static DigitalEnvelope parse(String text) {
        // The dot is escaped because split takes a regex. Hex holds no dots, so a valid text gives
        // exactly two parts. "AB." splits to a single part, because split drops trailing empty
        // strings, and is rejected.
        String[] parts = text.split("\\.");
        if (parts.length != 2) {
            throw new IllegalArgumentException("not an envelope");
        }
        // An odd-length or non-hex part makes HexUtil.decode throw IllegalArgumentException.
        return new DigitalEnvelope(HexUtil.decode(parts[0]), HexUtil.decode(parts[1]));
    }

    /**
     * @param derPublicKey PKCS#1 RSAPublicKey DER（见 RSACrypto.pkToDerPk）
     */
    public static DigitalEnvelope generate(String msg, byte[] derPublicKey) {
        // Sixteen random bytes form an AES-128 key, new for every envelope.
        byte[] sessionKey = new byte[16];
        new SecureRandom().nextBytes(sessionKey);
        try {
            // RSACrypto.doFinal takes any transformation and Key, so it serves for both the RSA
            // wrap and the AES step below.
            byte[] key = RSACrypto.doFinal(KEY_CIPHER, Cipher.ENCRYPT_MODE, RSACrypto.derToPublicKey(derPublicKey), sessionKey);
            byte[] data = RSACrypto.doFinal(DATA_CIPHER, Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                    msg.getBytes(StandardCharsets.UTF_8));
            return new DigitalEnvelope(key, data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param privateKey 以 DESCrypto(context, keyName) 加密保存的 PKCS#8 私钥，即 UnionEnc.generateKeyPair 给出的私钥
     */
    public String getPlaintext(Context context, String keyName, byte[] privateKey) {
        try {
            // The stored key must be decrypted with the same context and keyName it was sealed
            // under. Otherwise the DES step or the key parsing fails, and either failure reaches
            // the caller as IllegalStateException.
            byte[] privateKeyDer = DESCrypto.decrypt(context, keyName, privateKey);
            byte[] sessionKey = RSACrypto.doFinal(KEY_CIPHER, Cipher.DECRYPT_MODE, RSACrypto.pkcs8ToPrivateKey(privateKeyDer), encryptedKey);
            return new String(RSACrypto.doFinal(DATA_CIPHER, Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                    encryptedData), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // This is the exact text that parse reads back.
        return HexUtil.encode(encryptedKey) + "." + HexUtil.encode(encryptedData);
    }
}
