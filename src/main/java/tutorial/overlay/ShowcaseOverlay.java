package tutorial.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Full-window shade in the options' colour with a hole (circle, rectangle or none) over the target.
 */
public class ShowcaseOverlay extends View {
    private final Rect hole = new Rect();
    private View target;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShowcaseOptions options = new ShowcaseOptions();

    public ShowcaseOverlay(Context context) {
        super(context);
    }

    public void setTarget(View target, ShowcaseOptions options) {
        this.target = target;
        this.options = options;
        invalidate();
    }

    /**
     * The target's place in the window as laid out now, so the overlay must cover the window from
     * its top left corner.
     */
    Rect hole() {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        hole.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        return hole;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An inverse fill paints everything outside the shape.
        Rect hole = hole();
        Path path = new Path();
        path.setFillType(Path.FillType.INVERSE_WINDING);
        if (options.shape == ShowcaseOptions.HoleShape.Circle) {
            float radius = options.radius >= 0 ? options.radius : Math.max(hole.width(), hole.height()) / 2f;
            path.addCircle(hole.exactCenterX(), hole.exactCenterY(), radius, Path.Direction.CW);
        } else if (options.shape == ShowcaseOptions.HoleShape.Rectangle) {
            path.addRect(new RectF(hole), Path.Direction.CW);
        }
        paint.setColor(options.color);
        canvas.drawPath(path, paint);
    }
}
