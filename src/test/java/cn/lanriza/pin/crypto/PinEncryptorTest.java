/*
 * Checks PinEncryptor and PinCryptoCipher by encrypting the PIN "1234" and decrypting the hex
 * output with standard JCE or Bouncy Castle primitives. The channel decides which plaintext is
 * encrypted, and the mode decides the RSA padding or the SM2 ciphertext layout. Every key type is
 * tried with all four channel and mode pairs. PinCryptoCipher is checked with Triple DES in ECB,
 * or in CBC when an IV is given, and with inputs it refuses.
 */
package cn.lanriza.pin.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.Test;

import cn.lanriza.foundation.util.HexUtil;

public class PinEncryptorTest {

    /**
     * Expected plaintexts: the asserts choose FIELD_1234 for CHANNEL_A and TEXT_1234 for
     * CHANNEL_B.
     */
    private static final String FIELD_1234 = "041234FFFFFFFFFF";
    private static final String TEXT_1234 = "31323334";

    /**
     * All four channel and mode pairs, so each encryption test covers every combination.
     */
    private static final int[][] CHANNEL_MODE = {
            {PinEncryptor.CHANNEL_A, PinEncryptor.MODE_A}, {PinEncryptor.CHANNEL_A, PinEncryptor.MODE_B},
            {PinEncryptor.CHANNEL_B, PinEncryptor.MODE_A}, {PinEncryptor.CHANNEL_B, PinEncryptor.MODE_B}};

    @Test
    public void rsaKeyEncryptsPinFieldOrTextWithPkcs1OrOaep() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // Only the modulus, as hex, is given; decryption with the generated private key succeeds,
        // so the encryptor's public exponent matches the generated key's.
        String modulus = ((RSAPublicKey) pair.getPublic()).getModulus().toString(16);
        String[] padding = {"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"};
        for (int[] cm : CHANNEL_MODE) {
            String cipherText = new PinEncryptor(PinEncryptor.TYPE_RSA, modulus, cm[0], cm[1]).encrypt("1234");
            // MODE_A is decrypted with PKCS#1 v1.5 padding and MODE_B with OAEP using SHA-1.
            Cipher rsa = Cipher.getInstance(padding[cm[1] == PinEncryptor.MODE_A ? 0 : 1]);
            rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            assertEquals(cm[0] == PinEncryptor.CHANNEL_A ? FIELD_1234 : TEXT_1234,
                    HexUtil.encode(rsa.doFinal(HexUtil.decode(cipherText))));
        }
        // a key already in DER form is taken as it is
        String der = "30818902818100" + modulus + "0203010001";
        // The modulus is wrapped in a fixed DER prefix and suffix; the 256 hex characters of
        // output are 128 bytes, one block of a 1024-bit RSA key.
        assertEquals(256, new PinEncryptor(PinEncryptor.TYPE_RSA, der, PinEncryptor.CHANNEL_B, PinEncryptor.MODE_A)
                .encrypt("1234").length());
    }

    @Test
    public void sm2KeyEncryptsInC1C3C2OrC1C2C3() throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair pair = gen.generateKeyPair();
        org.bouncycastle.math.ec.ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ();
        // The SM2 public key is given as X and then Y, each padded to 64 uppercase hex digits, 128
        // characters in all with no point-format prefix.
        String key = String.format("%064X%064X", q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());
        for (int[] cm : CHANNEL_MODE) {
            byte[] cipherText = HexUtil.decode(new PinEncryptor(PinEncryptor.TYPE_SM2, key, cm[0], cm[1]).encrypt("1234"));
            // MODE_A produces the C1C3C2 layout and MODE_B produces C1C2C3, so the engine is built
            // with the matching mode.
            SM2Engine sm2 = new SM2Engine(cm[1] == PinEncryptor.MODE_A ? SM2Engine.Mode.C1C3C2 : SM2Engine.Mode.C1C2C3);
            sm2.init(false, pair.getPrivate());
            assertEquals(cm[0] == PinEncryptor.CHANNEL_A ? FIELD_1234 : TEXT_1234,
                    HexUtil.encode(sm2.processBlock(cipherText, 0, cipherText.length)));
        }
        // any key length but 128 hex characters, and an empty PIN, give an empty string
        assertEquals("", new PinEncryptor(PinEncryptor.TYPE_SM2, key.substring(2), PinEncryptor.CHANNEL_A, PinEncryptor.MODE_A).encrypt("1234"));
        assertEquals("", new PinEncryptor(PinEncryptor.TYPE_SM2, key, PinEncryptor.CHANNEL_A, PinEncryptor.MODE_A).encrypt(""));
    }

    @Test
    public void pinCryptoCipherEncryptsPinFieldWithTripleDesEcbOrCbc() throws Exception {
        // 32 hex characters make a 16-byte double-length key; the test builds the 24-byte DESede
        // key by repeating its first 8 bytes (16 hex characters) at the end.
        String key = "0123456789ABCDEFFEDCBA9876543210";
        String iv = "1122334455667788";
        SecretKeySpec k = new SecretKeySpec(HexUtil.decode(key + key.substring(0, 16)), "DESede");
        // NoPadding works because the PIN field is exactly 8 bytes, one DES block.
        Cipher ecb = Cipher.getInstance("DESede/ECB/NoPadding");
        ecb.init(Cipher.DECRYPT_MODE, k);
        assertEquals(FIELD_1234, HexUtil.encode(ecb.doFinal(HexUtil.decode(new PinCryptoCipher(key).encrypt("1234")))));
        Cipher cbc = Cipher.getInstance("DESede/CBC/NoPadding");
        cbc.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(HexUtil.decode(iv)));
        // With an IV, PinCryptoCipher uses CBC, decrypted here with that same 8-byte IV.
        String withIv = new PinCryptoCipher(key, iv).encrypt("1234");
        assertEquals(FIELD_1234, HexUtil.encode(cbc.doFinal(HexUtil.decode(withIv))));
        // The non-zero IV changes the only block, so the CBC output differs from the ECB output.
        assertNotEquals(new PinCryptoCipher(key).encrypt("1234"), withIv);
    }

    @Test(expected = IllegalArgumentException.class)
    public void pinFieldTakesDigitsOnly() {
        // Letters in the PIN are refused with IllegalArgumentException instead of being encrypted.
        new PinCryptoCipher("0123456789ABCDEFFEDCBA9876543210").encrypt("12ab");
    }

    @Test(expected = IllegalArgumentException.class)
    public void tripleDesKeyOfWrongLengthIsRefused() {
        // A 16-character key is only 8 bytes, which is refused rather than extended.
        new PinCryptoCipher("0123456789ABCDEF").encrypt("1234");
    }
}
