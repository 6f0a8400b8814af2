/*
 * Test helpers that reach MainActivity's lists through the pager adapter's fragment for each
 * position. Methods that read view holders scroll first and idle the main looper, so layout has
 * run. list() and firstShownAfterARefreshBeforePageTwo() poll through TestServer.await.
 */
package es.zalmedex.wallpaper.browse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/** Drives MainActivity's lists for the browse tests. */
final class Browse {
    private Browse() {
    }

    /** The list of pager page 0 (official) or 1 (community), once it holds at least min items. */
    static RecyclerView list(MainActivity a, int page, int min) {
        // Fails the test if the count is not reached within 20 s.
        final RecyclerView list = (RecyclerView) page(a, page).getView().findViewById(R.id.recycler_view);
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() >= min));
        return list;
    }

    static Fragment page(MainActivity a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, page);
    }

    /** The view with this id in the item at position, scrolled into view. */
    static View item(RecyclerView list, int position, int id) {
        scroll(list, position);
        // The holder is null before layout, so scroll() must run first; a row without that id
        // gives null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls the list of pager page `page` (count items) to its end, pulls to refresh while page
     * 2's answer waits on the main thread, and returns the item count the list first shows then.
     */
    static int firstShownAfterARefreshBeforePageTwo(MainActivity a, int page, int count) throws InterruptedException {
        final RecyclerView list = list(a, page, count);
        final List<Integer> shown = new ArrayList<>();
        // Records the count at each notifyDataSetChanged. Item-range notifications go to other
        // callbacks and are not recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getItemCount());
            }
        });
        scroll(list, count - 1); // asks for page 2
        // Waits at most 100 × 20 ms = 2 s for page 2's answer to be queued on the main looper, so
        // the refresh below starts before that answer runs.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(20);
        pullToRefresh(a, page);
        assertTrue(TestServer.await(() -> !shown.isEmpty()));
        // A refreshed page 1 gives count (20 official, 22 community); a higher first count means
        // page 2 was appended.
        return shown.get(0);
    }

    static void pullToRefresh(MainActivity a, int page) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(a, page).getView().findViewById(R.id.mSwipeRefreshLayout);
        // Calls the listener in the private field mListener directly on this thread, with no swipe
        // gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    static Intent started(Activity a) {
        // Removes the intent from the queue, or returns null when none was started.
        return shadowOf(a).getNextStartedActivity();
    }
}
