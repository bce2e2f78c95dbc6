/*
 * Robolectric tests of the launcher dashboard, its share menu item, the Glide setup and the grid's
 * column count. The column tests build a ColumnGridLayoutManager on a detached RecyclerView of a
 * chosen width. The result therefore depends only on that width and on the screen qualifiers in
 * @Config.
 */
package com.mivorio.dev623845.app705364;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherListsTheScreensAndTapStartsOne() {
        // The launch intent comes from the merged manifest, so this also checks that MainActivity
        // is the launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivorio.dev623845.app705364");
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(0, dashboard.dashboardIndex);

        RecyclerView screens = dashboard.findViewById(R.id.recycler);
        // There is only one entry: the dashboard lists a single screen, shown by its manifest
        // label.
        assertEquals(1, screens.getChildCount());
        TextView entry = (TextView) screens.getChildAt(0);
        assertEquals("Photos", entry.getText().toString());

        // The click goes through Navigator, and the shadow records the started intent instead of
        // opening the activity.
        entry.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery114336.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void shareSharesTheApp() {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.clickOptionsItem(dashboard, R.id.share);

        Intent send = TestSupport.chosen(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.mivorio.dev623845.app705364"));
    }

    @Test
    public void glideAppliesTheConfigurationFromTheManifest() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        // setAccessible lets reflection call getDecodeFormat even though it is not public, which
        // reads the format Glide was built with.
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }

    private static ColumnGridLayoutManager layoutManager(int gridWidth) {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(grid.getContext(), 2);
        grid.setLayoutManager(layoutManager);
        // Laying the grid out at the given width gives the manager a width to compute from.
        grid.layout(0, 0, gridWidth, 100);
        // The grid is never attached to a window, so the reference that the manager reads is set
        // here directly.
        layoutManager.recyclerRef = new WeakReference<>(grid);
        return layoutManager;
    }

    private static int columns(int gridWidth) {
        return layoutManager(gridWidth).computeSpanCount(2);
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-xlarge-mdpi")
    public void largeScreenColumnsFollowTheJavadocExample() {
        // At mdpi the 1200dp screen is 1200px wide, and an 1800px grid on this xlarge screen gets
        // 3 columns.
        assertEquals(3, columns(1800));
        // A grid no wider than the target keeps the minimum.
        assertEquals(2, columns(1200));

        // Attaching again computes from the minimum, not from the count set last time.
        ColumnGridLayoutManager layoutManager = layoutManager(1800);
        // Two attaches in a row must both give 3, which would fail if the computation started from
        // the previous count.
        for (int attach = 0; attach < 2; attach++) {
            layoutManager.onAttachedToWindow(layoutManager.recyclerRef.get());
            assertEquals(3, layoutManager.getSpanCount());
        }
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-normal-mdpi")
    public void otherScreensKeepTheMinimumColumns() {
        // A normal-size screen keeps 2 columns, even for the same 1800px grid that gives 3 on
        // xlarge.
        assertEquals(2, columns(1800));
    }
}
