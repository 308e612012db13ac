package com.quarovia.location.ipsmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {

    @Test
    public void aMapIdTheAppMayNotReadIsRefused() {
        LocalParse.startSdk(LocalParse.APP_KEY, false);
        LocalParse.await(() -> IpsMapSdk.appRecord != null);

        // testMap01 is an isDebug map: outside debug mode the app's maps leave it out
        MapController controller = new MapController(RuntimeEnvironment.getApplication(), "testMap01");
        controller.setLocationListener(location -> { });
        controller.start();
        LocalParse.await(() -> "没有权限读取此地图".equals(ShadowToast.getTextOfLatestToast()));
        controller.stop();
    }
}
