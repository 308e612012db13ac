/*
 * Public-key PIN encryption with RSA or SM2. Each of the eight public methods picks the plaintext
 * (the format-0 field or the raw UTF-8 PIN) and the padding or ciphertext layout. It then hands
 * off to the shared rsa or sm2 helper, which returns uppercase hex. RSA keys arrive as hex of
 * PKCS#1 DER. SM2 keys arrive as the hex X and Y coordinates of a point on sm2p256v1. pinField is
 * package-visible because PINCrypto builds its block with it too.
 */
package cn.lanriza.security.encryption;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import cn.lanriza.foundation.util.HexUtil;

/**
 * PIN 公钥加密，结果为大写 HEX。
 * 通道决定明文：A 为 ISO 9564 格式 0 的 PIN 字段（不异或卡号，8 字节），B 为 PIN 原文的 UTF-8 字节。
 * 模式决定填充或密文排列：RSA 模式 A 为 PKCS#1 v1.5，模式 B 为 OAEP(SHA-1)；SM2 模式 A 为 C1C3C2，模式 B 为 C1C2C3。
 * 方法字母：A = 通道 A/模式 A，B = 通道 B/模式 A，C = 通道 B/模式 B，D = 通道 A/模式 B。
 */
public class PinEnc {

    private static final String RSA_PKCS1 = "RSA/ECB/PKCS1Padding";
    /**
     * OAEP with SHA-1 for both the digest and MGF1.
     */
    private static final String RSA_OAEP = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

    public static String rsaEncA(String pin, String derKeyHex) {
        return rsa(RSA_PKCS1, pinField(pin), derKeyHex);
    }

    public static String rsaEncB(String pin, String derKeyHex) {
        return rsa(RSA_PKCS1, pin.getBytes(StandardCharsets.UTF_8), derKeyHex);
    }

    public static String rsaEncC(String pin, String derKeyHex) {
        return rsa(RSA_OAEP, pin.getBytes(StandardCharsets.UTF_8), derKeyHex);
    }

    public static String rsaEncD(String pin, String derKeyHex) {
        return rsa(RSA_OAEP, pinField(pin), derKeyHex);
    }

    public static String sm2EncA(String pin, String qX, String qY) {
        return sm2(SM2Engine.Mode.C1C3C2, pinField(pin), qX, qY);
    }

    public static String sm2EncB(String pin, String qX, String qY) {
        return sm2(SM2Engine.Mode.C1C3C2, pin.getBytes(StandardCharsets.UTF_8), qX, qY);
    }

    public static String sm2EncC(String pin, String qX, String qY) {
        return sm2(SM2Engine.Mode.C1C2C3, pin.getBytes(StandardCharsets.UTF_8), qX, qY);
    }

    public static String sm2EncD(String pin, String qX, String qY) {
        return sm2(SM2Engine.Mode.C1C2C3, pinField(pin), qX, qY);
    }

    /**
     * ISO 9564 格式 0 的 PIN 字段：'0'、PIN 长度、PIN 数字，余下以 F 填满 16 个半字节。PIN 须为 4 到 12 位数字。
     */
    static byte[] pinField(String pin) {
        // The regex allows only ASCII digits and 4 to 12 of them, so the field never needs more
        // than 14 of its 16 nibbles.
        if (!pin.matches("[0-9]{4,12}")) {
            throw new IllegalArgumentException("PIN must be 4 to 12 digits");
        }
        // Example: "1234" gives "0" + "4" + "1234" = "041234", which is padded with ten F to
        // "041234FFFFFFFFFF" and decoded to 8 bytes. A 12-digit PIN puts a lowercase "c" here,
        // which decode accepts.
        StringBuilder field = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (field.length() < 16) {
            field.append('F');
        }
        return HexUtil.decode(field.toString());
    }

    private static String rsa(String transformation, byte[] block, String derKeyHex) {
        try {
            // The DER key is hex-decoded and parsed again on every call, and no key object is kept
            // between calls.
            return HexUtil.encode(RSACrypto.doFinal(transformation, Cipher.ENCRYPT_MODE,
                    RSACrypto.derToPublicKey(HexUtil.decode(derKeyHex)), block));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sm2(SM2Engine.Mode mode, byte[] block, String qX, String qY) {
        // The curve parameters are looked up on each call and wrapped as domain parameters for the
        // public key.
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECPublicKeyParameters key = new ECPublicKeyParameters(
                curve.getCurve().createPoint(new BigInteger(qX, 16), new BigInteger(qY, 16)), domain);
        SM2Engine engine = new SM2Engine(mode);
        // true selects encryption. The fresh SecureRandom gives a new ephemeral point each time,
        // so the same PIN yields a different ciphertext on every call.
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        try {
            return HexUtil.encode(engine.processBlock(block, 0, block.length));
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }
}
