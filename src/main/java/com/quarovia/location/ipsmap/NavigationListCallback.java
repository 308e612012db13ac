package com.quarovia.location.ipsmap;

import com.parse.ParseException;

import java.util.List;

/**
 * Carries the AppInfoRequest into IpsMapSdk.handleNavigationList; both overloads behave the same.
 */
final class NavigationListCallback implements com.parse.l
{

    private final AppInfoRequest request;

    private NavigationListCallback(AppInfoRequest appInfoRequest)
    {
        request = appInfoRequest;
    }

    public static com.parse.l create(AppInfoRequest appInfoRequest)
    {
        return new NavigationListCallback(appInfoRequest);
    }

    @Override
    public void a(Object obj, Throwable throwable)
    {
        // Unchecked casts: wrong runtime types throw ClassCastException before the handler runs.
        IpsMapSdk.handleNavigationList(request, (List)obj, (ParseException)throwable);
    }

    @Override
    public void a(List list, ParseException parseexception)
    {
        IpsMapSdk.handleNavigationList(request, list, parseexception);
    }

}
