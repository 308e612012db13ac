/*
 * Launches the app in Robolectric the way the launcher would and reports what the first screen
 * shows. It finds the launcher activity through the package manager, brings it to resumed and
 * answers its storage request as granted. It then walks the view tree, printing visible page URLs
 * and texts, and renders the window into a PNG. Each idle of the main looper runs work the
 * previous step posted, so the steps must stay in this order.
 */
package com.belvalin.android.healthcity_wonders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's launcher activity, the user allowing storage
 * when asked. Prints what the screen shows and writes target/screens/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(app); // on a device, constructing a WebView does this
        // The launch intent's component names the manifest's launcher activity. The class is
        // loaded by that name, so the test follows the manifest rather than a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(app.getMainLooper()).idle();

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting changes only what permission checks report. The activity learns of the grant
        // through the callback below, which the test delivers itself in place of the system
        // dialog.
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(548, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(app.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + " (" + app.getClass().getSimpleName() + ")");
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // The window has no size under the test, so it is measured and laid out at a fixed
        // 1080x1920 before drawing; otherwise its views would have zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
    }

    /**
     * Depth-first walk. An invisible view is skipped together with all its children, even children
     * that are visible themselves.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView reports the URL it last loaded instead of text. A TextView, including
        // subclasses such as Button, is printed only when its text is not empty.
        if (view instanceof WebView) {
            System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
