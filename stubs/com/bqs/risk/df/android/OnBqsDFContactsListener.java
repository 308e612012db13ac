// Stand-in for the BQS risk SDK's contacts-upload listener.
package com.bqs.risk.df.android;

public interface OnBqsDFContactsListener {
    void onSuccess(String tokenKey);

    void onFailure(String resultCode, String resultDesc);
}
