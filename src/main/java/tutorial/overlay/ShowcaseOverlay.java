/*
 * setTarget stores the view and options and asks for a redraw; onDraw reads both, so setTarget
 * must come before the overlay is first drawn. The hole is a circle centred on the target with a
 * radius of half its larger side, so a 200 by 80 button gets a 100 pixel circle that reaches past
 * its short sides.
 */
package tutorial.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Full-window shade in the options' colour with a round hole over the target.
 */
public class ShowcaseOverlay extends View {
    private View target;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShowcaseOptions options;

    public ShowcaseOverlay(Context context) {
        super(context);
    }

    public void setTarget(View target, ShowcaseOptions options) {
        this.target = target;
        this.options = options;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The target's place in the window, which the overlay covers from its top left corner.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // An inverse fill paints everything outside the circle.
        Path path = new Path();
        path.setFillType(Path.FillType.INVERSE_WINDING);
        path.addCircle(at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, Math.max(target.getWidth(), target.getHeight()) / 2f, Path.Direction.CW);
        paint.setColor(options.color);
        canvas.drawPath(path, paint);
    }
}
