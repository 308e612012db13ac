// Stand-in for the iFlytek voice-input dialog (not served): there is no microphone here, so the text a test
// "speaks" through speak() is handed to the listener as the SDK's result JSON.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog {
    private static RecognizerDialog showing;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        initListener.onInit(0);
    }

    /**
     * Stored but never read, so parameters change nothing here.
     */
    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Only records this as the showing dialog; unlike the SDK's dialog, nothing appears and no
     * audio is recorded.
     */
    public void show() {
        showing = this;
    }

    public void dismiss() {
        if (showing == this) {
            showing = null;
        }
    }

    /** The dialog on screen, or null. */
    public static RecognizerDialog getShowing() {
        return showing;
    }

    /** Delivers the spoken text as one final result, in the SDK's JSON form ({"sn":1,"ws":[{"cw":[{"w":..}]}]}). */
    public void speak(String text) throws JSONException {
        JSONObject word = new JSONObject().put("w", text);
        JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
        JSONObject json = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws));
        dismiss();
        listener.onResult(new RecognizerResult(json.toString()), true);
    }
}
