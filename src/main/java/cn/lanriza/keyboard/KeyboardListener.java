/*
 * Callbacks raised by KeyboardDialog, each receiving the text returned by getDisplayText at that
 * moment.
 */
package cn.lanriza.keyboard;

public interface KeyboardListener {
	public void onConfirm(String text);
	public void onBackspace(String text);
	public void onLengthLimit(String text);
	public void onClear(String text);
	public void onInputChanged(String text);
	public void onShow(String text);
	public void onDismiss(String text);
}
