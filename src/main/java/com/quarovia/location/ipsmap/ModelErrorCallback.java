package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.AppInfo;
import com.parse.ParseException;
import com.parse.GetCallback;

/**
 * Stateless, so one shared instance serves every call; the result goes to
 * IpsMapSdk.reportAppInfoError.
 */
final class ModelErrorCallback implements GetCallback<AppInfo>
{

    private static final ModelErrorCallback INSTANCE = new ModelErrorCallback();

    private ModelErrorCallback()
    {
    }

    public static GetCallback<AppInfo> getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void done(AppInfo co, ParseException parseexception)
    {
        IpsMapSdk.reportAppInfoError(co, parseexception);
    }


}
