package com.evvalor.tools;

import android.content.Context;

public class Utils {

    /**
     * Density-independent pixels to pixels of this screen, rounded.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
