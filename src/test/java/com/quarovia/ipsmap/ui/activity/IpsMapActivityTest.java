package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fenrovia.cloud.BuildingDataServer;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.LocalParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen on the demo building: Parse server on 127.0.0.1:1337 (.ci/run, or
 * bash stubs/parse-server/run.sh start) and the building-data server started here on the
 * port of the ips_location_cloud_server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpsMapActivityTest {
    private BuildingDataServer buildingServer;
    private ActivityController<IpsMapActivity> controller;

    @Before
    public void setUp() throws Exception {
        buildingServer = new BuildingDataServer(new File("stubs/building-server"));
        Application app = RuntimeEnvironment.getApplication();
        buildingServer.start(Uri.parse(app.getString(R.string.ips_location_cloud_server)).getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IpsMapSdk.appRecord = null;
        LocalParse.startSdk(LocalParse.APP_KEY, false);
        LocalParse.await(() -> IpsMapSdk.appRecord != null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        buildingServer.stop();
    }

    private IpsMapActivity open(Intent intent) {
        controller = Robolectric.buildActivity(IpsMapActivity.class, intent).setup();
        return controller.get();
    }

    private static Intent mapIntent(String mapId) {
        return new Intent(RuntimeEnvironment.getApplication(), IpsMapActivity.class).putExtra("map_id", mapId);
    }

    static void await(BooleanSupplier done) {
        LocalParse.await(done);
    }

    @Test
    public void opensTheMapByIdAndShowsItsDefaultFloor() throws Exception {
        IpsMapActivity activity = open(mapIntent(LocalParse.MAP_ID));
        assertTrue(activity.loadingDialog.isShowing());
        await(() -> activity.floorNames.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", activity.mapView.getCurrentBrowseFloorName());
        assertEquals(0, activity.floorPicker.getCurrentItemPosition());
        assertEquals(2, activity.floorPicker.getChildCount());
        assertTrue(!activity.loadingDialog.isShowing());
        assertEquals("示范医院", activity.currentBuildingName);

        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/ipsmap.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aWrongMapIdGivesTheNoResultToast() {
        IpsMapActivity activity = open(mapIntent("noSuchMap"));
        await(() -> "没有找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.loadingDialog.isShowing());
    }
}
