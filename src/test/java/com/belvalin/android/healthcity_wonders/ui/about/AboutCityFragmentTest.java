/*
 * Hosts AboutCityFragment as the root fragment of a bare SupportActivity under Robolectric and
 * checks the view it inflates: the title text, the title bar's visibility and primary-colour
 * background, the left icon, and a QR image that actually holds a drawable.
 */
package com.belvalin.android.healthcity_wonders.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.yokeyword.fragmentation.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutCityFragmentTest {

    @Test
    public void showsTheTitleBarAndTheQrCode() {
        SupportActivity host = Robolectric.buildActivity(SupportActivity.class).setup().get();
        AboutCityFragment about = new AboutCityFragment();
        host.loadRootFragment(android.R.id.content, about);
        // Loading the root fragment is posted to the main looper, so the looper must be idled
        // before getView() returns the inflated view.
        shadowOf(Looper.getMainLooper()).idle();

        View page = about.getView();
        TextView title = page.findViewById(R.id.txt_title);
        assertEquals("关于城市", title.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_title).getVisibility());
        assertEquals(host.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) page.findViewById(R.id.ll_title).getBackground()).getColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_left).getVisibility());
        ImageView qr = page.findViewById(R.id.iv_qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // Visibility alone is not enough: a drawable must have been set on the QR view.
        assertNotNull(qr.getDrawable());
    }
}
