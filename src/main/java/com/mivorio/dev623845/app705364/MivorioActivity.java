/*
 * Template for every screen: onCreate runs the theme, the platform setup, the layout and the
 * optional ad load in a fixed order. Subclasses supply the title, the layout and the ad decisions
 * through the abstract methods. Ads are loaded once on create and refreshed on every resume, each
 * time only if the screen supports ads and wants them.
 */
package com.mivorio.dev623845.app705364;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the theme, lays out the screen, shows its title and loads ads
 * where the screen supports and wants them.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Decides from the ad type whether an ad is shown; the type "none" means no ad.
     */
    public static class AdManager {
        public boolean shouldShow(Activity activity, String adType) {
            // A null activity or a null type also means no ad.
            return activity != null && adType != null && !"none".equals(adType);
        }
    }

    /**
     * Tells whether a boolean setting is on in the app's default preferences; the key "none"
     * names no setting.
     */
    public static class SettingsHelper {
        public boolean hasSetting(Activity activity, String key) {
            // A null or "none" key gives false without reading preferences, and a key that was
            // never stored reads as false.
            return key != null && !"none".equals(key)
                    && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before setupLayout inflates any views, so
        // both see it.
        applyTheme();
        super.onCreate(savedInstanceState);
        // setupLayout runs after super.onCreate, so a subclass's onCreate can find its views right
        // after calling super.
        setupLayout();
        // isAdSupported is checked first, so shouldShowAd is never asked on screens without ads.
        if (isAdSupported() && shouldShowAd()) {
            loadAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAdSupported() && shouldShowAd()) {
            refreshAds();
        }
    }

    /**
     * Sets the screen's content view and shows its title.
     */
    protected void setupLayout() {
        initLayout();
        setTitle(getActivityTitle());
    }

    protected void applyTheme() {
        setTheme(getThemeResId());
    }

    /**
     * The theme that applyTheme sets. Public because it overrides the platform's own
     * ContextThemeWrapper.getThemeResId().
     */
    public int getThemeResId() {
        return ThemeResolver.resolve(this);
    }

    public void loadAd() {
    }

    public void refreshAds() {
        AdLoader.refresh();
    }

    protected abstract String getActivityTitle();

    protected abstract String getScreenTitle();

    public abstract String[] getActivityClasses();

    protected abstract boolean isAdSupported();

    protected abstract boolean shouldShowAd();

    protected abstract void initLayout();
}
