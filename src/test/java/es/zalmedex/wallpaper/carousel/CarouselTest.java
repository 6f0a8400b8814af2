/*
 * Robolectric tests of CarouselMainActivity, the paged view of a wallpaper list, and of the
 * storage and download rules beneath it. setUp() launches MainActivity as the starting point.
 * open() builds the carousel from a list and a position, as a list would; page() finds a page's
 * view; signIn() sets a user without going through the profile page. DownloadService is built and
 * started by hand from the intent the carousel queued. copyToThemes() puts the server's files
 * where a finished download would leave them, and get() reads server state back.
 */
package es.zalmedex.wallpaper.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.a.a.c_2;
import com.google.firebase.auth.FirebaseAuth;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.otros.DownloadQueue.DownloadService;
import es.zalmedex.wallpaper.wallpaper.LwpStart;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.gif.MaterialLiveWallpaperService;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.video.VideoWallpaper;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    /**
     * The WallpaperServer data folder that TestServer starts with, plus its wallpaper2 part;
     * routes such as "uploads/" and "oficialuploads/" sit under it.
     */
    static final String SERVED = "target/server/wallpaper2/";
    MainActivity main;
    /**
     * Set by every open(); page() and the download steps read it.
     */
    CarouselMainActivity carousel;

    @Before
    public void setUp() {
        main = TestApp.launch();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request
    }

    @After
    public void tearDown() {
        // Called while main still exists, before reset() destroys it, since c_2 is built from
        // main.
        new c_2(main, null, null).c("tokens");
        TestApp.reset();
    }

    /** Opens the carousel as a list does: "lista" is the server's first page of that type. */
    CarouselMainActivity open(String tipo, int posicion) throws IOException {
        // Fetches the page synchronously on the test thread through the app's own ApiClient, so
        // the carousel gets the list the server gives the app.
        return open(ApiClient.create(WallpaperService2.class).getWallpapers(tipo, 1).execute().body(), posicion);
    }

    CarouselMainActivity open(List<WallpaperModelo> list, int posicion) {
        // Copied into an ArrayList because putExtra needs a Serializable type, and List is not
        // one.
        Intent intent = new Intent(main, CarouselMainActivity.class).putExtra("lista", new ArrayList<>(list)).putExtra("posicion", posicion);
        // Also kept in carousel for page() and the tests.
        return carousel = Robolectric.buildActivity(CarouselMainActivity.class, intent).setup().get();
    }

    /** A one-page carousel of a free 3D user wallpaper of three layers. */
    View openOne(String carpeta) {
        open(Collections.singletonList(new WallpaperModelo("Name", "Author", "0", "0", "0", "uid", "http://images.example/wallpaper2/wallpaper3d.png",
                false, "0.3 MB", 3, 0, carpeta, 0)), 0);
        return page(0);
    }

    View page(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Only pages
        // the pager has created are found, so a far page must first be made current, as the GIF
        // and video test does.
        return carousel.getSupportFragmentManager().findFragmentByTag("android:switcher:" + carousel.viewPager.getId() + ":" + position).getView();
    }

    static void signIn(String email, boolean onServer) throws IOException {
        // Signs in through FirebaseAuth, then drops FirebaseAuthHelper's cached user so
        // getCurrentUser() reads the new one. It also gives preferencesCache an empty map for
        // likes to land in.
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential(email + "\nTester", null));
        FirebaseAuthHelper.currentUser = null;
        MainActivity.preferencesCache = new HashMap<>();
        // Only the premium test registers the user on the server; otherwise the server knows no
        // tokens for the uid.
        if (onServer)
            ApiClient.create(WallpaperService2.class).postUser(text("Tester"), text(email), text("none"), text(FirebaseAuthHelper.getCurrentUser().getUid())).execute();
    }

    static RequestBody text(String s) {
        // Each postUser field is sent as a plain-text part.
        return RequestBody.create(MediaType.parse("text/plain"), s);
    }

    static String get(String url) {
        // Reads the server's posts API directly from the test thread, to see what it stored
        // without going through the app.
        try (InputStream in = new URL("http://api.example/wallpaper2/posts/" + url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the download service would leave: the server's files of that wallpaper in the theme folder. */
    static File copyToThemes(String route, String carpeta) throws IOException {
        File dir = TestApp.theme(carpeta);
        // listFiles() returns null when the served folder is missing, and the loop then fails with
        // a NullPointerException.
        for (File f : new File(SERVED + route + carpeta).listFiles())
            copy(f, new File(dir, f.getName()));
        return dir;
    }

    static void copy(File from, File to) throws IOException {
        // Creates the target folders; REPLACE_EXISTING lets a file copied by an earlier test be
        // overwritten.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Taps the positive button of the newest AlertDialog, then runs what the tap posted.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean pickerOpenedFor(Class<?> service) {
        return TestServer.await(() -> {
            // Each poll takes one started intent off the queue. Intents queued before the picker
            // are passed over until the live wallpaper picker for that service appears, within 20
            // s.
            Intent i = shadowOf(main).getNextStartedActivity();
            return i != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(i.getAction())
                    && new ComponentName(main, service).equals(i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        });
    }

    @Test
    public void pagesThroughWallpapersFromTheList() {
        final RecyclerView list = (RecyclerView) ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler_view);
        assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.wallpaperPreview).performClick();
        // The carousel is built from the intent the tap queued, with its list and position.
        carousel = Robolectric.buildActivity(CarouselMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<WallpaperModelo> wallpapers = CarouselMainActivity.wallpapers;
        assertEquals(2, carousel.viewPager.getCurrentItem());
        assertEquals(wallpapers.get(2).nombre, CarouselMainActivity.toolbarWallpaperName.getText().toString());
        assertEquals(wallpapers.get(2).autor, CarouselMainActivity.toolbarAuthorName.getText().toString());
        // The current page is at full size, and its neighbour is scaled to 0.7.
        assertEquals(1f, page(2).getScaleX(), 0.01f);
        assertEquals(0.7f, page(3).getScaleY(), 0.01f);

        // A swipe to the next page: halfway both are 0.85, at its end the new page is full size.
        ViewPager pager = carousel.viewPager;
        // One page step is the width plus the margin. Dragging half of it leaves both pages
        // midway, at (1 + 0.7) / 2 = 0.85. The second drag brings the total to one pixel short of
        // a full step, and ending the drag settles on page 3.
        float half = (pager.getWidth() + pager.getPageMargin()) / 2f;
        pager.beginFakeDrag();
        pager.fakeDragBy(-half);
        assertEquals(0.85f, page(2).getScaleX(), 0.01f);
        assertEquals(0.85f, page(3).getScaleX(), 0.01f);
        pager.fakeDragBy(1 - half);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.7f, page(2).getScaleX(), 0.01f);
        assertEquals(1f, page(3).getScaleX(), 0.01f);
        assertEquals(wallpapers.get(3).nombre, CarouselMainActivity.toolbarWallpaperName.getText().toString());
    }

    @Test
    public void previewShowsTheSelectedPagesLayersOnceAllLoaded() throws IOException {
        // Turned on before open(), so the pages are built with the preview.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("preview", true).commit();
        open("oficialwallpaper", 1);
        final View page = page(1);
        final int[] ids = {R.id.layer_1, R.id.layer_2, R.id.layer_3};
        // Waits until each of the three layer views has its image.
        assertTrue(TestServer.await(() -> {
            for (int id : ids)
                if (((ImageView) page.findViewById(id)).getDrawable() == null)
                    return false;
            return true;
        }));
        // Loaded layers stay hidden at first and show after one second of looper time; layer 4
        // stays hidden for this wallpaper.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layer_1).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : ids)
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layer_4).getVisibility());
    }

    @Test
    public void likesAWallpaper() throws IOException {
        // The user is not registered on the server: liking needs only the signed-in uid.
        signIn("like@test.example", false);
        open("oficialwallpaper", 0);
        String carpeta = CarouselMainActivity.wallpapers.get(0).carpeta;
        page(0).findViewById(R.id.like).performClick();
        assertTrue(TestServer.await(() -> MainActivity.preferencesCache.containsKey(carpeta)));
        // The server's likes for this uid now list the folder.
        assertTrue(get("likes/" + FirebaseAuthHelper.getCurrentUser().getUid()).contains(carpeta));
    }

    @Test
    public void reportsAWallpaperOnlyWhenSignedIn() throws IOException {
        open("oficialwallpaper", 0);
        page(0).findViewById(R.id.report).performClick();
        // While signed out, the report button shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        signIn("report@test.example", false);
        page(0).findViewById(R.id.report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("Copied from another artist");
        dialog.findViewById(R.id.reportar).performClick();
        assertTrue(TestServer.await(() -> !dialog.isShowing()));
        assertEquals(main.getString(R.string.reporte_ok), TestApp.toast());
    }

    @Test
    public void downloadsAFree3DWallpaperAndReportsIt() throws IOException {
        signIn("download@test.example", false);
        open("oficialwallpaper", 2);
        final View page = page(2);
        String carpeta = CarouselMainActivity.wallpapers.get(2).carpeta;
        // The server's page before the download; it is compared at the end to see its download
        // count change.
        String before = get("get/oficialwallpaper/1");
        page.findViewById(R.id.descargar).performClick();
        // Right after the tap, the button reads descargando and the third bar shows, before any
        // download work has run.
        assertEquals(main.getString(R.string.descargando), ((TextView) page.findViewById(R.id.descargar)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress3).getVisibility());
        Intent service = shadowOf(carousel).getNextStartedService();
        // Robolectric leaves started services unrun, so DownloadService is built from the queued
        // intent and given start id 1 by hand.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        // When done, the page shows colocar and hides the first bar. The theme folder then holds
        // info.json, the three layer images and the thumbnail.
        assertTrue(TestServer.await(() -> page.findViewById(R.id.colocar).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.findViewById(R.id.progress1).getVisibility());
        File dir = TestApp.theme(carpeta);
        for (String name : new String[]{"info.json", "00.jpg", "01.png", "02.png", "thumb.jpg"})
            assertTrue(name, new File(dir, name).length() > 0);
        assertTrue(TestServer.await(() -> !before.equals(get("get/oficialwallpaper/1")))); // the download count
    }

    @Test
    public void downloadsAndAppliesGifsAndVideosFromTheVideoList() throws IOException {
        // The video list holds the GIFs (the newest) and then the videos.
        open("videowallpaper", 1);
        // Positions 1 and 5 give a GIF (oficial 2) and a video (oficial 4); each is downloaded,
        // checked on disk and applied.
        for (int p : new int[] {1, 5}) {
            // The page is made current and idled first, so page p exists for page().
            carousel.viewPager.setCurrentItem(p);
            shadowOf(Looper.getMainLooper()).idle();
            final View page = page(p);
            WallpaperModelo w = CarouselMainActivity.wallpapers.get(p);
            assertEquals(p == 1 ? 2 : 4, w.oficial);
            page.findViewById(R.id.descargar).performClick();
            Robolectric.buildService(DownloadService.class, shadowOf(carousel).getNextStartedService()).create().startCommand(0, 1);
            assertTrue(TestServer.await(() -> page.findViewById(R.id.colocar).getVisibility() == View.VISIBLE));
            // GIFs are stored as 0.gif and videos as 0.mp4, each beside thumb.jpg.
            assertTrue(TestApp.theme(w.carpeta + (w.oficial == 2 ? "/0.gif" : "/0.mp4")).length() > 0);
            assertTrue(TestApp.theme(w.carpeta + "/thumb.jpg").length() > 0);

            page.findViewById(R.id.colocar).performClick();
            // Applying stores the folder name under layoutID in the default preferences.
            assertEquals(w.carpeta, PreferenceManager.getDefaultSharedPreferences(main).getString("layoutID", null));
            // GIFs open the picker for MaterialLiveWallpaperService, videos for VideoWallpaper.
            assertTrue(pickerOpenedFor(w.oficial == 2 ? MaterialLiveWallpaperService.class : VideoWallpaper.class));
        }
    }

    @Test
    public void downloadsFailingWithTheServerDownOfferTheDownloadAgain() {
        // Two pages with the folders down3d and downgif and empty image links.
        open(Arrays.asList(new WallpaperModelo("3D", "Author", "0", "0", "0", "uid", "", false, "0.3 MB", 3, 0, "down3d", 0),
                new WallpaperModelo("GIF", "Author", "0", "0", "0", "uid", "", true, "0.3 MB", 1, 0, "downgif", 2)), 0);
        // The server is stopped after the carousel is open, so only the downloads meet the stopped
        // server.
        WallpaperServer.stop();
        try {
            for (int p = 0; p < 2; p++) {
                carousel.viewPager.setCurrentItem(p);
                shadowOf(Looper.getMainLooper()).idle();
                final View page = page(p);
                page.findViewById(R.id.descargar).performClick();
                Robolectric.buildService(DownloadService.class, shadowOf(carousel).getNextStartedService()).create().startCommand(0, 1);
                // A failed download enables descargar again and leaves colocar hidden.
                assertTrue(TestServer.await(() -> page.findViewById(R.id.descargar).isEnabled()));
                assertEquals(View.GONE, page.findViewById(R.id.colocar).getVisibility());
            }
        } finally {
            // The server is restarted even when an assertion fails.
            TestServer.start();
        }
    }

    @Test
    public void applies3DWallpaperAsTheme() throws IOException {
        // Copied before open(), so the page at position 1, folder oficialwallpaper2, finds it on
        // disk and offers colocar. A page's folder is oficialwallpaper followed by its position
        // plus one.
        copyToThemes("oficialuploads/", "oficialwallpaper2");
        open("oficialwallpaper", 1);
        View apply = page(1).findViewById(R.id.colocar);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        assertEquals("oficialwallpaper2", PreferenceManager.getDefaultSharedPreferences(main).getString("layoutID", null));
        // LwpStart is not running yet, so the picker opens.
        assertTrue(pickerOpenedFor(LwpStart.class));

        // With the live wallpaper already running, the theme is only reloaded and a toast tells so.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, LwpStart.class);
        // Tells the ActivityManager the app queries that LwpStart is a running service.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        apply.performClick();
        assertTrue(TestServer.await(() -> "Wallpaper colocado".equals(TestApp.toast())));
        // The second tap started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletesADownloadedWallpaper() throws IOException {
        // Position 0 holds folder oficialwallpaper1, copied here as if it had been downloaded.
        File dir = copyToThemes("oficialuploads/", "oficialwallpaper1");
        open("oficialwallpaper", 0);
        View page = page(0);
        page.findViewById(R.id.borrar).performClick();
        confirm();
        // Confirming removes the folder and returns the page to showing only descargar.
        assertFalse(dir.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.descargar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.colocar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.borrar).getVisibility());
    }

    @Test
    public void premiumDownloadSpendsTokensOnceThePurchaseCheckAllows() throws IOException {
        signIn("premium@test.example", true);
        // Done before open(), so the purchase check on download finds an entry under "tokens".
        c_2.addPurchaseForTest("tokens", "{}", "signature");
        open("oficialwallpaper", 3);
        View page = page(3);
        // Position 3 costs 3 tokens, shown in precio.
        assertEquals("3 Token", ((TextView) page.findViewById(R.id.precio)).getText().toString());
        page.findViewById(R.id.descargar).performClick();
        confirm();
        // peek leaves the service intent queued for the check of its id below.
        assertTrue(TestServer.await(() -> shadowOf(carousel).peekNextStartedService() != null));
        // Spending 3 of the 10 a newly signed-in user shows leaves 7 in lastLayoutId.
        assertEquals("7", MainActivity.lastLayoutId);
        // Position 3's folder is oficialwallpaper4.
        assertEquals("oficialwallpaper4", shadowOf(carousel).getNextStartedService().getStringExtra("id"));
    }

    @Test
    public void premiumDownloadRefusedWithoutPurchaseOrTokens() throws IOException {
        signIn("poor@test.example", false);
        open("oficialwallpaper", 3);
        View download = page(3).findViewById(R.id.descargar);
        download.performClick();
        // Without a purchase, no confirm dialog shows and the button stays enabled.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(download.isEnabled());

        // Allowed by the purchase check, but the server knows no tokens of this user.
        c_2.addPurchaseForTest("tokens", "{}", "signature");
        download.performClick();
        confirm();
        // The server answers with no_tokens, and no download service starts.
        assertTrue(TestServer.await(() -> main.getString(R.string.no_tokens).equals(TestApp.toast())));
        assertNull(shadowOf(carousel).getNextStartedService());
    }

    // The rules the jobs rest on.

    @Test
    public void deleteRefusesAFolderOutsideTheThemeFolder() throws IOException {
        // kept lies in a folder beside themes. openOne("../kept") builds a page whose folder
        // reaches it through "..", and the delete must leave it in place.
        File kept = TestApp.theme("../kept/info.json");
        // themes must exist for the ".." in the path to resolve on the file system.
        TestApp.theme("").mkdirs();
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        openOne("../kept").findViewById(R.id.borrar).performClick();
        confirm();
        assertTrue(kept.exists());
    }

    @Test
    public void downloadSkipsImageNamesOutsideTheWallpaperFolder() throws IOException {
        // Serves a folder named evil whose info.json lists "../escaped.png", a name that leaves
        // the folder, next to a plain 01.png. escaped.png is placed where that name would resolve
        // on the server.
        File served = new File(SERVED + "uploads/");
        File layer = new File(served, "wallpaper1/01.png");
        copy(layer, new File(served, "escaped.png"));
        copy(layer, new File(served, "evil/01.png"));
        copy(new File(served, "wallpaper1/thumb.jpg"), new File(served, "evil/thumb.jpg"));
        Files.write(new File(served, "evil/info.json").toPath(), ("{\"name\":\"evil\",\"images\":[{\"img\":\"../escaped.png\",\"move\":\"0.9\"},"
                + "{\"img\":\"01.png\",\"move\":\"0.5\"}]}").getBytes(StandardCharsets.UTF_8));

        final View page = openOne("evil");
        page.findViewById(R.id.descargar).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(carousel).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(TestServer.await(() -> page.findViewById(R.id.colocar).getVisibility() == View.VISIBLE));
        File themes = TestApp.theme("");
        // The plain layer is saved, and nothing is written beside the evil folder.
        assertTrue(new File(themes, "evil/01.png").exists());
        assertFalse(new File(themes, "escaped.png").exists());
    }

    @Test
    public void progressBroadcastsMoveOnlyTheirWallpapersBars() {
        // The three bars of a one-page carousel for folder w1.
        View page = openOne("w1");
        ProgressBar[] bars = {(ProgressBar) page.findViewById(R.id.progress1), (ProgressBar) page.findViewById(R.id.progress2),
                (ProgressBar) page.findViewById(R.id.progress3)};
        // Broadcasts for another folder leave the bars unchanged.
        broadcast("other", 0, 50, false);
        assertEquals(0, bars[0].getProgress());
        // Position 1 at 40 fills bar 1 to 100, sets bar 2 to 40 and leaves bar 3 at 0: earlier
        // layers count as done.
        broadcast("w1", 1, 40, false);
        assertEquals(100, bars[0].getProgress());
        assertEquals(40, bars[1].getProgress());
        assertEquals(0, bars[2].getProgress());
        // A completion for another folder shows nothing.
        broadcast("other", 3, 100, true);
        assertEquals(View.GONE, page.findViewById(R.id.colocar).getVisibility());
        // Its own completion hides the bars and swaps descargar for colocar and borrar.
        broadcast("w1", 3, 100, true);
        assertEquals(View.GONE, bars[0].getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.colocar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.borrar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.descargar).getVisibility());
    }

    void broadcast(String wallpaper, int posicion, int progress, boolean completo) {
        // Sends the action and extras the carousel's receiver reads; idle delivers the broadcast.
        carousel.sendBroadcast(new Intent("es.zalmedex.downloadBroadcast").putExtra("wallpaper", wallpaper)
                .putExtra("posicion", posicion).putExtra("progress", progress).putExtra("completo", completo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Legacy graphics sizes even a missing image file, so only the info.json rules can be tried here. */
    @Test
    public void wallpaperIsValidOnlyWithInfoJsonListingImages() throws IOException {
        String dir = TestApp.theme("oficialwallpaper1").getPath();
        // There is no folder yet, so the wallpaper is not valid.
        assertFalse(WallpaperStorage.isValidWallpaper(dir, false));
        copyToThemes("oficialuploads/", "oficialwallpaper1");
        // The served files make it valid.
        assertTrue(WallpaperStorage.isValidWallpaper(dir, false));
        // An info.json with an empty images list makes it invalid again.
        Files.write(new File(dir, "info.json").toPath(), "{\"name\":\"w\",\"images\":[]}".getBytes(StandardCharsets.UTF_8));
        assertFalse(WallpaperStorage.isValidWallpaper(dir, false));
    }
}
