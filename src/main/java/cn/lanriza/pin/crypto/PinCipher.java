/*
 * Single-method contract that turns a plain PIN string into encrypted text.
 */
package cn.lanriza.pin.crypto;

public interface PinCipher {
    String encrypt(String plainText);
}
