/*
 * Robolectric tests of the official page, pager page 0, against the WallpaperServer data. This
 * list has no ad slots, so adapter positions match wallpaper indices: page 1 brings 20, page 2
 * four more and page 3 none. The tests cover paging, refresh, late answers, the offline view,
 * search, the carousel link, likes in both lists and the token counter.
 */
package es.zalmedex.wallpaper.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.like.LikeButton;

import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.adapters.WallpaperAdapter;
import es.zalmedex.wallpaper.carousel.CarouselMainActivity;
import es.zalmedex.wallpaper.fragments.WallpaperListFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WallpaperServer;

/** The official list (page 0): WallpaperListFragment and WallpaperAdapter. */
@RunWith(RobolectricTestRunner.class)
public class OfficialListTest {
    @Before
    @After
    public void reset() {
        TestApp.reset();
    }

    @Test
    public void scrollingToTheEndLoadsPageTwoAndPullToRefreshReloadsPageOne() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 0, 20);
        // Position 19 is page 1's last item.
        list.scrollToPosition(19);
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 24));
        Browse.scroll(list, 0);
        Browse.pullToRefresh(a, 0);
        // The refresh shows page 1 alone again.
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 20));
    }

    @Test
    public void aPageAnsweredAfterAPullToRefreshIsDropped() throws InterruptedException {
        // 20 is page 1's count; 24 would mean page 2's late answer was appended.
        assertEquals(20, Browse.firstShownAfterARefreshBeforePageTwo(TestApp.launch(), 0, 20));
    }

    @Test
    public void nextPageIsAskedForOnlyNearTheEndAndNotAgainAfterAnEmptyPage() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 0, 20);
        final WallpaperListFragment f = (WallpaperListFragment) Browse.page(a, 0);
        // Position 5 is far from the end, so no request for page 2 is made.
        Browse.scroll(list, 5);
        assertEquals(1, f.getPage());
        list.scrollToPosition(19);
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 24));
        // At the new end, position 23, page 3 is requested and comes back empty.
        Browse.scroll(list, 23);
        assertTrue(TestServer.await(() -> f.getPage() == 3)); // page 3 is empty
        // Scrolling away and back to the end requests nothing more: after the empty page the page
        // number stays at 3.
        Browse.scroll(list, 0);
        Browse.scroll(list, 23);
        assertEquals(3, f.getPage());
    }

    @Test
    public void unreachableServerShowsNoConnectionAndRetryReloadsBothLists() {
        // The server is stopped before open(), so both pages' first loads fail. open() is used
        // rather than launch(), which would start the server again.
        WallpaperServer.stop();
        MainActivity a = TestApp.open();
        View[] none = {Browse.page(a, 0).getView().findViewById(R.id.noConexion), Browse.page(a, 1).getView().findViewById(R.id.noConexion)};
        // Page 0, the one shown, is checked with isShown(); page 1 only by its own visibility
        // flag.
        assertTrue(TestServer.await(() -> none[0].isShown() && none[1].getVisibility() == View.VISIBLE));
        TestServer.start();
        // The one retry button, on page 0, reloads the lists of both pages.
        none[0].findViewById(R.id.reintentar).performClick();
        Browse.list(a, 0, 20);
        Browse.list(a, 1, 22);
        assertEquals(View.GONE, none[0].getVisibility());
        assertEquals(View.GONE, none[1].getVisibility());
    }

    @Test
    public void searchShowsTheResultsAndCollapsingReturnsToThePagedList() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 0, 20);
        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("aurora", true);
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 3));
        // The search gives three results, the first named "Aurora 24".
        assertEquals("Aurora 24", ((WallpaperAdapter) list.getAdapter()).getWallpapers().get(0).nombre);
        search.collapseActionView();
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 20));
    }

    @Test
    public void tappingAWallpaperOpensTheCarouselAtIt() {
        MainActivity a = TestApp.launch();
        RecyclerView list = Browse.list(a, 0, 20);
        Browse.item(list, 3, R.id.wallpaperPreview).performClick();
        Intent carousel = Browse.started(a);
        assertEquals(CarouselMainActivity.class.getName(), carousel.getComponent().getClassName());
        List<?> shown = (List<?>) carousel.getSerializableExtra("lista");
        assertEquals(((WallpaperAdapter) list.getAdapter()).getWallpapers().get(3), shown.get(carousel.getIntExtra("posicion", -1)));
    }

    @Test
    public void likeSendsLikeThenDislikeAndMovesTheCountInBothLists() {
        MainActivity a = TestApp.launch();
        TestApp.signIn(a, R.id.loginbtn, "Browse Tester");
        // Uses the first wallpaper of each list: position 0 on the official page, and position 1
        // on the community page, behind its ad slot.
        likeAndUnlike(Browse.list(a, 0, 20), 0, ((WallpaperAdapter) Browse.list(a, 0, 20).getAdapter()).getWallpapers().get(0));
        RecyclerView community = Browse.list(a, 1, 22);
        likeAndUnlike(community, 1, ((es.zalmedex.wallpaper.adapters.WallpaperAdapter2) community.getAdapter()).getWallpapers().get(0));
    }

    private static void likeAndUnlike(RecyclerView list, int position, WallpaperModelo w) {
        int before = Integer.parseInt(w.likes);
        LikeButton like = (LikeButton) Browse.item(list, position, R.id.like);
        final TextView count = (TextView) Browse.item(list, position, R.id.likesNum);
        like.performClick();
        // The first tap likes: the shown count goes up by one and carpeta enters preferencesCache.
        assertTrue(TestServer.await(() -> count.getText().toString().equals(String.valueOf(before + 1))));
        assertTrue(MainActivity.preferencesCache.containsKey(w.carpeta));
        like.performClick();
        // The second tap undoes it, restoring the old count and removing the key.
        assertTrue(TestServer.await(() -> count.getText().toString().equals(String.valueOf(before))));
        assertTrue(!MainActivity.preferencesCache.containsKey(w.carpeta));
    }

    @Test
    public void tokenCounterShowsTheBalanceAndOpensThePurchaseDialogWhenSignedIn() {
        MainActivity a = TestApp.launch();
        Browse.list(a, 0, 20);
        View counter = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_hotlist).getActionView();
        counter.performClick();
        // While signed out, the tap opens no fragment tagged "oficial".
        assertNull(a.getFragmentManager().findFragmentByTag("oficial"));
        TestApp.signIn(a, R.id.loginbtn, "Browse Tester");
        // After sign-in the counter shows the balance, 10.
        assertEquals("10", ((TextView) counter.findViewById(R.id.hotlist_hot)).getText().toString());
        counter.performClick();
        // The fragment is added by a transaction that runs later, so pending transactions are run
        // here first.
        a.getFragmentManager().executePendingTransactions();
        assertNotNull(a.getFragmentManager().findFragmentByTag("oficial"));
    }
}
