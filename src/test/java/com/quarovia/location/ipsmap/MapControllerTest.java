/*
 * Runs MapController end to end, fed by a local building-data server on port 8085 and the local
 * Parse server. Scan results are injected through the shadow Bluetooth scanner, and the listener
 * collects what the controller reports. The SDK's app record must be loaded before a controller
 * starts, hence the await on IpsMapSdk.appRecord in both tests. The second test checks that a map
 * the app may not read is refused, and that repeated start calls leave no timer running after
 * stop.
 */
package com.quarovia.location.ipsmap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.fenrovia.cloud.BuildingDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {

    @Test
    public void reportsTheLocationHeardInTheDemoBuilding() throws Exception {
        BuildingDataServer buildings = new BuildingDataServer(new File("stubs/building-server"));
        // Stopped in the finally block, so a failed assertion does not leave port 8085 bound for
        // later tests.
        buildings.start(8085);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Enabled before start; the controller's scan callback is read back below from this
            // adapter's scanner.
            shadowOf(adapter).setEnabled(true);
            LocalParse.startSdk(LocalParse.APP_KEY, false);
            LocalParse.await(() -> IpsMapSdk.appRecord != null);
            List<IpsLocation> locations = new ArrayList<>();
            MapController controller = new MapController(RuntimeEnvironment.getApplication(), LocalParse.MAP_ID);
            controller.setLocationListener(locations::add);
            controller.start();
            // Scans are injected only after the map info and the indoor map are both loaded.
            LocalParse.await(() -> controller.mapInfo != null && controller.engine.isIndoorMapLoaded());

            // Takes the one callback registered with the shadow scanner; iterator().next() throws
            // if start registered none.
            ScanCallback scans = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
            // Each pair is a device address and an RSSI in dBm; beacon 01:01 is heard twice at
            // -56, stronger than 01:02 at -79.
            for (String[] heard : new String[][]{{"C0:FE:00:00:01:01", "-56"}, {"C0:FE:00:00:01:02", "-79"}, {"C0:FE:00:00:01:01", "-56"}}) {
                scans.onScanResult(0, new ScanResult(adapter.getRemoteDevice(heard[0]), null, Integer.parseInt(heard[1]), 0));
            }
            LocalParse.await(() -> !locations.isEmpty());
            // a report still pending when the controller stops is not delivered
            controller.refresh();
            controller.stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Exactly one report: the one awaited above, with none from the refresh that was
            // pending when stop ran.
            assertEquals(1, locations.size());

            IpsLocation location = locations.get(0);
            assertEquals("1", location.getFloor());
            assertEquals("Lobby", location.getFloorDescription());
            // Latitude is compared within 1e-6 degrees.
            assertEquals(31.9800898, location.getLatitude(), 1e-6);
            assertEquals("Hall F1", location.getNearLocationRegion());
        } finally {
            buildings.stop();
        }
    }

    @Test
    public void aMapIdTheAppMayNotReadIsRefused() {
        LocalParse.startSdk(LocalParse.APP_KEY, false);
        LocalParse.await(() -> IpsMapSdk.appRecord != null);

        // testMap01 is an isDebug map: outside debug mode the app's maps leave it out
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MapController controller = new MapController(RuntimeEnvironment.getApplication(), "testMap01");
        controller.setLocationListener(location -> { });
        controller.start();
        controller.start();
        LocalParse.await(() -> "没有权限读取此地图".equals(ShadowToast.getTextOfLatestToast()));
        // started twice, stopped once: no timer of it keeps running
        controller.stop();
        // java.util.Timer names its threads Timer-N, so a new thread with that prefix that is
        // still alive means a timer was left running.
        LocalParse.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }
}
