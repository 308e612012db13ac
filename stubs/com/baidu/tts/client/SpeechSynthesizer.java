// Stand-in for the Baidu text-to-speech engine (not served): keeps what it was asked to speak, so a test can read it.
package com.baidu.tts.client;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();
    private final List<String> spoken = new ArrayList<>();

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public int speak(String text) {
        spoken.add(text);
        return 0;
    }

    public int stop() {
        return 0;
    }

    /** Every text spoken so far, oldest first. */
    public List<String> getSpoken() {
        return spoken;
    }
}
