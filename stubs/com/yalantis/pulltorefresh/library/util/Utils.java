package com.yalantis.pulltorefresh.library.util;

import android.content.Context;

/**
 * Stand-in for com.yalantis.pulltorefresh.library.util.Utils from Yalantis' pull-to-refresh library,
 * which was never published under this package. It holds the one helper the tree's
 * PenguinRefreshView uses.
 */
public final class Utils {

    private Utils() {
    }

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
