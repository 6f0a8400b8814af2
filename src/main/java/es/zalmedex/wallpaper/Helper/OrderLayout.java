/*
 * FrameLayout that draws its children in an order set by a list rather than in the order they were
 * added. The list is static, so every OrderLayout shares it, and each constructor resets it to 0
 * through 5. Callers change the list, then call refresh to redraw with the new order.
 */
package es.zalmedex.wallpaper.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderLayout extends FrameLayout {

    public static List<Integer> drawingOrder;

    public OrderLayout(Context context) {
        super(context);
        init(context);
    }

    public OrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // Assigning the static list here means a newly built OrderLayout resets the order for all
        // instances.
        this.drawingOrder = new ArrayList<>();
        this.drawingOrder.add(0);
        this.drawingOrder.add(1);
        this.drawingOrder.add(2);
        this.drawingOrder.add(3);
        this.drawingOrder.add(4);
        this.drawingOrder.add(5);

        // Without this flag the framework never calls getChildDrawingOrder, so the list would have
        // no effect.
        this.setChildrenDrawingOrderEnabled(true);
    }

    public void refresh()
    {
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int count, int i)
    {
        // Drawing step i draws the child whose index is at position i. Example: a list of [1, 0,
        // ...] draws child 1 first, so child 0 appears on top of it.
        return this.drawingOrder.get(i).intValue();
    }
}
