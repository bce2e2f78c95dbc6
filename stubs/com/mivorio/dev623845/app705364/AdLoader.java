// Stand-in for the ad service's loader: it shows no ad and never fails the caller. Each call
// leaves the given ad layout empty and hidden.
package com.mivorio.dev623845.app705364;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        load(activity, adLayout, AdConfig.Slot.CONTENT);
    }

    public static void load(Activity activity, LinearLayout adLayout) {
        load(activity, adLayout, AdConfig.Slot.CONTENT);
    }

    public static void load(Activity activity, LinearLayout adLayout, AdConfig.Slot slot) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void refresh() {
    }
}
