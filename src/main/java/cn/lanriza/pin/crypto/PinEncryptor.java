/*
 * Encrypts a PIN by routing it to one of eight PinEnc functions, chosen by the algorithm, channel
 * and mode codes fixed in the constructor. The constructor normalizes the hex key once. For SM2,
 * doEncrypt splits that key into two 64-character halves on each call.
 */
package cn.lanriza.pin.crypto;

import cn.lanriza.security.encryption.PinEnc;

public class PinEncryptor implements PinCipher {
    //加密算法
    public final static int TYPE_RSA = 101;
    //SM2 - PIN key 为 64 字节 HEX，前半部分为 QX，后半部分为 QY
    public final static int TYPE_SM2 = 102;

    public final static int CHANNEL_A = 201;
    public final static int CHANNEL_B = 202;

    public final static int MODE_A = 301;
    public final static int MODE_B = 302;

    private String key;
    private int algorithm;
    private int channel;
    private int mode;

    /**
     * The key is upper-cased for every algorithm, and a null hexKey throws NullPointerException.
     * For RSA the fixed prefix and suffix are added unless the key already has both.
     */
    public PinEncryptor(int encryptType, String hexKey, int channel, int mode) {
        String normalizedKey = hexKey.toUpperCase();
        algorithm = encryptType;
        if (encryptType == TYPE_RSA) {
            // Wrapping is skipped only when both markers are present; a key carrying just one of
            // them still gets both added.
            if (!normalizedKey.startsWith("30818902818100") || !normalizedKey.endsWith("0203010001")) {
                normalizedKey = "30818902818100" + normalizedKey + "0203010001";
            }
        }
        key = normalizedKey;
        this.channel = channel;
        this.mode = mode;
    }

    /**
     * 按算法、通道和模式加密 PIN
     */
    private String doEncrypt(String text) {
        // Null or empty input returns an empty string without calling PinEnc.
        if (text == null || "".equals(text)) {
            return "";
        }

        // Channel A uses the A and D functions for modes A and B, and channel B uses B and C. Any
        // other channel or mode value returns the text unchanged, as does an algorithm code other
        // than the two types.
        if (algorithm == TYPE_RSA) {
            //RSA
            if (channel == CHANNEL_A) {
                if (mode == MODE_A) {
                    text = PinEnc.rsaEncA(text, key);
                } else if (mode == MODE_B) {
                    text = PinEnc.rsaEncD(text, key);
                }
            } else if (channel == CHANNEL_B) {
                if (mode == MODE_A) {
                    text = PinEnc.rsaEncB(text, key);
                } else if (mode == MODE_B) {
                    text = PinEnc.rsaEncC(text, key);
                }
            }
        } else if (algorithm == TYPE_SM2) {
            // Example: a 128-character key gives qX as characters 0 to 63 and qY as characters 64
            // to 127. A key of any other length returns an empty string.
            if (key.length() != 128) {
                return "";
            }
            String qX = key.substring(0, 64);
            String qY = key.substring(64, 128);
            if (channel == CHANNEL_A) {
                if (mode == MODE_A) {
                    text = PinEnc.sm2EncA(text, qX, qY);
                } else if (mode == MODE_B) {
                    text = PinEnc.sm2EncD(text, qX, qY);
                }
            } else if (channel == CHANNEL_B) {
                if (mode == MODE_A) {
                    text = PinEnc.sm2EncB(text, qX, qY);
                } else if (mode == MODE_B) {
                    text = PinEnc.sm2EncC(text, qX, qY);
                }
            }
        }

        return text;
    }

    /**
     * Delegates to doEncrypt, so a null or empty plainText yields an empty string.
     */
    @Override
    public String encrypt(String plainText) {
        return doEncrypt(plainText);
    }
}
