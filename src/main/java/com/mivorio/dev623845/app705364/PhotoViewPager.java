/*
 * ViewPager subclass that adds only a field for a saved page state.
 */
package com.mivorio.dev623845.app705364;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Cleared by the activity when another page is selected; nothing in this build sets it.
     */
    Parcelable pageState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor when the pager is declared in XML.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
