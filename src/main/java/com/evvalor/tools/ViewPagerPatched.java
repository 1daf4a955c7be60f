/*
 * A ViewPager subclass whose only constructor, the one layout inflation uses, passes everything on
 * to ViewPager.
 */
package com.evvalor.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager (layout activity_home).
 */
public class ViewPagerPatched extends ViewPager {

    public ViewPagerPatched(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
