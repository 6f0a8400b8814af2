/*
 * Robolectric tests of the community page, pager page 1, against the WallpaperServer data. Its
 * positions hold ad slots as well as wallpapers. Page 1's 20 wallpapers make 22 items, with ads at
 * 0 and 15, so wallpaper 0 sits at position 1 and wallpaper 14 at 16. Every test starts with
 * TestApp.launch(), and reset() runs around it.
 */
package es.zalmedex.wallpaper.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.activitys.UserActivity;
import es.zalmedex.wallpaper.adapters.WallpaperAdapter2;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The community list (page 1): WallpaperListFragment2, WallpaperAdapter2 and NativeAdLoader. */
@RunWith(RobolectricTestRunner.class)
public class CommunityListTest {
    /**
     * Runs before and after each test, so a failed test's open activity and statics never reach
     * the next one.
     */
    @Before
    @After
    public void reset() {
        TestApp.reset();
    }

    private static List<WallpaperModelo> wallpapers(RecyclerView list) {
        // Wallpapers only; the adapter's item count also includes the ad slots.
        return ((WallpaperAdapter2) list.getAdapter()).getWallpapers();
    }

    @Test
    public void scrollingToTheEndLoadsPageTwoAndPullToRefreshReloadsPageOne() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 1, 22);
        final int[] answers = {0};
        // Counts full notifyDataSetChanged calls, one for each page answered.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        // Position 21 is the last of page 1's 22 items.
        list.scrollToPosition(21);
        // Page 2, then the empty page 3 that the list asks for once page 2 shows.
        assertTrue(TestServer.await(() -> answers[0] == 2));
        // Page 2 adds 4 wallpapers to page 1's 20, and page 3 adds none.
        assertEquals(24, wallpapers(list).size());
        Browse.scroll(list, 0);
        Browse.pullToRefresh(a, 1);
        // The refresh drops pages 2 and 3 and shows page 1's 22 items again.
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 22));
    }

    @Test
    public void aPageAnsweredAfterAPullToRefreshIsDropped() throws InterruptedException {
        // 22 is page 1's item count; 26 would mean page 2's late answer was shown.
        assertEquals(22, Browse.firstShownAfterARefreshBeforePageTwo(TestApp.launch(), 1, 22));
    }

    @Test
    public void aLikeAnsweredAfterItsRowShowsAnotherWallpaperCountsForTheLikedOne() {
        MainActivity a = TestApp.launch();
        TestApp.signIn(a, R.id.loginbtn, "Like Tester");
        RecyclerView list = Browse.list(a, 1, 22);
        // Wallpaper 0 sits at position 1, behind the ad, and wallpaper 1 at position 2. The holder
        // is made here, outside the list's own layout, so only this test binds it.
        final WallpaperModelo liked = wallpapers(list).get(0), other = wallpapers(list).get(1);
        int before = Integer.parseInt(liked.likes);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.like).performClick();
        list.getAdapter().bindViewHolder(row, 2); // scrolled: the row now shows the next wallpaper
        // The like's answer arrives after the rebind. It must raise wallpaper 0's count, while the
        // row, now showing wallpaper 1, keeps that wallpaper's likes text.
        assertTrue(TestServer.await(() -> MainActivity.preferencesCache.containsKey(liked.carpeta)));
        assertEquals(String.valueOf(before + 1), liked.likes);
        assertEquals(other.likes, ((TextView) row.itemView.findViewById(R.id.likesNum)).getText().toString());
    }

    @Test
    public void adsTakeEvery15thSlotAndTheCarouselIndexSkipsThem() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 1, 22);
        list.scrollToPosition(21);
        assertTrue(TestServer.await(() -> wallpapers(list).size() > 20));
        // Checks slots 0 and 15, their neighbours 14 and 16, and the last item; only multiples of
        // 15 may hold a NativeExpressAdView.
        for (int p : new int[] {0, 15, 14, 16, list.getAdapter().getItemCount() - 1}) {
            ViewGroup card = (ViewGroup) Browse.item(list, p, R.id.ad_card_view);
            assertEquals("slot " + p, p % 15 == 0, card != null && card.getChildAt(0) instanceof NativeExpressAdView);
        }
        int last = list.getAdapter().getItemCount() - 1;
        for (int p : new int[] {16, last}) {
            Browse.item(list, p, R.id.wallpaperPreview).performClick();
            Intent carousel = Browse.started(a);
            List<?> shown = (List<?>) carousel.getSerializableExtra("lista");
            // The carousel index is the position less the ad slots up to it. Position 16 gives 16
            // - 30 / 15 = 14. The last position, 25 (24 wallpapers in 26 items), gives 25 - 39 /
            // 15 = 23.
            assertEquals(p - (p + 14) / 15, carousel.getIntExtra("posicion", -1));
            // The row's name matches the carousel entry, so "lista" holds no ad slots.
            assertEquals(((TextView) Browse.item(list, p, R.id.wallpaper_name)).getText(), ((WallpaperModelo) shown.get(carousel.getIntExtra("posicion", -1))).nombre);
        }
    }

    @Test
    public void searchShowsTheResultsAndCollapsingReturnsToThePagedList() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 1, 22);
        // The pager starts on page 0, so page 1 is made current before the toolbar menu is used.
        showPage(a, 1);
        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search item is expanded, then the query is set with true, which submits it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bosque", true);
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 4));
        // The lowercase query finds a name that starts with "Bosque".
        assertTrue(wallpapers(list).get(0).nombre.startsWith("Bosque"));
        search.collapseActionView();
        // Collapsing brings back page 1's 22 items.
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 22));
    }

    private static void showPage(MainActivity a, int page) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Lets the page change, and whatever it posts, run before the menu is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typeDialogSwitchesBetweenGifAndVideoAnd3d() {
        MainActivity a = TestApp.launch();
        final RecyclerView list = Browse.list(a, 1, 22);
        showPage(a, 1);
        // Taps entry 1, then entry 0, of the type dialog. Each answer is checked on wallpapers 0
        // and 4, whose oficial values show which type the list now holds.
        for (int which : new int[] {1, 0}) {
            ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_type, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
            // "Video" lists the GIFs (the newest) and then the videos.
            final int[] oficial = which == 1 ? new int[] {2, 4} : new int[] {0, 0};
            assertTrue(TestServer.await(() -> wallpapers(list).get(0).oficial == oficial[0] && wallpapers(list).get(4).oficial == oficial[1]));
        }
    }

    @Test
    public void reportDialogRefusesOneCharacterAndSendsTwo() {
        MainActivity a = TestApp.launch();
        TestApp.signIn(a, R.id.loginbtn, "Browse Tester");
        RecyclerView list = Browse.list(a, 1, 22);
        // Position 2 holds wallpaper 1.
        Browse.item(list, 2, R.id.report).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input);
        input.setText("x");
        dialog.findViewById(R.id.reportar).performClick();
        // A one-character text is refused without closing the dialog; idle lets the toast show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.report_short), TestApp.toast());
        assertTrue(dialog.isShowing());
        input.setText("ok");
        dialog.findViewById(R.id.reportar).performClick();
        // Two characters are enough: the dialog closes once the server has answered.
        assertTrue(TestServer.await(() -> !dialog.isShowing()));
        assertEquals(a.getString(R.string.reporte_ok), TestApp.toast());
    }

    @Test
    public void tappingTheAuthorOpensUserActivityWithTheirWallpapers() {
        MainActivity a = TestApp.launch();
        RecyclerView list = Browse.list(a, 1, 22);
        Browse.item(list, 1, R.id.irAusuario).performClick();
        Intent user = Browse.started(a);
        // The author's id, not the shown name, is passed to UserActivity under "user".
        assertEquals("sample-artist", user.getStringExtra("user"));
        UserActivity u = Robolectric.buildActivity(UserActivity.class, user).setup().get();
        final RecyclerView works = (RecyclerView) u.findViewById(R.id.rvUserProfile);
        // The adapter stays null until the answer arrives. The artist has 24 uploads, the same
        // figure shown in subidas.
        assertTrue(TestServer.await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 24));
        assertEquals("Sample Artist", ((TextView) u.findViewById(R.id.nombreUsuario)).getText().toString());
        assertEquals("24", ((TextView) u.findViewById(R.id.subidas)).getText().toString());
    }
}
