package cn.lanriza.pin.crypto;

import cn.lanriza.security.encryption.PINCrypto;

/**
 * Hands the plain text, iv and key to PINCrypto.encrypt in that order; fields never set are passed as
 * null.
 */
public class PinCryptoCipher implements PinCipher {

    private String key;
    private String iv;

    public PinCryptoCipher() {
    }

    public PinCryptoCipher(String key) {
        this.key = key;
    }

    public PinCryptoCipher(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    public String encrypt(String plainText) {
        return PINCrypto.encrypt(plainText, iv, key);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }
}
