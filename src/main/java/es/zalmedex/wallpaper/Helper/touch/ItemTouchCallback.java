/*
 * Connects RecyclerView's ItemTouchHelper to ItemMoveCallback. Long-press drags report each step
 * as a source and target adapter position. Drag start and end go to the row's holder through
 * ItemSelectionListener, so every holder handled here must implement that interface.
 */
package es.zalmedex.wallpaper.Helper.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {


    /**
     * Receives every move and swipe. It is set once in the constructor.
     */
    private final ItemMoveCallback listener;

    public ItemTouchCallback( ItemMoveCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Gesture swiping is off, so onSwiped runs only for a swipe started from code.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Items drag left and right only. The swipe directions given here have no effect while
        // gesture swiping is off.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.START | ItemTouchHelper.END);
    }




    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move was applied, so the drag continues from the
        // target's slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the state goes idle, the helper may pass a null holder, so the cast happens only
        // while dragging or swiping.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ItemSelectionListener itemViewHolder = (ItemSelectionListener) viewHolder;
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ItemSelectionListener itemViewHolder = (ItemSelectionListener) viewHolder;
        itemViewHolder.onItemClear();
    }
}
