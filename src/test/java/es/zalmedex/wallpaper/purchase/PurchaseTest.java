package es.zalmedex.wallpaper.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;

import com.a.a.a.a.c_2;
import com.google.firebase.auth.GoogleAuthProvider;
import com.sun.net.httpserver.HttpServer;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.activitys.OpcionesActivity;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;
import es.zalmedex.wallpaper.profile.ProfileTest;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The server's HttpServer, kept so the recording context can be removed after the test.
     */
    HttpServer http;
    /**
     * Handler threads add to this list while the test thread reads it, hence a copy-on-write list.
     */
    final List<String> posts = new CopyOnWriteArrayList<>();

    /** Keeps each post to the server stand-in's API, which then answers it as usual. */
    @Before
    public void recordPosts() throws Exception {
        final WallpaperServer server = TestServer.start();
        Field f = WallpaperServer.class.getDeclaredField("http");
        f.setAccessible(true);
        http = (HttpServer) f.get(server);
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // this one receives every post under posts/.
        http.createContext("/wallpaper2/posts/", x -> {
            byte[] body = x.getRequestBody().readAllBytes();
            // ISO-8859-1 maps each byte to one character, so the multipart body survives unchanged
            // as text.
            posts.add(x.getRequestURI().getPath() + "\n" + new String(body, "ISO-8859-1"));
            // Reading the body used up the stream, so setStreams gives the server a fresh copy to
            // read as usual.
            x.setStreams(new ByteArrayInputStream(body), null);
            server.handle(x);
        });
    }

    @After
    public void reset() {
        // Removes the recording context before resetting the app.
        http.removeContext("/wallpaper2/posts/");
        TestApp.reset();
    }

    /** Asserts the post went to posts/buy with each part one RSA block: the halves each fit one. */
    void assertBuyInBlocks(String post) {
        assertTrue(post.startsWith("/wallpaper2/posts/buy\n"));
        for (String name : new String[]{"data", "datab", "sign", "signb", "user"}) {
            // Captures a multipart field's value, from the blank line after its headers up to the
            // next boundary; DOTALL lets .*? cross line breaks.
            Matcher m = Pattern.compile("name=\"" + name + "\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(post);
            assertTrue(m.find());
            // A 2048-bit RSA key encrypts to 256 bytes, so each decoded part being 256 bytes means
            // exactly one block.
            assertEquals(256, Base64.decode(m.group(1), Base64.DEFAULT).length);
        }
    }

    /**
     * The data is padded to 401 characters, which is too long for one block, while each half of
     * about 200 fits. A 344-character signature is the Base64 length of 256 bytes, giving halves
     * of 172.
     */
    static void addPurchase(String product) {
        // Sizes as the store gives them: purchase data of some 400 characters, a 2048-bit signature.
        StringBuilder data = new StringBuilder("{\"productId\":\"" + product + "\",\"purchaseToken\":\"");
        while (data.length() < 401) data.append('t');
        StringBuilder sig = new StringBuilder();
        while (sig.length() < 344) sig.append('s');
        c_2.addPurchaseForTest(product, data.toString(), sig.toString());
    }

    @Test
    public void tokenDialogAsksBillingVerifiesPurchaseAndRewardsAd() {
        MainActivity activity = ProfileTest.launch(2);
        TestApp.signIn(activity, R.id.loginbtn, "Eva Test");
        posts.clear();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_hotlist).getActionView().performClick();
        // Tapping the hotlist counter opens the token dialog tagged "perfil".
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("perfil")).getView();
        View free = dialog.findViewById(R.id.free);
        assertFalse(free.isEnabled());
        // The free-token button is enabled only once the rewarded ad has loaded, within this
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(free.isEnabled()); // the rewarded ad has loaded
        // The billing stand-in answers unpaid: the packs send nothing.
        dialog.findViewById(R.id.tok1).performClick();
        dialog.findViewById(R.id.tok2).performClick();
        dialog.findViewById(R.id.tok3).performClick();
        addPurchase("w3.10");
        // With a purchase now present, tapping a pack leads to exactly one buy post.
        dialog.findViewById(R.id.tok2).performClick();
        // Waits until c_2's e() reports empty before posts are counted.
        assertTrue(TestServer.await(() -> TokenPurchaseDialog.billingClient.e().isEmpty()));
        assertEquals(1, posts.size());
        assertBuyInBlocks(posts.get(0));
        // The server refuses the made-up purchase, and the app shows compra_no_valida.
        assertEquals(activity.getString(R.string.compra_no_valida), TestApp.toast());
        free.performClick();
        // The free button posts to posts/ad.
        assertTrue(TestServer.await(() -> posts.size() == 2));
        assertTrue(posts.get(1).startsWith("/wallpaper2/posts/ad\n"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", MainActivity.lastLayoutId); // refused: the balance stays
    }

    @Test
    public void restoreSendsEachPurchaseInHalves() {
        // Signs in directly with a Google credential whose token holds an email and a name on
        // separate lines.
        FirebaseAuthHelper.getAuth().signInWithCredential(GoogleAuthProvider.getCredential("rosa@test.example\nRosa Test", null)); // a signed-in user
        OpcionesActivity activity = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        addPurchase("w3.5");
        // Clicking the "restaurar" preference restores purchases, which sends the added one as a
        // buy post.
        settings.findPreference("restaurar").performClick(settings.getPreferenceScreen());
        assertTrue(TestServer.await(() -> TokenPurchaseDialog.billingClient.e().isEmpty()));
        assertBuyInBlocks(posts.get(0));
        assertEquals(activity.getString(R.string.compra_no_valida), TestApp.toast());
    }
}
