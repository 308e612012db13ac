/*
 * Shows an on-screen keyboard in a dialog anchored to the bottom of the screen. It builds its text
 * from button taps and mirrors that text into an optional EditText. The constructor looks up
 * resource ids, then inflates either one number layout or number, alphabet and symbol layouts,
 * collecting the digit and letter buttons and routing their clicks to onClick. Taps go through
 * appendChar, deleteLastChar and clearText, which update inputText, the field and the
 * KeyboardListener. A scheduled task redraws the field with getDisplayText two seconds after the
 * last key. show shuffles button labels and can push the activity content up so the focused field
 * stays visible, and dismiss moves it back down.
 */
package cn.lanriza.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The dialog itself is the click and long-click listener for every key, so one onClick dispatches
 * on the view id.
 */
@SuppressLint("HandlerLeak")
public class KeyboardDialog extends Dialog implements android.view.View.OnClickListener, View.OnLongClickListener {

    /**
     * When true, only the number layout is inflated and the alphabet and symbol layout fields stay
     * null, so methods that reach those layouts check this flag first.
     */
    private boolean numberMode = true;
    private EditText editText;
    /**
     * Digit labels are reshuffled on each show unless this is turned off; shifted tracks the
     * letter case, and shuffleAlphabet applies only outside number mode.
     */
    private boolean shuffleNumbers = true, shifted = false, shuffleAlphabet = false;
    /**
     * Pixels the activity content has been moved up by show; zero means no shift is in effect, and
     * dismiss moves the content back by this amount.
     */
    private int shiftOffset = 0;
    private KeyboardListener listener;
    private Activity activity;
    /**
     * The view passed to attachToEditText, used to size the shift in show; it may be any view, not
     * only an EditText.
     */
    private View focusedView;
    /**
     * appendChar accepts a character only while inputText is shorter than this; the constructor
     * replaces the default.
     */
    private int maxLength = 6;
    /**
     * Filled in name order 0 to 9; show shuffles the labels, but the list order itself stays
     * fixed.
     */
    private List<Button> numberButtons = new ArrayList<Button>();
    private List<Button> alphabetButtons = new ArrayList<Button>();
    /**
     * The typed text; the field and the listener receive getDisplayText instead, which a subclass
     * may mask.
     */
    private String inputText = "";
    /**
     * The 26 names used to look up letter buttons, so an alphabet layout needs one button id per
     * entry.
     */
    private String[] LETTERS = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"
            , "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m"};

    /**
     * Flips the case of every letter label in place; because onCharButton appends the label, the
     * case shown is the case typed. v is the shift key, which gets a matching icon and background.
     */
    private void toggleShift(View v) {
        if (shifted) { // Lower-case the letters
            for (Button b : alphabetButtons) {
                String str = b.getText().toString().toLowerCase();
                b.setText(str);
            }
            /* The shift button can be either ImageButton or Button. */
            if (v instanceof ImageButton) {
                ((ImageButton) v).setImageResource(ResourceHelper.getDrawableId(activity,
                        "union_keyboard_shift_btn_white_drawable"));
            }
            // The background is set for both Button and ImageButton shift keys.
            v.setBackgroundResource(ResourceHelper.getDrawableId(activity,
                    "union_keyboard_function_btn_drawable"));
            shifted = false;
        } else { // Upper-case the letters
            for (Button b : alphabetButtons) {
                String str = b.getText().toString().toUpperCase();
                b.setText(str);
            }
            if (v instanceof ImageButton) {
                ((ImageButton) v).setImageResource(ResourceHelper.getDrawableId(activity,
                        "union_keyboard_shift_btn_dark_drawable"));
            }
            v.setBackgroundResource(ResourceHelper.getDrawableId(activity,
                    "union_keyboard_function_btn_selected_drawable"));
            shifted = true;
        }
    }

    private void onCharButton(View v) {
        String s = ((Button) v).getText().toString();
        appendChar(s);
    }

    /**
     * Last background given to the confirm key by refreshHighlight; it is 0 until the first
     * change, the same value getIdentifier returns for a missing name.
     */
    private int backgroundDrawableId = 0;

    /**
     * The value passed to the field and to every listener callback; PinKeyboard overrides it with
     * a mask.
     */
    public String getDisplayText() {
        return inputText;
    }

    /****
     * Call this method to set the height of the title/content layers.
     *
     * @param titleHeight   - The height of title layer.
     * @param contentHeight - The height of the content layer.
     */
    public void setLayoutHeights(int titleHeight, int contentHeight) {
        // In number mode only numberLayout exists; otherwise all three layouts get the same
        // heights, so switching between them keeps the size.
        if (numberMode) {
            setRowHeights(numberLayout, titleHeight, contentHeight);
        } else {
            setRowHeights(numberLayout, titleHeight, contentHeight);
            setRowHeights(alphabetLayout, titleHeight, contentHeight);
            setRowHeights(symbolLayout, titleHeight, contentHeight);
        }

    }

    /****
     * This method is used for manual layouts switching.<p>
     * Invoke this method while the keyboard is opened.
     *
     * @param layoutName - alphabetLayout/symbolLayout/numberLayout
     */
    public void switchLayout(String layoutName) {
        if (numberMode) { // do nothing since the keyboard is in number mode.
            return;
        }

        // Names are compared ignoring case; an unknown name leaves the current layout showing.
        if ("alphabetLayout".equalsIgnoreCase(layoutName)) {
            setContentView(alphabetLayout);
        } else if ("symbolLayout".equalsIgnoreCase(layoutName)) {
            setContentView(symbolLayout);
        } else if ("numberLayout".equalsIgnoreCase(layoutName)) {
            setContentView(numberLayout);
        }

    }

    /**
     * A keyboardType of 0 picks the compact layouts, and any other value picks the full ones.
     * Field initializers, including the executor and the clear task, run before this body, so
     * clearExecutor already exists here.
     */
    public KeyboardDialog(Activity activity, int keyboardType, boolean numberMode, int maxLength, KeyboardListener listener) {
        super(activity, ResourceHelper.getStyleId(activity, "union_keyboard_transparent_dialog"));
        this.activity = activity;
        this.numberMode = numberMode;
        this.maxLength = maxLength;
        this.listener = listener;
        // The keep-alive equals the redraw delay and the core thread may time out, so the single
        // worker stops about 2000 ms after its last task.
        clearExecutor.setKeepAliveTime(clearDelayMillis, TimeUnit.MILLISECONDS);
        clearExecutor.allowCoreThreadTimeOut(true);
        // Ids must be loaded before inflation, because bindListeners and the collect methods
        // compare and look up views by them.
        loadResourceIds();
        if (keyboardType == 0) {
            inflateCompactLayouts();
        } else {
            inflateLayouts();
        }
    }

    private ViewGroup numberLayout, alphabetLayout, symbolLayout;

    /**
     * Inflates with a null root, so the top view's layout params are not resolved against a
     * parent.
     */
    private ViewGroup createLayout(Activity activity, String layoutName) {
        return (ViewGroup) getLayoutInflater().inflate(ResourceHelper.getLayoutId(activity,
                layoutName), null);
    }

    /**
     * Returns matches in number, alphabet, symbol order; in number mode the list holds at most one
     * view, and it is empty when no layout has the id.
     */
    private List<View> findViewsById(int id) {
        List<View> views = new ArrayList<View>();
        View view = null;
        if (numberMode) {
            view = numberLayout.findViewById(id);
            if (view == null) {
                return views;
            }
        } else {
            view = numberLayout.findViewById(id);
            if (view != null) {
                views.add(view);
            }

            view = alphabetLayout.findViewById(id);
            if (view != null) {
                views.add(view);
            }

            view = symbolLayout.findViewById(id);
            if (view == null) {
                return views; // the view is not in the layouts
            }
        }

        // The shared tail adds either the number-mode match or the symbol-layout match.
        views.add(view);
        return views;
    }

    /**
     * Walks every descendant. Button is tested before TextView because Button is a TextView
     * subclass, so keys never fall into the second branch.
     */
    private void bindListeners(ViewGroup layout) {
        for (View view : ViewUtils.getAllChildViews(layout)) {
            if (view instanceof Button || view instanceof ImageButton) {
                view.setOnClickListener(this); // Bind listeners for our Buttons.
                if (view.getId() == backspaceId) {
                    view.setOnLongClickListener(this);
                }
            } else if (view instanceof TextView) {
                // Among plain TextViews, only the dismiss label becomes clickable.
                if (view.getId() == dismissId) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * The layout must hold views with titleId and contentId whose layout params are LinearLayout
     * params, because the casts fail otherwise.
     */
    private void setRowHeights(ViewGroup inflatedLayout, int titleHeight, int contentHeight) {
        View titleView = inflatedLayout.findViewById(titleId);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.height = titleHeight;
        titleView.setLayoutParams(titleParams);

        View contentView = inflatedLayout.findViewById(contentId);
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.height = contentHeight;
        contentView.setLayoutParams(contentParams);

    }

    private int titleTextId, dismissId, confirmId, backspaceId;
    private int spaceId, alphabetId, shiftId, numberId, symbolId;
    private int titleId, contentId;

    /**
     * Every id is resolved by name in the app package, and a missing name yields 0.
     */
    private void loadResourceIds() {
        titleTextId = ResourceHelper.getViewId(activity, "union_keyboard_title_text");
        dismissId = ResourceHelper.getViewId(activity, "union_keyboard_title_text_dismiss");
        spaceId = ResourceHelper.getViewId(activity, "union_keyboard_btn_space");
        alphabetId = ResourceHelper.getViewId(activity, "union_keyboard_btn_alphabet");
        shiftId = ResourceHelper.getViewId(activity, "union_keyboard_btn_shift");
        numberId = ResourceHelper.getViewId(activity, "union_keyboard_btn_number");
        symbolId = ResourceHelper.getViewId(activity, "union_keyboard_btn_symbol");
        confirmId = ResourceHelper.getViewId(activity, "union_keyboard_btn_confirm");
        backspaceId = ResourceHelper.getViewId(activity, "union_keyboard_btn_backspace");
        titleId = ResourceHelper.getViewId(activity, "union_keyboard_title");
        contentId = ResourceHelper.getViewId(activity, "union_keyboard_content");
    }

    private void inflateLayouts() {
        if (numberMode) {
            numberLayout = createLayout(activity, "union_keyboard_number_layout");
            collectNumberButtons();
            // Disable the alphabetId button.
            Button btn = (Button) numberLayout.findViewById(alphabetId);
            btn.setText("");
            btn.setClickable(false);
            // This runs after collectNumberButtons has bound the listener, so clearing it here is
            // what takes the key out of onClick.
            btn.setOnClickListener(null);
            setContentView(numberLayout);
        } else {
            // All three layouts are inflated up front, so switching only swaps the content view;
            // the full keyboard opens on the digits.
            alphabetLayout = createLayout(activity, "union_keyboard_alphabet_layout");
            numberLayout = createLayout(activity, "union_keyboard_number_layout");
            symbolLayout = createLayout(activity, "union_keyboard_symbol_layout");
            collectAlphabetButtons();
            collectNumberButtons();
            bindSymbolButtons();
            setContentView(numberLayout);
        }
    }

    private void inflateCompactLayouts() {
        if (numberMode) {
            numberLayout = createLayout(activity, "union_keyboard_number_layout_02");
            collectNumberButtons();
            setContentView(numberLayout);
        } else {
            alphabetLayout = createLayout(activity, "union_keyboard_alphabet_layout_01");
            numberLayout = createLayout(activity, "union_keyboard_number_layout_01");
            symbolLayout = createLayout(activity, "union_keyboard_symbol_layout_01");
            collectAlphabetButtons();
            collectNumberButtons();
            bindSymbolButtons();
            // The compact keyboard opens on the letters, unlike the full one.
            setContentView(alphabetLayout);
        }
    }

    /**
     * Binds listeners on the whole layout first, then collects the ten digit buttons named
     * union_keyboard_btn_0 to union_keyboard_btn_9.
     */
    private void collectNumberButtons() {
        bindListeners(numberLayout);
        for (int i = 0; i < 10; i++) {
            String name = "union_keyboard_btn_" + i;
            Button b = (Button) numberLayout.findViewById(ResourceHelper.getViewId(activity, name));
            numberButtons.add(b);
        }
    }


    /**
     * Binds listeners on the whole layout first, then collects one button per LETTERS entry in
     * that order.
     */
    private void collectAlphabetButtons() {
        bindListeners(alphabetLayout);
        for (String letter : LETTERS) {
            String name = "union_keyboard_btn_" + letter;
            Button b = (Button) alphabetLayout.findViewById(ResourceHelper.getViewId(activity, name));
            alphabetButtons.add(b);
        }
    }

    private void bindSymbolButtons() {
        bindListeners(symbolLayout);
    }

    /**
     * Picks the highlight drawable when text exists and the plain one when it is empty, and
     * returns early when that id is already cached. Example: the first digit switches to the
     * highlight and repaints the confirm keys; a second digit returns at the early check and
     * touches no views.
     */
    private void refreshHighlight() {
        if (inputText.length() > 0) {
            if (ResourceHelper.getDrawableId(activity, "union_keyboard_function_btn_highlight_drawable") == backgroundDrawableId) {
                return;
            } else {
                backgroundDrawableId = ResourceHelper.getDrawableId(activity, "union_keyboard_function_btn_highlight_drawable");
            }
        } else {
            if (ResourceHelper.getDrawableId(activity, "union_keyboard_function_btn_drawable") == backgroundDrawableId) {
                return;
            } else {
                backgroundDrawableId = ResourceHelper.getDrawableId(activity, "union_keyboard_function_btn_drawable");
            }
        }

        List<View> list = findViewsById(confirmId);
        // The background is applied only when the first confirm key found is an ImageButton, and
        // then every found key is repainted.
        if (list.size() > 0 && list.get(0) instanceof ImageButton) {
            for (View view : list) {
                view.setBackgroundResource(backgroundDrawableId);
            }
        }
    }

    private void dismissKeyboard(){
        dismiss();
    }

    private void insertSpace() {
        appendChar(" ");
    }

    private void showAlphabetLayout() {
        switchLayout("alphabetLayout");
    }

    /**
     * Calls setContentView directly, so it works in number mode too, unlike the alphabet and
     * symbol switches that go through switchLayout.
     */
    private void showNumberLayout() {
        setContentView(numberLayout);
    }

    private void showSymbolLayout() {
        switchLayout("symbolLayout");
    }

    /**
     * onConfirm fires before dismiss, so the listener sees onConfirm and then onDismiss, each with
     * getDisplayText.
     */
    private void confirmInput() {
        if (listener != null) {
            listener.onConfirm(getDisplayText());
        }
        dismiss();
    }

    private void deleteChar(){
        deleteLastChar();
    }

    private void clearInput(){
        clearText();
    }

    /****
     * Call this method to determine whether auto-shuffle the number buttons.
     *
     * @param shuffleNumbers - true/false
     */
    public void setShuffleNumbers(boolean shuffleNumbers) {
        // Takes effect at the next show, where the shuffle happens.
        this.shuffleNumbers = shuffleNumbers;
    }

    /**
     * A single worker thread, which ends when idle so a discarded dialog leaves none. At most one
     * redraw is pending, because appendChar empties the queue before scheduling.
     */
    private ScheduledThreadPoolExecutor clearExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Serves as both the redraw delay and the worker's keep-alive.
     */
    private int clearDelayMillis = 2000;

    /**
     * Returns false only when the reflective call throws, and in that case no focus or click
     * listener is installed. A view that is not an EditText is only kept for the shift
     * calculation.
     */
    public boolean attachToEditText(View editText) {
        this.focusedView = editText;
        if (editText instanceof EditText) {
            this.editText = (EditText) editText;
            // Empties the field; inputText is left as it is.
            this.editText.setText("");
            // On SDK 10 and below, TYPE_NULL keeps the system keyboard from opening. Newer
            // versions hide the soft input state and call setShowSoftInputOnFocus(false) through
            // reflection.
            if (Build.VERSION.SDK_INT <= 10) {
                this.editText.setInputType(InputType.TYPE_NULL);
            } else {
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                try {
                    Class<EditText> cls = EditText.class;
                    Method setSoftInputShownOnFocus;
                    setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                            boolean.class);
                    setSoftInputShownOnFocus.setAccessible(true);
                    setSoftInputShownOnFocus.invoke(this.editText, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Focus shows or dismisses the dialog; the click listener below covers taps on a field
            // that already has focus, where no focus change fires.
            this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        show();
                    } else {
                        dismiss();
                    }
                }
            });

            this.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }
        return true;
    }

    /**
     * Drops one character and puts the caret at the end; onBackspace fires even when the text was
     * already empty.
     */
    public void deleteLastChar() {
        if (inputText.length() > 0) {
            inputText = inputText.substring(0, inputText.length() - 1);
            if (editText != null) {
                editText.setText(getDisplayText());
                editText.setSelection(getDisplayText().length());
            }
        }

        if (listener != null) {
            listener.onBackspace(getDisplayText());
        }
    }

    /****
     * Call this method to set the title of the dialog.
     *
     * @param title - The title of the keyboard.
     */
    public void setTitle(String title) {
        // Sets every title label found across the inflated layouts, and each match is cast to
        // TextView.
        List<View> list = findViewsById(titleTextId);
        for (View view : list) {
            ((TextView) view).setText(title);
        }
    }

    /****
     * Call this method to determine whether auto-shuffle the alphabets.
     *
     * @param shuffleAlphabet - true/false
     */
    public void setShuffleAlphabet(boolean shuffleAlphabet) {
        this.shuffleAlphabet = shuffleAlphabet;
    }

    public void clearText() {
        // onClear fires on every call, even when the text was already empty.
        inputText = "";
        if (editText != null) {
            editText.setText(getDisplayText());
        }

        if (listener != null) {
            listener.onClear(getDisplayText());
        }
    }

    /**
     * Reset the delay timer, and
     * append this character into text.
     *
     * @param text - The character to be added.
     */
    protected void appendChar(String text) {
        // Example: with maxLength 6 and "12345", appending "6" is accepted; the next call changes
        // nothing and raises onLengthLimit. onInputChanged fires in both cases.
        if (inputText.length() < maxLength) {
            if (editText != null) {
                // The field is set before inputText grows, so getDisplayText still returns the old
                // value: "12" plus "3" gives "123" with the caret at 3. Under a masking subclass,
                // "**3" shows until the delayed redraw replaces it.
                editText.setText(getDisplayText() + text);
                editText.setSelection(getDisplayText().length() + 1);
            }
            inputText = (inputText + text);
            clearExecutor.getQueue().clear();
            // The redraw is scheduled on the worker and rewrites the field from getDisplayText
            // once the delay passes with no new key.
            clearExecutor.schedule(clearTask, clearDelayMillis, TimeUnit.MILLISECONDS);
        } else {
            if (listener != null) {
                listener.onLengthLimit(getDisplayText());
            }
        }

        if (listener != null) {
            listener.onInputChanged(getDisplayText());
        }
    }

    @Override
    public void dismiss() {
        // The window closes first; then the content is moved back down by the stored offset.
        super.dismiss();
        // Reverse the offset by shifting the window.
        if (shiftOffset != 0) {
            View content = activity.getWindow().findViewById(android.R.id.content);
            content.setTop(content.getTop() + shiftOffset);
        }
        // Reset so the next show computes a fresh shift.
        shiftOffset = 0;
        if (listener != null) {
            listener.onDismiss(getDisplayText());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, and any id that matches no function key is treated as a
        // character key.
        int controlId = v.getId();
        if (controlId == dismissId) {
            dismissKeyboard();
        } else if (controlId == spaceId) {
            insertSpace();
        } else if (controlId == alphabetId) {
            showAlphabetLayout();
        } else if (controlId == shiftId) {
            toggleShift(v);
        } else if (controlId == numberId) {
            showNumberLayout();
        } else if (controlId == symbolId) {
            showSymbolLayout();
        } else if (controlId == confirmId) {
            confirmInput();
        } else if (controlId == backspaceId) {
            deleteChar();
        } else {
            // Any view reaching here must be a Button, because its label is the text appended.
            onCharButton(v);
        }

        // Runs after every branch, so the confirm key's background follows whether text is
        // present.
        refreshHighlight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Not-touch-modal lets touches outside the dialog reach the activity behind it, and
        // watch-outside-touch still reports them here.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setCancelable(true);
        /* Set the dialog layout parameters */
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // Example: a 1920 px screen gives a 120 px title and a 600 px content area. The layouts
        // already exist because the constructor inflated them.
        setLayoutHeights(screenHeight / 16, 5 * screenHeight / 16);
    }

    /**
     * A long click on backspace clears the input.
     */
    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the event unconsumed, so the normal click still follows when the
        // key is released.
        int viewId = v.getId();
        if (viewId == backspaceId) {
            clearInput();
        }
        refreshHighlight();
        return false;
    }

    /***
     * Re-renders the edit text once the delay (2000 ms by default) has passed.
     */
    private final Handler updateHandler = new Handler() {
        // A Handler built with no arguments binds to the looper of the thread that constructs the
        // dialog, so the field update happens there and not on the executor worker.
        public void handleMessage(android.os.Message msg) {
            if (editText != null) {
                editText.setText(getDisplayText());
                editText.setSelection(getDisplayText().length());
            }
        }
    };

    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            if (editText != null) {
                updateHandler.sendMessage(new Message());
            }
        }
    };

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A y below 0 is above the dialog window's top edge, meaning a touch on the screen above
        // the keyboard.
        if (event.getY() < 0) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        // Every call reapplies the full-width window size and reshuffles the labels.
        super.show();
        /* Set the dialog layout parameters~ */
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // The shiftOffset check keeps a second shift from stacking on one already in effect.
        if (focusedView != null && shiftOffset == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            final View content = activity.getWindow().findViewById(android.R.id.content);
            final View dialogContent = findViewById(android.R.id.content);
            // The space left below the focused view.
            final int spaceBelow = display.getHeight() - focusedView.getBottom() - content.getTop();
            // The dialog height is only known after layout, so a one-shot listener applies the
            // shift. Screen 1920, field bottom 1500 and content top 75 give spaceBelow = 345; a 700 px
            // dialog and a 100 px field then shift 700 + 100 - 345 = 455.
            dialogContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // When the dialog fits within spaceBelow, the offset is 0 and the content does
                    // not move.
                    shiftOffset = dialogContent.getHeight() > spaceBelow ? dialogContent.getHeight()
                            + focusedView.getHeight() - spaceBelow : 0;
                    content.setTop(content.getTop() - shiftOffset);
                    // The listener removes itself after its first run, so later layouts do not
                    // shift the content again.
                    dialogContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Labels are shuffled on every show, so digit positions change each time the keyboard
        // opens.
        if (shuffleNumbers) {
            ViewUtils.shuffleButtonTexts(numberButtons);
        }

        if (!numberMode && shuffleAlphabet) {
            ViewUtils.shuffleButtonTexts(alphabetButtons);
        }

        if (listener != null) {
            listener.onShow(getDisplayText());
        }
    }

}
