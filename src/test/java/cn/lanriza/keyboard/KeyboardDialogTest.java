/*
 * Drives KeyboardDialog and PinKeyboard inside a Robolectric activity whose only view is an
 * EditText. open attaches a keyboard to the field and clicks the field so the dialog shows. tap
 * then finds keys by their visible label anywhere in the dialog's window and clicks them. Every
 * listener callback is appended to events as "name:text", so tests check both the field's text and
 * the order of callbacks. The PIN test ends by decrypting the keyboard's cipher text with the
 * matching RSA private key.
 */
package cn.lanriza.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lanriza.foundation.util.HexUtil;
import cn.lanriza.pin.crypto.PinEncryptor;

@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogTest {

    private Activity activity;
    private EditText field;
    /**
     * Shared log of every callback in arrival order; tests read its last entries to check which
     * events came last.
     */
    private final List<String> events = new ArrayList<>();

    private final KeyboardListener listener = new KeyboardListener() {
        public void onConfirm(String text) { events.add("confirm:" + text); }
        public void onBackspace(String text) { events.add("backspace:" + text); }
        public void onLengthLimit(String text) { events.add("limit:" + text); }
        public void onClear(String text) { events.add("clear:" + text); }
        public void onInputChanged(String text) { events.add("input:" + text); }
        public void onShow(String text) { events.add("show:" + text); }
        public void onDismiss(String text) { events.add("dismiss:" + text); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
    }

    /**
     * Attaching must come before the click so the click opens this keyboard; idling the main
     * looper runs the pending main-thread work before the caller asserts.
     */
    private KeyboardDialog open(KeyboardDialog kb) {
        kb.attachToEditText(field);
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return kb;
    }

    /** Taps the key on the keyboard's current layout that shows this text. */
    private void tap(KeyboardDialog kb, String text) {
        // Walks every view in the dialog window and clicks the first TextView whose text matches;
        // performClick returning false means the key had no click listener.
        for (View v : ViewUtils.getAllChildViews(kb.getWindow().getDecorView())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                assertTrue(text, v.performClick());
                return;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /**
     * Reads the labels of buttons union_keyboard_btn_0 to union_keyboard_btn_9, found by resource
     * name, giving the digits in on-screen order, for example "0123456789" when unshuffled.
     */
    private String digitOrder(KeyboardDialog kb) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            order.append(((Button) kb.findViewById(ResourceHelper.getViewId(activity, "union_keyboard_btn_" + i))).getText());
        }
        return order.toString();
    }

    @Test
    public void fullKeyboardTypesDigitsLettersShiftSymbolsSpaceAndConfirms() {
        KeyboardDialog kb = open(new KeyboardDialog(activity, 1, false, 8, listener));
        assertTrue(kb.isShowing());
        assertEquals("show:", events.get(0));
        // The taps produce: "5", a switch to letters, "a", shift, "B", a switch to symbols, "@", a
        // space and one delete. Delete removes the space, leaving "5aB@".
        tap(kb, "5");
        tap(kb, "ABC");
        tap(kb, "a");
        tap(kb, "⇧");
        tap(kb, "B");
        tap(kb, "#+=");
        tap(kb, "@");
        tap(kb, "空格");
        tap(kb, "删除");
        tap(kb, "确定");
        assertEquals("5aB@", field.getText().toString());
        // Confirm fires before dismiss, and both carry the final text.
        assertEquals("confirm:5aB@", events.get(events.size() - 2));
        assertEquals("dismiss:5aB@", events.get(events.size() - 1));
        // The space was typed before the delete, so an input event with the trailing space was
        // sent, followed by a backspace event without it.
        assertTrue(events.contains("input:5aB@ "));
        assertTrue(events.contains("backspace:5aB@"));
        assertFalse(kb.isShowing());
    }

    @Test
    public void digitsAreShuffledOnEachShowUnlessTurnedOff() {
        KeyboardDialog kb = new KeyboardDialog(activity, 1, true, 6, listener);
        String before = digitOrder(kb);
        // Before the first show the digits are still in natural order, so the shuffle happens on
        // show and not at construction.
        assertEquals("0123456789", before);
        boolean moved = false;
        // A random shuffle can land on the same order, so up to three shows are tried before the
        // test says the digits never moved.
        for (int i = 0; i < 3 && !moved; i++) {
            kb.show();
            moved = !digitOrder(kb).equals(before);
            kb.dismiss();
        }
        assertTrue(moved);
        String shown = digitOrder(kb);
        // With shuffling turned off, the next show keeps the last shuffled order instead of
        // restoring the natural one.
        kb.setShuffleNumbers(false);
        kb.show();
        assertEquals(shown, digitOrder(kb));
    }

    @Test
    public void compactLayoutsLengthLimitLongPressClearAndCloseKey() {
        KeyboardDialog full = new KeyboardDialog(activity, 0, false, 6, listener);
        assertNotNull(full.findViewById(R.id.union_keyboard_btn_q));
        full.setTitle("PIN");
        assertEquals("PIN", ((TextView) full.findViewById(R.id.union_keyboard_title_text)).getText().toString());

        // With a limit of 3, the fourth digit is refused and onLengthLimit reports the text
        // already at the limit.
        KeyboardDialog kb = open(new KeyboardDialog(activity, 0, true, 3, listener));
        for (String d : new String[]{"1", "2", "3", "4"}) {
            tap(kb, d);
        }
        assertEquals(3, field.getText().length());
        assertTrue(events.contains("limit:" + field.getText()));
        // A long press on backspace clears the whole field and sends onClear with empty text.
        kb.findViewById(R.id.union_keyboard_btn_backspace).performLongClick();
        assertEquals("", field.getText().toString());
        assertTrue(events.contains("clear:"));
        // This close key dismisses without a confirm event, so the last event is a dismiss with
        // the empty text.
        tap(kb, "完成");
        assertFalse(kb.isShowing());
        assertEquals("dismiss:", events.get(events.size() - 1));
    }

    @Test
    public void numberOnlyKeyboardKeepsItsLayoutOnSwitchKeys() {
        KeyboardDialog kb = open(new KeyboardDialog(activity, 1, true, 6, listener));
        Button alphabet = (Button) kb.findViewById(R.id.union_keyboard_btn_alphabet);
        // On this keyboard the alphabet key has no label, and performClick returns false because
        // no click listener is set.
        assertEquals("", alphabet.getText().toString());
        assertFalse(alphabet.performClick());
        // The symbols key leaves the digit keys in place and shows no letter keys, and it types
        // nothing into the field.
        tap(kb, "#+=");
        assertNotNull(kb.findViewById(R.id.union_keyboard_btn_0));
        assertNull(kb.findViewById(R.id.union_keyboard_btn_q));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void pinKeyboardMasksThePinAndHandsItOutEncrypted() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // Only the hex modulus of a fresh 1024-bit key is given to PinEncryptor; the private half
        // is kept to check the result.
        BigInteger modulus = ((RSAPublicKey) pair.getPublic()).getModulus();

        PinKeyboard kb = new PinKeyboard(activity, 1, true, 6, listener);
        kb.setCipher(new PinEncryptor(PinEncryptor.TYPE_RSA, modulus.toString(16), PinEncryptor.CHANNEL_A, PinEncryptor.MODE_A));
        kb.setShuffleNumbers(false);
        open(kb);
        for (String d : new String[]{"1", "2", "3", "4"}) {
            tap(kb, d);
        }
        // The newest digit stays visible while earlier ones are masked, yet the listener already
        // received the fully masked text.
        assertEquals("***4", field.getText().toString());
        assertTrue(events.contains("input:****"));
        // Waiting more than two seconds and then idling the looper lets the delayed mask of the
        // last digit run.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("****", field.getText().toString());

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypting with PKCS#1 padding gives the same PIN field that PinEncryptorTest expects
        // for CHANNEL_A and MODE_A, the settings given to setCipher.
        assertEquals("041234FFFFFFFFFF", HexUtil.encode(rsa.doFinal(HexUtil.decode(kb.getCipherText()))));
    }
}
