// Stand-in for ParallaxLayerLayout: a FrameLayout whose children are layers, back to front;
// each layer is moved by the updater's tilt times its depth (child index + 1).
package com.schibsted.spain.parallaxlayerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ParallaxLayerLayout extends FrameLayout {
    private final float layerOffset;

    public ParallaxLayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at 6 dp per layer here, while the library reads its offsets from layout
        // attributes.
        layerOffset = 6 * getResources().getDisplayMetrics().density;
    }

    public void setTranslationUpdater(SensorTranslationUpdater updater) {
        updater.layout = this;
    }

    /** x and y run from -1 to 1. */
    void updateTranslations(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(-x * (i + 1) * layerOffset);
            getChildAt(i).setTranslationY(y * (i + 1) * layerOffset);
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
