package com.belvalin.android.module.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.android.base_module.R;
import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TestAccountActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappedAccountGoesBackToTheCaller() throws Exception {
        ModuleManager.getInstance().init(RuntimeEnvironment.getApplication(), new ConfigOption());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TestAccountActivity.start(caller, 7);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);

        TestAccountActivity picker = Robolectric.buildActivity(TestAccountActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // customers: two areas with 2 and 1 accounts
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("南通", ((TextView) row(list, 0)).getText().toString());
        assertEquals("13800000002", ((TextView) row(list, 2)).getText().toString());

        TabLayout tabs = picker.findViewById(R.id.tabLayout);
        assertEquals("医生端", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        // a header row is not an account: the picker stays open
        row(list, 0).performClick();
        assertFalse(picker.isFinishing());

        row(list, 1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("13900000001", result.getStringExtra("phone"));
        assertEquals("doc123", result.getStringExtra("password"));
    }
}
