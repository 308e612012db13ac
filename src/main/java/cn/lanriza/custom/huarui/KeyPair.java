/*
 * Holds the public and private key strings from native key generation, so the key manager can
 * store each half under its own storage key.
 */
package cn.lanriza.custom.huarui;

public class KeyPair {
    // 公钥字符串
    private String publicKey;
    // 私钥字符串
    private String privateKey;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
