/*
 * Joins, in order, the first candidate word of each entry in a voice-input result's ws array into
 * one string.
 */
package com.quarovia.ipsmap.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the words out of one voice-input result ({"ws":[{"cw":[{"w":"..."}]}, ...]}).
 */
public class SpeechResultParser {

    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // the first candidate of each word is the best one
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
