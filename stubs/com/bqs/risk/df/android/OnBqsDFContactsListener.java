// Stand-in for the BaiQiShi risk SDK's gathering listener (vendor SDK, not served).
package com.bqs.risk.df.android;

public interface OnBqsDFContactsListener {
    void onGatherResult(boolean contacts, boolean callRecords, boolean gps);

    void onSuccess(String tokenKey);

    void onFailure(String resultCode, String resultDesc);
}
