/*
 * A LinearLayout with one extra method that sets the same scale on both axes, so a page shrinks or
 * grows evenly about its pivot.
 */
package es.zalmedex.wallpaper.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of each carousel page; the pager adapter shrinks the pages beside the selected one.
 */
public class CarouselLinearLayout extends LinearLayout {

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
