package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.entity.AppInfo;
import com.parse.ParseException;
import com.parse.co;

/**
 * Holds the AppInfoRequest so the save result reaches IpsMapSdk.handleNavigationSave for that same
 * request.
 */
final class ModelSaveCallback implements com.parse.p
{

    private final AppInfoRequest request;

    private ModelSaveCallback(AppInfoRequest appInfoRequest)
    {
        request = appInfoRequest;
    }

    public static com.parse.p create(AppInfoRequest appInfoRequest)
    {
        return new ModelSaveCallback(appInfoRequest);
    }

    @Override
    public void a(co co, ParseException parseexception)
    {
        IpsMapSdk.handleNavigationSave(request, (AppInfo)co, parseexception);
    }

    @Override
    public void a(Object obj, Throwable throwable)
    {
        // The casts throw if obj is not an AppInfo or throwable is not a ParseException; null
        // passes through.
        IpsMapSdk.handleNavigationSave(request, (AppInfo)obj, (ParseException)throwable);
    }

}
