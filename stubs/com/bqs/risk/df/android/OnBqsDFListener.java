// Stand-in for the BaiQiShi risk SDK's result listener (vendor SDK, not served).
package com.bqs.risk.df.android;

public interface OnBqsDFListener {
    void onSuccess(String tokenKey);

    void onFailure(String resultCode, String resultDesc);
}
