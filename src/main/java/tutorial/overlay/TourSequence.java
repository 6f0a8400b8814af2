/*
 * attach resets position to the first step and sets the builder's onDismiss to call its showNext,
 * so each tap on an overlay moves on. The current getters all read the step at position, which
 * this class sets only in attach.
 */
package tutorial.overlay;

/**
 * Steps shown one after another by the builder they are attached to. Each step is a TourBuilder
 * with its target, options, overlay and tooltip.
 */
public class TourSequence {
    public TourBuilder[] steps;
    public int position;

    public TourSequence(TourBuilder... steps) {
        this.steps = steps;
    }

    /**
     * Starts from the first step; tapping a step's overlay shows the next one.
     */
    public void attach(final TourBuilder builder) {
        position = 0;
        builder.onDismiss = new Runnable() {
            @Override
            public void run() {
                builder.showNext();
            }
        };
    }

    public TourBuilder currentBuilder() {
        // A position past the last step throws ArrayIndexOutOfBoundsException.
        return steps[position];
    }

    public ShowcaseOptions currentOptions() {
        return currentBuilder().options;
    }

    public ShowcaseOverlay currentOverlay() {
        return currentBuilder().overlay;
    }

    public Tooltip currentTooltip() {
        return currentBuilder().tooltip;
    }
}
