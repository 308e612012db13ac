// Stand-in for the iFlytek speech SDK (not served): parameter names of a recognizer.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
}
