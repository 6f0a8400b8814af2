/*
 * showCurrent adds two views to the window's decor view: the full-size overlay cut around target,
 * and a centred box with the tooltip's title and description that animates in. clearPrevious
 * removes both and forgets them, so the next showCurrent makes a fresh overlay unless setOverlay
 * supplies one. The setters return this for chaining; target, tooltip and onDismiss are read by
 * showCurrent and its tap handler and must be set by then.
 */
package tutorial.overlay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one overlay with its tooltip over the activity's window and clears it again.
 */
public class TourBuilderBase {
    protected Activity activity;
    protected ShowcaseOptions options = new ShowcaseOptions();
    protected ShowcaseOverlay overlay;
    protected Tooltip tooltip;
    protected View target;
    /**
     * Run when the overlay is tapped: the sequence's next step.
     */
    protected Runnable onDismiss;
    private View tooltipView;

    public TourBuilderBase(Activity activity) {
        this.activity = activity;
    }

    public TourBuilderBase setOptions(ShowcaseOptions opts) {
        this.options = opts;
        return this;
    }

    public TourBuilderBase setOverlay(ShowcaseOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourBuilderBase setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    protected void showCurrent() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // A supplied overlay is reused; after clearPrevious the field is null and a new one is
        // made.
        if (overlay == null)
            overlay = new ShowcaseOverlay(activity);
        overlay.setTarget(target, options);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDismiss is read at tap time, so it may be set after showCurrent but must be
                // non-null by the first tap.
                onDismiss.run();
            }
        });
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 24, 32, 24);
        box.setBackgroundColor(tooltip.backgroundColor);
        for (String text : new String[]{tooltip.title, tooltip.description}) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextColor(tooltip.textColor);
            box.addView(view);
        }
        // Added after the overlay, so the box is drawn above it and stays visible over the shade.
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        box.startAnimation(tooltip.animation);
        tooltipView = box;
    }

    /**
     * Removes the overlay and tooltip shown last.
     */
    protected void clearPrevious() {
        // Views never added or already removed are skipped, so calling this twice, or before any
        // show, does nothing more.
        for (View view : new View[]{overlay, tooltipView}) {
            if (view != null && view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        overlay = null;
        tooltipView = null;
    }
}
