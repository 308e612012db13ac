// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): one bridge message and its JSON form.
package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Message {
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    String callbackId;
    String responseId;
    String responseData;
    String data;
    String handlerName;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(CALLBACK_ID, callbackId);
            json.put(DATA, data);
            json.put(HANDLER_NAME, handlerName);
            json.put(RESPONSE_DATA, responseData);
            json.put(RESPONSE_ID, responseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Takes an already parsed JSONObject and is package-private in this stub, unlike JsBridge,
     * whose public toObject parses a JSON string itself.
     */
    static Message toObject(JSONObject json) {
        Message m = new Message();
        m.callbackId = json.optString(CALLBACK_ID, null);
        m.responseId = json.optString(RESPONSE_ID, null);
        m.responseData = json.optString(RESPONSE_DATA, null);
        m.data = json.optString(DATA, null);
        m.handlerName = json.optString(HANDLER_NAME, null);
        return m;
    }

    public static List<Message> toArrayList(String jsonStr) {
        List<Message> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                list.add(toObject(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
