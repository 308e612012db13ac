package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.BaiduKey;
import com.parse.ParseException;
import com.parse.co;

/**
 * Stateless, so one shared instance serves every call; both overloads go to
 * IpsMapSdk.reportBaiduKeyError.
 */
final class DataErrorCallback implements com.parse.p
{

    private static final DataErrorCallback INSTANCE = new DataErrorCallback();

    private DataErrorCallback()
    {
    }

    public static com.parse.p getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void a(co co, ParseException parseexception)
    {
        IpsMapSdk.reportBaiduKeyError((BaiduKey)co, parseexception);
    }

    @Override
    public void a(Object obj, Throwable throwable)
    {
        // Throws ClassCastException unless obj is a BaiduKey or null and throwable is a
        // ParseException or null.
        IpsMapSdk.reportBaiduKeyError((BaiduKey)obj, (ParseException)throwable);
    }

}
