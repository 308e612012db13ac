/*
 * A process-wide wrapper around the speech synthesizer singleton. It skips a prompt that repeats
 * the last one unless forced, and speakImmediately stops any current speech first.
 */
package com.quarovia.ipsmap.common;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;

/**
 * Speaks the guidance prompts through the text-to-speech engine. A prompt equal to the last one
 * is spoken again only when forced.
 */
public class GuideSpeaker {
    private static GuideSpeaker instance;
    private final SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
    private String lastText;

    private GuideSpeaker() {
    }

    /**
     * The first call creates the instance under the class lock; later calls return that same
     * instance.
     */
    public static synchronized GuideSpeaker getInstance(Context context) {
        if (instance == null) {
            instance = new GuideSpeaker();
        }
        return instance;
    }

    /** Returns whether the text was spoken. */
    public boolean speak(String text, boolean force) {
        // lastText starts as null, so the first prompt is always spoken.
        if (!force && text.equals(lastText)) {
            return false;
        }
        lastText = text;
        synthesizer.speak(text);
        return true;
    }

    /** Cuts off what is being spoken and speaks this text now. */
    public void speakImmediately(String text, boolean force) {
        // If the text repeats and force is false, the current speech is still stopped and nothing
        // new starts.
        synthesizer.stop();
        speak(text, force);
    }
}
