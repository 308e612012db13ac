package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.BaiduKey;
import com.parse.ParseException;
import com.parse.GetCallback;

/**
 * Stateless, so one shared instance serves every call; the result goes to
 * IpsMapSdk.reportBaiduKeyError.
 */
final class DataErrorCallback implements GetCallback<BaiduKey>
{

    private static final DataErrorCallback INSTANCE = new DataErrorCallback();

    private DataErrorCallback()
    {
    }

    public static GetCallback<BaiduKey> getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void done(BaiduKey co, ParseException parseexception)
    {
        IpsMapSdk.reportBaiduKeyError(co, parseexception);
    }


}
