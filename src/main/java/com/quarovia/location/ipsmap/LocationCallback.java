/*
 * Callback pair that delivers either a route string or an exception.
 */
package com.quarovia.location.ipsmap;

public interface LocationCallback {

    void onSuccess(String route);

    void onError(Exception e);
}
