/*
 * Encrypts a PIN under triple DES. The hex key is widened to 24 bytes, and PinEnc.pinField builds
 * the PIN into one 8-byte block. That block is encrypted in ECB, or in CBC when an IV is given,
 * and returned as uppercase hex.
 */
package cn.lanriza.security.encryption;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.lanriza.foundation.result.ResultCode;
import cn.lanriza.foundation.util.HexUtil;

/**
 * PIN 对称加密：ISO 9564 格式 0 的 PIN 字段（见 PinEnc）以 3DES 加密，结果为大写 HEX。
 */
public class PINCrypto {

    /**
     * @param plain PIN，4 到 12 位数字
     * @param iv    8 字节 HEX；为 null 时用 ECB，否则用 CBC
     * @param key   16 字节（双倍长，K1K2K1）或 24 字节 HEX 的 3DES 密钥
     */
    public static String encrypt(String plain, String iv, String key) {
        byte[] keyBytes = HexUtil.decode(key);
        // Any length other than 16 or 24 bytes is rejected before a cipher is created.
        if (keyBytes.length != 16 && keyBytes.length != 24) {
            throw new IllegalArgumentException(ResultCode.KEY_LENGTH_WRONG.getMessage());
        }
        // A 16-byte K1K2 key becomes K1K2K1: the first 8 bytes are copied again into the last
        // slot. A 24-byte key is copied unchanged, with bytes 16 to 23 landing in place.
        byte[] tripleKey = new byte[24];
        System.arraycopy(keyBytes, 0, tripleKey, 0, 16);
        System.arraycopy(keyBytes, keyBytes.length == 16 ? 0 : 16, tripleKey, 16, 8);
        try {
            // NoPadding works because the PIN field is always exactly 8 bytes, which is one DES
            // block.
            Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(tripleKey, "DESede");
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                // The IV must decode to 8 bytes. Any other length makes init throw, and the caller
                // then sees IllegalStateException.
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(HexUtil.decode(iv)));
            }
            return HexUtil.encode(cipher.doFinal(PinEnc.pinField(plain)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
