/*
 * Root dashboard: it lists its screens, titles itself with the app name and turns off every ad
 * path that the base classes check.
 */
package com.mivorio.dev623845.app705364;

/**
 * The launcher: the dashboard of the screens that R.array.activity_000_classes names.
 */
public class MainActivity extends DashboardActivity {
    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd() {
        return false;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getScreenTitle() {
        return "Dashboard";
    }

    @Override
    public String[] getActivityClasses() {
        // Read from resources on every call, so the list follows the current configuration.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isAdSupported() {
        // MivorioActivity checks isAdSupported first, so with false here it skips loadAd and
        // refreshAds without asking shouldShowAd.
        return false;
    }

    @Override
    protected boolean shouldShowAd() {
        return false;
    }
}
