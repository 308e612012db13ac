/*
 * Converts RSA keys between the byte forms used in this package and JCA key objects, and runs
 * one-shot cipher operations. pkToDerPk builds the public DER that derToPublicKey reads back.
 * doFinal is shared by the RSA and AES callers.
 */
package cn.lanriza.security.encryption;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

/**
 * RSA 公钥在本库中以 PKCS#1 RSAPublicKey 的 DER 形式传递（1024 位时为 30818902818100 + 模数 + 0203010001），
 * 私钥以 PKCS#8 DER 形式传递。
 */
public class RSACrypto {

    /**
     * 由模数和公钥指数组成 PKCS#1 RSAPublicKey DER
     */
    public static byte[] pkToDerPk(byte[] modulus, int exponent) {
        try {
            // Signum 1 reads the modulus as unsigned, so a leading byte of 0x80 counts as 128, not
            // as a negative number.
            return new RSAPublicKey(new BigInteger(1, modulus), BigInteger.valueOf(exponent)).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static PublicKey derToPublicKey(byte[] derPk) throws GeneralSecurityException {
        RSAPublicKey publicKey = RSAPublicKey.getInstance(derPk);
        // The key is rebuilt from its modulus and exponent because the DER here is bare PKCS#1,
        // not the X.509 SubjectPublicKeyInfo form that X509EncodedKeySpec expects.
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(publicKey.getModulus(), publicKey.getPublicExponent()));
    }

    static PrivateKey pkcs8ToPrivateKey(byte[] pkcs8) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /**
     * 以给定变换（如 RSA/ECB/PKCS1Padding）做一次加密或解密
     */
    static byte[] doFinal(String transformation, int mode, Key key, byte[] data) throws GeneralSecurityException {
        // A new Cipher is made on every call, so no cipher state is shared between calls or
        // threads.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
