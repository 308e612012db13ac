/*
 * Posts wallet order requests to the wallet server and hands the reply to a WalletCallback on the
 * main thread. The three create methods differ only in the path they append to serverUrl. post
 * turns the parameter map into a JSON object of its String values and enqueues it on a shared
 * OkHttp client. OkHttp's callback thread parses the reply, and deliver moves the result to the
 * main looper, so a callback never runs on the network thread.
 */
package com.belvalin.api;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.wallet.WalletCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torvenor.walletsdk.WalletCodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Creates wallet orders on the wallet server. The request's string values are posted as JSON; the
 * reply map (returnCode "00" and the order's fields) reaches the callback on the main thread, a
 * failed connection the network-error map.
 */
public class WalletApi {
    /** The wallet server (setting "wallet.server"; this machine unless set). */
    public static String serverUrl = System.getProperty("wallet.server", "http://127.0.0.1:8089/wallet");

    /**
     * Shared by all requests, so every call reuses one OkHttp client and one Gson instance, from
     * the caller's thread and from OkHttp's callback threads alike.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static void createRechargeOrder(Map<String, Object> params, WalletCallback callback) {
        post("/recharge", params, callback);
    }

    public static void createSpendOrder(Map<String, Object> params, WalletCallback callback) {
        post("/spend", params, callback);
    }

    public static void createExtractOrder(Map<String, Object> params, WalletCallback callback) {
        post("/extract", params, callback);
    }

    private static void post(String path, Map<String, Object> params, final WalletCallback callback) {
        Map<String, String> body = new HashMap<String, String>();
        // Only String values are copied into the body; any other value, including null, is
        // dropped, so {"amount": "5", "count": 2} is sent as {"amount":"5"}.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The "Context" entry stays on the phone.
            if (entry.getValue() instanceof String) {
                body.put(entry.getKey(), (String) entry.getValue());
            }
        }
        Request request = new Request.Builder().url(serverUrl + path)
                .post(RequestBody.create(JSON, gson.toJson(body))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as text before the status is checked. A non-2xx status or
                // a body Gson cannot parse leaves reply null, which deliver reports as a network
                // error, just as it does a failed connection.
                String text = response.body().string();
                Map<String, Object> reply = null;
                try {
                    if (response.isSuccessful()) {
                        // Gson maps JSON numbers in a Map<String, Object> to Double, so numeric
                        // reply fields reach onSuccess as Double values.
                        reply = gson.fromJson(text, new TypeToken<Map<String, Object>>() {
                        }.getType());
                    }
                } catch (JsonParseException e) {
                    reply = null;
                }
                deliver(callback, reply);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final WalletCallback callback, final Map<String, Object> reply) {
        // A new Handler for each reply posts to the main looper. A null reply selects onFailure
        // with the WalletCodes network-error map; anything else is passed to onSuccess unchanged.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reply == null) {
                    callback.onFailure(WalletCodes.buildResultMap(WalletCodes.codeNetworkError));
                } else {
                    callback.onSuccess(reply);
                }
            }
        });
    }
}
