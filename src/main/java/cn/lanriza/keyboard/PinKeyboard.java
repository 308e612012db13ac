/*
 * A keyboard whose getDisplayText returns one asterisk per typed character, so the field and every
 * listener callback see only the mask. getCipherText reads the typed text from the parent and
 * passes it through the cipher when one is set.
 */
package cn.lanriza.keyboard;

import android.app.Activity;

import cn.lanriza.pin.crypto.PinCipher;

public class PinKeyboard extends KeyboardDialog {

	private PinCipher pinCipher;

	public PinKeyboard(Activity activity, int keyboardType, boolean numberMode, int maxLength, KeyboardListener listener) {
		super(activity, keyboardType, numberMode, maxLength, listener);
	}

	@Override
	public String getDisplayText(){
		String text = super.getDisplayText();
		StringBuilder mask = new StringBuilder();
		while (mask.length() < text.length()) {
			mask.append("*");
		}
		return mask.toString();
	}

	/**
	 * With no cipher set, the typed text is returned as it is.
	 */
	public String getCipherText() {
		String text = super.getDisplayText();
		if (pinCipher != null) {
			text = pinCipher.encrypt(text);
		}
		return text;
	}

	public void setCipher(PinCipher cipher){
		this.pinCipher = cipher;
	}

}
