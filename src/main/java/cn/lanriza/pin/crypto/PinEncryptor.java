package cn.lanriza.pin.crypto;

import cn.lanriza.security.encryption.PinEnc;

/**
 * Encrypts through PinEnc, picking the call from the algorithm, channel and mode constants fixed
 * at construction.
 */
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
     * The key is upper-cased for every algorithm, and a null pemKey throws NullPointerException.
     * For RSA the fixed prefix and suffix are added unless the key already has both.
     */
    public PinEncryptor(int encryptType, String pemKey, int channel, int mode) {
        String pin_modul = pemKey.toUpperCase();
        algorithm = encryptType;
        if (encryptType == TYPE_RSA) {
            if (!pin_modul.startsWith("30818902818100") || !pin_modul.endsWith("0203010001")) {
                pin_modul = "30818902818100" + pin_modul + "0203010001";
            }
        }
        key = pin_modul;
        this.channel = channel;
        this.mode = mode;
    }

    /**
     * 按算法、通道和模式加密 PIN
     */
    private String doEncrypt(String pwsStr) {
        // Null or empty input gives an empty string without calling PinEnc.
        if (pwsStr == null || "".equals(pwsStr)) {
            return "";
        }

        if (algorithm == TYPE_RSA) {
            //RSA
            if (channel == CHANNEL_A) {
                if (mode == MODE_A) {
                    pwsStr = PinEnc.rsaEncA(pwsStr, key);
                } else if (mode == MODE_B) {
                    pwsStr = PinEnc.rsaEncD(pwsStr, key);
                }
            } else if (channel == CHANNEL_B) {
                if (mode == MODE_A) {
                    pwsStr = PinEnc.rsaEncB(pwsStr, key);
                } else if (mode == MODE_B) {
                    pwsStr = PinEnc.rsaEncC(pwsStr, key);
                }
            }
        } else if (algorithm == TYPE_SM2) {
            // SM2 needs exactly 128 hex characters: the first 64 become qX and the last 64 become
            // qY. Any other length gives an empty string.
            if (key.length() != 128) {
                return "";
            }
            String qX = key.substring(0, 64);
            String qY = key.substring(64, 128);
            if (channel == CHANNEL_A) {
                if (mode == MODE_A) {
                    pwsStr = PinEnc.sm2EncA(pwsStr, qX, qY);
                } else if (mode == MODE_B) {
                    pwsStr = PinEnc.sm2EncD(pwsStr, qX, qY);
                }
            } else if (channel == CHANNEL_B) {
                if (mode == MODE_A) {
                    pwsStr = PinEnc.sm2EncB(pwsStr, qX, qY);
                } else if (mode == MODE_B) {
                    pwsStr = PinEnc.sm2EncC(pwsStr, qX, qY);
                }
            }
        }

        return pwsStr;
    }

    @Override
    public String encrypt(String plainText) {
        return doEncrypt(plainText);
    }
}
