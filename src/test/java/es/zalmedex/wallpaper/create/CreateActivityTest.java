/*
 * Robolectric tests that drive the wallpaper editor end to end. open reaches CreateActivity
 * through MainActivity's navigation bar, add feeds it generated PNGs through the image-picker
 * result, and row and drag work the layer list the way taps and ItemTouchHelper would. Saving and
 * publishing start a service that the test builds itself from the recorded intent; runService
 * waits for the single theme folder it writes and returns it for checks on info.json, the layer
 * images, the upload copy and the profile lists. Layer state is also read straight from
 * CreateActivity's static imagePaths and photoViews and from OrderLayout.drawingOrder, which
 * assertInStep compares slot by slot.
 */
package es.zalmedex.wallpaper.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.luseen.spacenavigation.SpaceNavigationView;

import es.zalmedex.wallpaper.Helper.OrderLayout;
import es.zalmedex.wallpaper.Helper.touch.ItemTouchCallback;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.CreateActivity;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.adapters.LayerAdapter;
import es.zalmedex.wallpaper.fragments2.NewWallpapersFragment;
import es.zalmedex.wallpaper.fragments2.StoredWallpapersFragment;
import es.zalmedex.wallpaper.otros.GuardarWService;
import es.zalmedex.wallpaper.otros.PublicarWService;
import es.zalmedex.wallpaper.wallpaper.data.info.WallpaperInfo;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import tutorial.overlay.ShowcaseOverlay;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

    /**
     * Runs after every test so the next one starts from whatever TestApp.reset restores; the
     * static layer lists in CreateActivity live for the whole JVM and are shared between tests.
     */
    @After
    public void reset() {
        TestApp.reset();
    }

    /** MainActivity's centre button opens the create screen. */
    static CreateActivity open() {
        MainActivity main = TestApp.launch();
        SpaceNavigationView nav = (SpaceNavigationView) main.findViewById(R.id.navigation);
        // The create button is the navigation bar's middle child: with an odd count such as 5, 5 /
        // 2 = 2 picks the third. Robolectric only records the start request, so the next line
        // builds CreateActivity from that intent and runs it through setup.
        nav.getChildAt(nav.getChildCount() / 2).performClick();
        return Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps add and answers the picker with a one-colour PNG of the given size. */
    static void add(CreateActivity activity, int argb, int w, int h) throws Exception {
        // Every pixel gets the same ARGB value, so any pixel read later tells which layer an image
        // came from; widths that differ between layers also identify them.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, argb);
        // A real file is needed because the result Intent carries only a file Uri that points at
        // the PNG.
        File file = File.createTempFile("pick", ".png");
        ImageIO.write(img, "png", file);
        activity.findViewById(R.id.btnAdd).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails early if the add button started anything other than a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling the main looper lets the work the result posted finish, so the new layer exists
        // when add returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null for a position whose row is not laid out, such as one scrolled off screen.
     */
    static RecyclerView.ViewHolder row(CreateActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvLayers)).findViewHolderForAdapterPosition(position);
    }

    /** A drag of one layer row onto another, as ItemTouchHelper reports it. */
    static void drag(CreateActivity activity, int from, int to) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvLayers);
        // Calls the callback's onMove directly with the two holders, skipping the touch gesture,
        // so both rows must be on screen for row to return them.
        new ItemTouchCallback((LayerAdapter) rv.getAdapter()).onMove(rv, row(activity, from), row(activity, to));
    }

    /** Runs the service the activity started and waits until its output folder is in place. */
    static File runService(CreateActivity activity, Class<? extends android.app.Service> type) {
        // Nothing runs the started service on its own, so it is built from the intent the activity
        // recorded and given one start command with flags 0 and start id 1.
        Robolectric.buildService(type, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // An empty theme name gives the themes folder itself.
        final File themes = TestApp.theme("");
        // Waits while the folder is empty, holds only the entry named temp, or holds more than one
        // entry; the single remaining entry is the saved theme.
        assertTrue(TestServer.await(() -> themes.list() != null && themes.list().length == 1 && !themes.list()[0].equals("temp")));
        return themes.listFiles()[0];
    }

    /** Every image info.json names is in the folder. */
    static void assertListedImagesExist(File dir) throws Exception {
        // info.json is read as UTF-8 and parsed by WallpaperInfo; the assertion message names the
        // missing image.
        for (String img : new WallpaperInfo(new String(Files.readAllBytes(new File(dir, "info.json").toPath()), "UTF-8")).getImageNames())
            assertTrue(img, new File(dir, img).exists());
    }

    /** The profile page's tab of the given type in a new MainActivity. */
    static RecyclerView profileTab(Class<? extends Fragment> type, int tab) {
        MainActivity main = TestApp.launch();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling after each page change lets the pager attach that page's fragment, which
        // getFragments and getChildFragmentManager need.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of the top-level fragments is taken as the profile page that page 2 shows.
        Fragment profile = main.getSupportFragmentManager().getFragments().get(2);
        ((ViewPager) profile.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // The first child fragment of the requested type supplies its recycler_view; finding none
        // fails the test.
        for (Fragment f : profile.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void createReorderEffectAndSave() throws Exception {
        CreateActivity activity = open();
        // Two identical 90 x 160 blue layers; once the first is removed the second is the base,
        // and the two 40 x 40 layers that follow become rows 1 and 2.
        add(activity, 0xff2040c0, 90, 160);
        add(activity, 0xff2040c0, 90, 160);
        row(activity, 0).itemView.findViewById(R.id.eliminar).performClick(); // the base is now a picked .png
        add(activity, 0xffff0000, 40, 40);
        add(activity, 0xff00ff00, 40, 40);
        // Row order goes from base, red, green to base, green, red, so the saved 01.png and 02.png
        // are green and red.
        drag(activity, 1, 2);
        // The green layer, now second, gets "invert".
        row(activity, 1).itemView.findViewById(R.id.preview).performClick();
        // Item 2 of the effects list is applied to the selected row, the green one.
        activity.findViewById(R.id.btnEffects).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Saving starts GuardarWService; runService runs it and returns the theme folder it wrote.
        activity.findViewById(R.id.btnSave).performClick();
        File dir = runService(activity, GuardarWService.class);

        assertTrue(WallpaperStorage.isValidWallpaper(dir.getPath(), false));
        assertListedImagesExist(dir);
        // Inverting 0xff00ff00 flips each colour channel, 0 to 255 and 255 to 0, and keeps alpha,
        // giving 0xffff00ff; the point (20, 20) lies inside the 40 x 40 image.
        assertEquals(0xffff00ff, ImageIO.read(new File(dir, "01.png")).getRGB(20, 20));
        // The red layer was not selected when the effect ran, so it keeps its colour.
        assertEquals(0xffff0000, ImageIO.read(new File(dir, "02.png")).getRGB(20, 20));
        // Tab 0 of the profile lists stored wallpapers; the one save gives exactly one entry.
        RecyclerView stored = profileTab(StoredWallpapersFragment.class, 0);
        assertEquals(1, stored.getAdapter().getItemCount());
    }

    @Test
    public void publishUploadsToTheUsersPublications() throws Exception {
        CreateActivity activity = open();
        // Signed in only now, so the app's 10 s response cache holds no earlier (empty) answer
        // for the user's publications.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ana@example.com\nAna", null));
        // Three layers, then removing row 0 leaves two: the base goes up as 00.jpg and the other
        // layer as 01.png, next to info.json and thumb.jpg.
        add(activity, 0xff2040c0, 90, 160);
        add(activity, 0xffff0000, 40, 40);
        add(activity, 0xff00ff00, 40, 40);
        row(activity, 0).itemView.findViewById(R.id.eliminar).performClick(); // the base is now a picked .png
        activity.findViewById(R.id.btnPublish).performClick();
        // The publish dialog's custom view holds the name field as its first child; confirming
        // records the PublicarWService start once the main looper is idled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Mi capa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File dir = runService(activity, PublicarWService.class);

        // The test server keeps each upload under target/server/wallpaper2/uploads in a folder
        // named like the local theme folder.
        File upload = new File("target/server/wallpaper2/uploads/" + dir.getName());
        String[] files = upload.list();
        // File.list gives no order, so the names are sorted before the comparison.
        Arrays.sort(files);
        assertEquals(Arrays.asList("00.jpg", "01.png", "info.json", "thumb.jpg"), Arrays.asList(files));
        // The text typed in the dialog reaches info.json as its name field.
        assertTrue(new String(Files.readAllBytes(new File(upload, "info.json").toPath()), "UTF-8").contains("\"name\":\"Mi capa\""));
        assertListedImagesExist(upload);
        // Tab 2 of the profile lists the user's publications; its adapter may be unset until the
        // request answers, hence the null check inside the wait.
        RecyclerView publications = profileTab(NewWallpapersFragment.class, 2);
        assertTrue(TestServer.await(() -> publications.getAdapter() != null && publications.getAdapter().getItemCount() == 1));
    }

    @Test
    public void publishOfflineEndsInTheErrorNotification() throws Exception {
        CreateActivity activity = open();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("eva@example.com\nEva", null));
        add(activity, 0xff2040c0, 90, 160);
        // One layer, and the dialog is confirmed without a name; the service start is recorded but
        // not yet run.
        activity.findViewById(R.id.btnPublish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the app's cache answers the upload with an error status and no body.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(PublicarWService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Passes once any posted notification's text equals the wallpapererror1 string.
        assertTrue(TestServer.await(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> activity.getString(R.string.wallpapererror1).equals(n.extras.getString(Notification.EXTRA_TEXT)))));
    }

    @Test
    public void tourStepsOverTheControlsOnFirstOpenOnly() {
        CreateActivity activity = open();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tour visits the four buttons in this order; at each step the decor view's last child
        // is the tooltip, whose first TextView repeats the button's label, and the child before it
        // is the overlay.
        for (int id : new int[]{R.id.btnAdd, R.id.btnEffects, R.id.btnSave, R.id.btnPublish}) {
            assertTrue(tourShown(decor));
            ViewGroup tooltip = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
            assertEquals(((Button) activity.findViewById(id)).getText(), ((TextView) tooltip.getChildAt(0)).getText());
            // Clicking the overlay moves to the next step; after the fourth the tour ends.
            decor.getChildAt(decor.getChildCount() - 2).performClick();
        }
        assertFalse(tourShown(decor));
        // A second open in the same test, with a new MainActivity and CreateActivity, shows no
        // tour, so having seen it once is remembered.
        assertFalse(tourShown((ViewGroup) open().getWindow().getDecorView()));
    }

    /**
     * Checks only the second-to-last decor child, where the overlay sits while the tooltip is
     * last.
     */
    static boolean tourShown(ViewGroup decor) {
        return decor.getChildAt(decor.getChildCount() - 2) instanceof ShowcaseOverlay;
    }

    /** Layer i shows imagePaths[i] in photoViews[i], frame child drawingOrder[i]; row 0 stays first. */
    @Test
    public void dragAndRemoveKeepLayersInStep() throws Exception {
        CreateActivity activity = open();
        // Widths 90, 40 and 30 tell the three layers apart.
        add(activity, 0xff2040c0, 90, 160);
        add(activity, 0xffff0000, 40, 40);
        add(activity, 0xff00ff00, 30, 50);
        // Neither drag that involves row 0 changes anything: moving the base away and moving a
        // layer onto it both leave the order 90, 40, 30.
        drag(activity, 0, 1);
        drag(activity, 2, 0);
        assertInStep(activity, 90, 40, 30);
        // Swapping rows 2 and 1 gives 90, 30, 40.
        drag(activity, 2, 1);
        assertInStep(activity, 90, 30, 40);
        // Removing row 1, width 30, leaves 90, 40 and empties the third slot.
        row(activity, 1).itemView.findViewById(R.id.eliminar).performClick();
        assertInStep(activity, 90, 40);
    }

    @Test
    public void tappingALayerWhileOthersAreScrolledOffSelectsIt() throws Exception {
        CreateActivity activity = open();
        // Six 40 x 40 layers with blue levels 0 to 200 in steps of 40, enough that row 0 is off
        // screen after scrolling to row 5.
        for (int i = 0; i < 6; i++)
            add(activity, 0xff000000 | i * 40, 40, 40);
        RecyclerView layers = (RecyclerView) activity.findViewById(R.id.rvLayers);
        layers.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 has been recycled, which is the state the tap must cope with.
        assertNull(row(activity, 0));
        row(activity, 5).itemView.findViewById(R.id.preview).performClick();
        // The adapter's selection must follow the tapped row's adapter position, 5.
        assertEquals(5, ((LayerAdapter) layers.getAdapter()).getSelectedPosition());
    }

    /**
     * Slot i must hold the same view as frame child drawingOrder[i] and as photoViews[i]; the
     * first widths.length slots show imagePaths[i] at the given width, and the rest have no
     * drawable.
     */
    static void assertInStep(CreateActivity activity, int... widths) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frame);
        assertEquals(widths.length, CreateActivity.imagePaths.size());
        // The loop covers six slots whatever the layer count, so photoViews and drawingOrder must
        // hold at least six entries.
        for (int i = 0; i < 6; i++) {
            assertSame(frame.getChildAt(OrderLayout.drawingOrder.get(i)), CreateActivity.photoViews.get(i));
            if (i < widths.length)
                assertEquals(widths[i], android.graphics.BitmapFactory.decodeFile(CreateActivity.imagePaths.get(i)).getWidth());
            assertEquals(i < widths.length, CreateActivity.photoViews.get(i).getDrawable() != null);
        }
    }
}
