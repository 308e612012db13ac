package com.quarovia.location.ipsmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IpsMapSdkTest {

    @Test
    public void startFindsTheAppRowOfTheAppKey() {
        LocalParse.startSdk(LocalParse.APP_KEY, true);
        LocalParse.await(() -> IpsMapSdk.appRecord != null);

        assertEquals("健康城市", IpsMapSdk.appRecord.getName());
        assertEquals("hcshare", IpsMapSdk.appRecord.getShareKey());
        assertEquals("healthcity", IpsMapSdk.Config.getScheme());
        assertTrue(IpsMapSdk.debug);
        LocalParse.await(() -> IpsMapSdk.baiduKey != null);
    }
}
