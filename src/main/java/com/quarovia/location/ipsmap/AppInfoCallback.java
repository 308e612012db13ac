/*
 * Passes the result of the Parse App-row lookup on to IpsMapSdk. That is where a row is stored and
 * an error is only logged.
 */
package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.AppInfo;
import com.parse.ParseException;
import com.parse.GetCallback;

/**
 * Stateless, so one shared instance serves every call; the result goes to
 * IpsMapSdk.onAppInfoResult.
 */
final class AppInfoCallback implements GetCallback<AppInfo>
{

    private static final AppInfoCallback INSTANCE = new AppInfoCallback();

    private AppInfoCallback()
    {
    }

    public static GetCallback<AppInfo> getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void done(AppInfo appInfo, ParseException e)
    {
        // Both arguments are passed on unchanged; IpsMapSdk checks e first and ignores appInfo
        // when e is set.
        IpsMapSdk.onAppInfoResult(appInfo, e);
    }


}
