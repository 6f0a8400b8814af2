package es.zalmedex.wallpaper.browse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives MainActivity's lists for the browse tests. */
final class Browse {
    private Browse() {
    }

    private static ActivityController<MainActivity> shown;

    static MainActivity launch() {
        TestServer.start();
        return open();
    }

    static MainActivity open() {
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        return shown.get();
    }

    /** The list of pager page 0 (official) or 1 (community), once it holds at least min items. */
    static RecyclerView list(MainActivity a, int page, int min) {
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
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void scroll(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Signs in through the profile page's Google button and waits for the profile's likes. */
    static void signIn(MainActivity a) {
        System.setProperty("signin.name", "Browse Tester");
        System.setProperty("signin.email", "browse@test.example");
        page(a, 2).getView().findViewById(R.id.loginbtn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        assertTrue(TestServer.await(() -> MainActivity.preferencesCache != null));
    }

    /** Closes the screen (its lists leave EventBus) and clears what the app keeps in statics. */
    static void reset() {
        if (shown != null)
            shown.pause().stop().destroy();
        shown = null;
        System.clearProperty("signin.name");
        System.clearProperty("signin.email");
        FirebaseAuth.getInstance().signOut();
        FirebaseAuthHelper.currentUser = null;
        MainActivity.preferencesCache = null;
        MainActivity.lastLayoutId = "0";
        MainActivity.broadcastType = "wallpaper";
    }
}
