/*
 * Holds the display settings for a showcase overlay: whether it can be dismissed, its tint, the
 * hole shape, and optional click handling and animations.
 */
package tutorial.overlay;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

public class ShowcaseOptions {
    public boolean dismissible;
    public int color;
    public HoleShape shape;
    public int radius = -1;
    public boolean clickable;
    public View.OnClickListener clickListener;
    public Animation exitAnimation;
    public Animation enterAnimation;

    public ShowcaseOptions() {
        // The defaults are a dismissible overlay with a translucent black ARGB tint and a circular
        // hole.
        this(true, Color.parseColor("#55000000"), HoleShape.Circle);
    }

    public ShowcaseOptions(boolean dismissible, int color, HoleShape shape) {
        this.dismissible = dismissible;
        this.color = color;
        this.shape = shape;
    }

    /**
     * Both animation setters return this so calls can be chained.
     */
    public ShowcaseOptions setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    public ShowcaseOptions setExitAnimation(Animation exitAnimation) {
        this.exitAnimation = exitAnimation;
        return this;
    }

    public enum HoleShape {Circle, Rectangle, NoHole}
}
