package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.viewpagerindicator.TitlePageIndicator from ViewPagerIndicator, which is served only
 * as an apklib (sources and resources) that this build cannot use. The app uses it only as the type
 * of a field and calls nothing on it, so it is a plain View.
 */
public class TitlePageIndicator extends View {

    public TitlePageIndicator(Context context) {
        super(context);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
