/*
 * Checks UnionKeyManager against a server key pair made with UnionEnc, with stored keys and data
 * wiped before every test. The exchange runs in a fixed order. initialize takes the server's
 * public key and creates the app key. The app key is then sealed to that initial key. The server's
 * CSSP key comes back sealed to the app key and is stored. After that, sealing, decrypting,
 * signing and verifying each use one of these stored keys. Storage tests check that values read
 * back unchanged while the raw preference value hides the plaintext.
 */
package cn.lanriza.custom.huarui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanriza.foundation.storage.PreferenceStore;

/** Needs the union-jni stand-in on java.library.path (the build puts it in target/native). */
@RunWith(RobolectricTestRunner.class)
public class UnionKeyManagerTest {

    private Context ctx;
    /**
     * A fresh 1024-bit pair for each test; its public key is the initial key that initialize
     * receives, and its private key opens what is sealed to it.
     */
    private KeyPair server;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        server = UnionEnc.generateKeyPair(ctx, "server", 1024);
        // Removes keys and data left by earlier tests, so isInitialized reads false at the start
        // of every test.
        UnionKeyManager.clearAll(ctx);
    }

    private String appPk() {
        // The app's public key as kept in encrypted storage; the tests treat it as a base-16
        // string.
        return UnionEnc.loadEncrypted(ctx, UnionKeyManager.APP_PK_KEY);
    }

    @Test
    public void keyExchangeEnvelopesAndSignatures() {
        assertFalse(UnionKeyManager.isInitialized(ctx));
        UnionKeyManager.initialize(ctx, server.getPublicKey());
        assertTrue(UnionKeyManager.isInitialized(ctx));
        // The stored key parses as base 16 and has 2048 bits, although the server key that
        // initialize received has only 1024.
        assertEquals(2048, new BigInteger(appPk(), 16).bitLength());

        // the server opens the app's public key with its own private key
        String sealedAppKey = UnionKeyManager.sealAppKeyWithInitialKey(ctx);
        assertEquals(appPk(), UnionEnc.openEnvelope(ctx, "server", sealedAppKey, server.getPrivateKey()));

        // the server seals its CSSP key to the app key; the app stores it and seals to it
        KeyPair cssp = UnionEnc.generateKeyPair(ctx, "cssp", 1024);
        // The CSSP public key arrives sealed to the app key, so storing it needs the app's private
        // key that initialize kept.
        UnionKeyManager.storeCsspKey(ctx, UnionEnc.sealEnvelope(cssp.getPublicKey(), appPk()));
        String sealed = UnionKeyManager.sealWithCsspKey(ctx, "转账 100");
        assertEquals("转账 100", UnionEnc.openEnvelope(ctx, "cssp", sealed, cssp.getPrivateKey()));

        // Text sealed to the app's public key is opened with the app's private key.
        assertEquals("secret", UnionKeyManager.decryptWithAppKey(ctx, UnionEnc.sealEnvelope("secret", appPk())));

        // signData uses the app's private key, so the app's public key verifies it, and it fails
        // once the signed text changes.
        String signature = UnionKeyManager.signData(ctx, "order=1");
        assertTrue(UnionEnc.verifyForHuarui("order=1", signature, appPk()));
        assertFalse(UnionEnc.verifyForHuarui("order=2", signature, appPk()));
        String csspSignature = UnionEnc.signForHuarui(ctx, "cssp", "reply", cssp.getPrivateKey());
        // verifySignature checks against the stored CSSP key, so the CSSP signature passes and the
        // app's own signature is refused.
        assertTrue(UnionKeyManager.verifySignature(ctx, "reply", csspSignature));
        assertFalse(UnionKeyManager.verifySignature(ctx, "reply", signature));

        UnionKeyManager.clearAll(ctx);
        assertFalse(UnionKeyManager.isInitialized(ctx));
    }

    @Test
    public void storedValuesReadBackAndAreKeptEncrypted() {
        UnionKeyManager.writeData(ctx, "card", "6222 0000 1234");
        assertEquals("6222 0000 1234", UnionKeyManager.readData(ctx, "card"));
        // writeData stores under the name prefixed with "data_"; the raw value is non-empty and
        // does not contain the card digits.
        String raw = new PreferenceStore(ctx).getValue("data_card");
        assertNotEquals("", raw);
        assertFalse(raw.contains("6222"));
        // A name that was never written reads back as an empty string, not null.
        assertEquals("", UnionKeyManager.readData(ctx, "missing"));
        // md5Hex returns the digest as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", UnionEnc.md5Hex("abc"));
    }

    @Test
    public void withoutCsspKeyEnvelopesGoToTheInitialKeyAndNothingVerifies() {
        UnionKeyManager.initialize(ctx, server.getPublicKey());
        String appKey = appPk();
        // A second initialize keeps the existing app key instead of replacing it.
        UnionKeyManager.initialize(ctx, server.getPublicKey());
        assertEquals(appKey, appPk());

        // No CSSP key is stored yet, so sealWithCsspKey seals to the initial server key instead.
        String sealed = UnionKeyManager.sealWithCsspKey(ctx, "hello");
        assertEquals("hello", UnionEnc.openEnvelope(ctx, "server", sealed, server.getPrivateKey()));
        String signature = UnionEnc.signForHuarui(ctx, "server", "hello", server.getPrivateKey());
        // With no CSSP key stored, even a valid server signature fails verification.
        assertFalse(UnionKeyManager.verifySignature(ctx, "hello", signature));
    }
}
