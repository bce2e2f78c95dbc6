package com.mivorio.dev623845.app705364;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * An extension of Mivorio*Activity that provides additional methods/callbacks for the Dashboard and
 * manages the options menu items that appear on the Dashboard screen and are common to all of them.
 */
public abstract class DashboardActivity extends MivorioRecyclerActivity {
    private ImageView bannerImage;

    /**
     * -1 means the index has not been looked up, or no dashboard name matched.
     */
    int dashboardIndex = -1;

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else if (dashboardIndex == -1) {
            // Find this activity's position among the dashboard names
            final String[] dashboardNames = getDashboardNames();
            // A dashboard matches when the package name, a dot and its name equal the runtime
            // class name. For example, package "a.b" and name "Main" give "a.b.Main".
            final String expectedClassName = getClass().getName();
            String packagePrefix = getPackageName() + ".";
            int index = -1;
            for (int i = 0, count = dashboardNames.length; i < count; i++) {
                String dashboardName = packagePrefix + dashboardNames[i];
                if (expectedClassName.equals(dashboardName)) {
                    index = i;
                    break;
                }
            }
            // Stays -1 when no name matches. When the action bar is hidden, the lookup never runs
            // and the value stays -1.
            dashboardIndex = index;
        }
        if (shouldShowContentAd()) {
            // Load the content ad into the ad layout
            AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
        }
        // Runs on every create, whether or not a content ad was loaded.
        AdLoader.refresh();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added in code after the inflated menu items and always shown in the action bar.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (bannerImage != null) {
            bannerImage.setImageDrawable(null);
            //noinspection deprecation
            bannerImage.setBackgroundDrawable(null);
            bannerImage = null;
        }
    }

    /**
     * Share is handled first, then ThemeResolver, then the superclass. Returns false only when
     * none of them handles the item.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            startActivity(FeatureFlags.createShareIntent(this));
        } else if (!ThemeResolver.handleOptionsItem(this, item)) {
            if (!super.onOptionsItemSelected(item)) {
                return false;
            }
        }
        return true;
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    /**
     * Gets whether onCreate() adjusts the action bar instead of looking up the dashboard index.
     */
    protected abstract boolean shouldHideActionBar();

    /**
     * Gets whether the Dashboard shows a content ad or not.
     */
    protected abstract boolean shouldShowContentAd();
}
