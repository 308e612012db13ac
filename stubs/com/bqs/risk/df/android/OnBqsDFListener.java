// Stand-in for the BQS risk SDK's result listener.
package com.bqs.risk.df.android;

public interface OnBqsDFListener {
    void onSuccess(String tokenKey);

    void onFailure(String resultCode, String resultDesc);

    void onGatherResult(boolean gpsAuthority, boolean contactsAuthority, boolean callRecordAuthority);
}
