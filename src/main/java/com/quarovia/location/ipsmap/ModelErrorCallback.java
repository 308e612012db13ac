package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.AppInfo;
import com.parse.ParseException;
import com.parse.co;

/**
 * Stateless, so one shared instance serves every call; both overloads go to
 * IpsMapSdk.reportAppInfoError.
 */
final class ModelErrorCallback implements com.parse.p
{

    private static final ModelErrorCallback INSTANCE = new ModelErrorCallback();

    private ModelErrorCallback()
    {
    }

    public static com.parse.p getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void a(co co, ParseException parseexception)
    {
        IpsMapSdk.reportAppInfoError((AppInfo)co, parseexception);
    }

    @Override
    public void a(Object obj, Throwable throwable)
    {
        // Throws ClassCastException unless obj is an AppInfo or null and throwable is a
        // ParseException or null.
        IpsMapSdk.reportAppInfoError((AppInfo)obj, (ParseException)throwable);
    }

}
