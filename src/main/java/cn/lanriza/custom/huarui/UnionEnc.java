/*
 * Wraps native RSA key generation, signing and verification from the union-jni library, plus Java
 * helpers that combine hex coding with DES, MD5, RSA and digital envelopes. saveEncrypted
 * DES-encrypts a value, hex-encodes it and writes it to a PreferenceStore under the given key.
 * loadEncrypted reverses those steps and gives DESCrypto the same context and key, so both calls
 * must use the same key. Envelopes are sealed to a hex RSA modulus and opened with a hex private
 * key.
 */
package cn.lanriza.custom.huarui;

import android.content.Context;

import cn.lanriza.foundation.storage.PreferenceStore;
import cn.lanriza.foundation.util.HexUtil;
import cn.lanriza.security.encryption.DESCrypto;
import cn.lanriza.security.encryption.DigitalEnvelope;
import cn.lanriza.security.encryption.MD5Crypto;
import cn.lanriza.security.encryption.RSACrypto;

/**
 * JNI 加解密接口
 * 负责 RSA 密钥对生成、签名与验签功能
 */
public class UnionEnc {

    /**
     * 生成 RSA 密钥对
     * @param context Android 上下文
     * @param alias 密钥别名
     * @param keySize 密钥长度
     * @return 包含公钥和私钥字符串的 KeyPair 对象
     */
    public static native KeyPair generateKeyPair(Context context, String alias, int keySize);

    /**
     * 对指定数据进行签名
     * @param context Android 上下文
     * @param alias 密钥别名
     * @param data 待签名数据
     * @param privateKey 私钥字符串
     * @return 签名结果
     */
    public static native String signForHuarui(Context context, String alias, String data, String privateKey);

    /**
     * 验证签名是否正确
     * @param data 原始数据
     * @param signature 待验证的签名
     * @param publicKey 公钥字符串
     * @return 验签结果，true 表示成功
     */
    public static native boolean verifyForHuarui(String data, String signature, String publicKey);

    static {
        // Runs once when the class is first used; the native methods above cannot link unless this
        // library is loaded before they are called.
        System.loadLibrary("union-jni");
    }

    /**
     * 从 KV 存储中读取数据，并使用 DES 解密
     */
    public static String loadEncrypted(Context context, String key) {
        String value = new PreferenceStore(context).getValue(key);
        // PreferenceStore returns "" for a missing key, so an entry that was never saved or was
        // cleared returns "" without reaching DES.
        if (value == null || "".equals(value)) {
            return "";
        }
        // Reverses saveEncrypted: hex text back to bytes, decrypt with the same key, then build
        // the string with the platform default charset.
        return new String(DESCrypto.decrypt(context, key, HexUtil.decode(value)));
    }

    /**
     * 使用十六进制私钥打开数字信封并返回明文
     */
    public static String openEnvelope(Context context, String keyName, String encryptedText, String privateKeyHex) {
        DigitalEnvelope envelope = DigitalEnvelope.parse(encryptedText);
        return envelope.getPlaintext(context, keyName, HexUtil.decode(privateKeyHex));
    }

    /**
     * 对数据进行 MD5 摘要计算
     */
    public static String md5Hex(String text) {
        // The text is turned into bytes with the platform default charset; md5HexBytes hashes
        // bytes exactly as given.
        return HexUtil.encode(MD5Crypto.md5(text.getBytes()));
    }

    /**
     * 使用公钥对数据进行 RSA 加密，并封装为数字信封
     */
    public static String sealEnvelope(String message, String publicKeyHex) {
        byte[] modulus = HexUtil.decode(publicKeyHex);
        // The hex input is only the modulus; it is paired with public exponent 0x10001 (65537) to
        // build the DER public key the envelope is sealed with.
        byte[] derPublicKey = RSACrypto.pkToDerPk(modulus, 0x10001);
        DigitalEnvelope envelope = DigitalEnvelope.generate(message, derPublicKey);
        return envelope.toString();
    }

    /**
     * 对字节数组进行 MD5 摘要计算
     */
    public static String md5HexBytes(byte[] input) {
        return HexUtil.encode(MD5Crypto.md5(input));
    }

    /**
     * 使用 DES 加密后存储到 KV
     */
    public static void saveEncrypted(Context context, String key, String value) {
        String encoded = value;
        // Null or empty values skip encryption and are written as given, which is how clearAll
        // blanks an entry; loadEncrypted later reads the blank value and returns "".
        if (value != null && !"".equals(value)) {
            byte[] encrypted = DESCrypto.encrypt(context, key, value.getBytes());
            encoded = HexUtil.encode(encrypted);
        }
        new PreferenceStore(context).putValue(key, encoded);
    }

    /**
     * 将字节数组转换为十六进制字符串
     */
    public static String encodeBytes(byte[] input) {
        return HexUtil.encode(input);
    }

    /**
     * 将十六进制字符串转换为字节数组
     */
    public static byte[] decodeBytes(String input) {
        return HexUtil.decode(input);
    }

}
