/*
 * Scroll listener for a grid RecyclerView that does two jobs: it shows or hides controls based on
 * scroll direction, and it asks for another page when the user nears the end. onScrolled adds up
 * dy into scrollDistance and calls onHideControls or onShowControls once a 15-pixel threshold is
 * passed. It also compares item counts to decide when to call onLoadMore. The loading flag stops
 * further page requests until the item count grows.
 */
package es.zalmedex.wallpaper.Helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessGridScrollListener extends RecyclerView.OnScrollListener
{

    public boolean controlsVisible = true;
    public int scrollDistance = 0;
    public int previousItemCount = 0;
    /**
     * Starts true with previousItemCount at 0, so the first scroll that sees any items clears it.
     * Example: 20 items loaded gives 20 > 0, so loading becomes false.
     */
    public boolean loading = true;
    public int currentPage = 1;

    public GridLayoutManager layoutManager;

    public EndlessGridScrollListener(GridLayoutManager gridLayoutManager)
    {
        layoutManager = gridLayoutManager;
    }

    public abstract void onShowControls();

    public abstract void onHideControls();

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // At the very top the controls always come back, whatever distance has built up.
        if (firstVisibleItem == 0)
        {
            if(!controlsVisible)
            {
                onShowControls();
                controlsVisible = true;
            }
        }
        else if (scrollDistance > 15 && controlsVisible)
        {
            onHideControls();
            controlsVisible = false;
            scrollDistance = 0;
        }
        else if (scrollDistance < -15 && !controlsVisible)
        {
            onShowControls();
            controlsVisible = true;
            scrollDistance = 0;
        }

        // Only movement toward the opposite state counts. Downward scrolling adds up while
        // controls show, and upward scrolling adds up while they are hidden. Example: dy values of
        // 8 and 9 give 17, which hides the controls on the next call.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0))
        {
            scrollDistance += dy;
        }


        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();



        if (loading)
        {
            if (totalItemCount > previousItemCount)
            {
                loading = false;
                previousItemCount = totalItemCount;
            }
        }
        // Example: with 40 items, 12 children on screen and first visible 25, 28 <= 29 holds, so
        // page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 4))
        {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }


    }
}
