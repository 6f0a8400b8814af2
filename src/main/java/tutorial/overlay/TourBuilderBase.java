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
     * Run when a dismissible overlay is tapped; without it the tap only clears.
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
        if (overlay == null)
            overlay = new ShowcaseOverlay(activity);
        overlay.setTarget(target, options);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.clickListener != null)
                    options.clickListener.onClick(v);
                if (options.dismissible) {
                    if (onDismiss != null)
                        onDismiss.run();
                    else
                        clearPrevious();
                }
            }
        });
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (options.enterAnimation != null)
            overlay.startAnimation(options.enterAnimation);

        if (tooltip == null || !tooltip.enabled)
            return;
        ViewGroup box = tooltip.getContainer();
        if (box == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(32, 24, 32, 24);
            layout.setBackgroundColor(tooltip.backgroundColor);
            for (String text : new String[]{tooltip.title, tooltip.description}) {
                TextView view = new TextView(activity);
                view.setText(text);
                view.setTextColor(tooltip.textColor);
                layout.addView(view);
            }
            box = layout;
        }
        box.setOnClickListener(tooltip.clickListener);
        // TOP puts the tooltip above the hole, BOTTOM below it, anything else in the middle.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        if (tooltip.gravity == Gravity.TOP) {
            box.measure(0, 0);
            params.topMargin = Math.max(0, overlay.hole().top - box.getMeasuredHeight());
        } else if (tooltip.gravity == Gravity.BOTTOM) {
            params.topMargin = overlay.hole().bottom;
        } else {
            params.gravity = Gravity.CENTER;
        }
        root.addView(box, params);
        box.startAnimation(tooltip.animation);
        tooltipView = box;
    }

    /**
     * Removes the overlay and tooltip shown last.
     */
    protected void clearPrevious() {
        for (View view : new View[]{overlay, tooltipView}) {
            if (view != null && view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        overlay = null;
        tooltipView = null;
    }
}
