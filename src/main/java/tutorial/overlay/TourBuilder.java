/*
 * Runs a step-by-step tour. A TourSequence holds an array of preconfigured builders, and this
 * builder shows one step at a time by copying that step's options, overlay, tooltip and target
 * into itself. The sequence must be set, through start or setSequence, before showNext is called.
 * The with methods and the overrides keep chained calls typed as TourBuilder.
 */
package tutorial.overlay;

import android.app.Activity;
import android.view.View;

public class TourBuilder extends TourBuilderBase {
    private TourSequence sequence;

    public TourBuilder(Activity activity) {
        super(activity);
    }

    public static TourBuilder create(Activity activity) {
        return new TourBuilder(activity);
    }

    /**
     * Clears the previous overlay, then shows the step at sequence.position and advances it. With
     * 3 steps, the fourth call only clears and shows nothing.
     */
    public TourBuilder showNext() {
        if (overlay != null)
            clearPrevious();

        if (sequence.position < sequence.steps.length) {
            withOptions(sequence.currentOptions());
            withOverlay(sequence.currentOverlay());
            withTooltip(sequence.currentTooltip());
            target = sequence.currentBuilder().target;
            showCurrent();
            sequence.position++;
        }

        return this;
    }

    public TourBuilder setTarget(View view) {
        this.target = view;
        return this;
    }

    public TourBuilder withOptions(ShowcaseOptions opts) {
        return (TourBuilder) super.setOptions(opts);
    }

    public TourBuilder withOverlay(ShowcaseOverlay overlay) {
        return (TourBuilder) super.setOverlay(overlay);
    }

    public TourBuilder start(TourSequence sequence) {
        setSequence(sequence)
                .showNext();
        return this;
    }

    public TourBuilder withTooltip(Tooltip tooltip) {
        return (TourBuilder) super.setTooltip(tooltip);
    }

    public TourBuilder setSequence(TourSequence seq) {
        this.sequence = seq;
        // Attach runs before the target check, so the sequence stays attached even when a step
        // without a target makes this method throw.
        sequence.attach(this);

        for (TourBuilder shw : seq.steps) {
            if (shw.target == null)
                throw new NullPointerException("Please specify the view using 'playLater' method");
        }
        return this;
    }

    /**
     * These overrides route through the with methods, which call super, so there is no recursion.
     */
    @Override
    public TourBuilderBase setOptions(ShowcaseOptions opts) {
        return withOptions(opts);
    }

    @Override
    public TourBuilderBase setOverlay(ShowcaseOverlay overlay) {
        return withOverlay(overlay);
    }

    @Override
    public TourBuilderBase setTooltip(Tooltip tooltip) {
        return withTooltip(tooltip);
    }
}
