/*
 * Receives the result of a wallet request through one of two calls, each carrying a string-keyed
 * map.
 */
package com.belvalin.wallet;

import java.util.Map;

/**
 * Outcome of a wallet request: the server's reply or the wallet screen's result on success, an
 * error map (returnCode, returnMsg, errorCode, errorMsg) on failure.
 */
public interface WalletCallback {
    void onSuccess(Map<String, Object> map);

    void onFailure(Map<String, Object> map);
}
