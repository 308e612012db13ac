/*
 * Passes the result of the Parse BaiduKey lookup by package name on to IpsMapSdk. That is where a
 * row is stored and an error is only logged.
 */
package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.BaiduKey;
import com.parse.ParseException;
import com.parse.GetCallback;

/**
 * Stateless, so one shared instance serves every call; the result goes to
 * IpsMapSdk.onBaiduKeyResult.
 */
final class BaiduKeyCallback implements GetCallback<BaiduKey>
{

    private static final BaiduKeyCallback INSTANCE = new BaiduKeyCallback();

    private BaiduKeyCallback()
    {
    }

    public static GetCallback<BaiduKey> getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void done(BaiduKey key, ParseException e)
    {
        // Both arguments are passed on unchanged; IpsMapSdk checks e first and ignores key when e
        // is set.
        IpsMapSdk.onBaiduKeyResult(key, e);
    }


}
