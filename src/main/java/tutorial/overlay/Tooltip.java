/*
 * Describes the tooltip shown with a showcased view: its text, colours, gravity, click listener
 * and entry animation, with setters that return this for chaining.
 */
package tutorial.overlay;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

public class Tooltip {
    public int gravity;
    public String title = "";
    public String description = "";
    public int backgroundColor = Color.parseColor("#3498db");
    public int textColor = Color.parseColor("#FFFFFF");
    public boolean enabled;
    /**
     * The default is a fade from fully transparent to opaque.
     */
    public Animation animation = new AlphaAnimation(0.0f, 1.0f);
    public View.OnClickListener clickListener;

    /**
     * This is public and has no setter here, so the code that lays out the tooltip assigns it
     * directly.
     */
    public ViewGroup container;

    public Tooltip() {
        animation.setDuration(1000);
        // setFillAfter keeps the final opaque state once the animation ends; without it the
        // tooltip would snap back to transparent. BounceInterpolator makes the fade bounce over
        // its 1000 ms.
        animation.setFillAfter(true);
        animation.setInterpolator(new BounceInterpolator());

        // New tooltips are enabled and centred unless changed.
        enabled = true;
        gravity = Gravity.CENTER;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public Tooltip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Tooltip setTitle(String title) {
        this.title = title;
        return this;
    }

    public Tooltip setDescription(String desc) {
        this.description = desc;
        return this;
    }
}
