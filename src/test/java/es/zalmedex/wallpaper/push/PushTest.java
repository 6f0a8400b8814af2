/*
 * Robolectric tests that drive the push-message service and the token service directly and check
 * what they leave behind: the notification posted with id 0, seen through the shadow
 * NotificationManager; the badge on the main screen's bottom navigation; and the log line for the
 * token. Each test builds its own service with Robolectric.setupService and feeds it one
 * RemoteMessage. The data map holds the title and the body or image. The first test expects the
 * constructor's second argument, "Mira", to come out as the notification text.
 */
package es.zalmedex.wallpaper.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.luseen.spacenavigation.SpaceNavigationView;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.TestApp;
import es.zalmedex.wallpaper.TestServer;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.api.notifycation.MiFirebaseIdService;
import es.zalmedex.wallpaper.api.notifycation.MiFirebaseMessService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void messageWithImageShowsNotification() {
        // Started before the message is handled, because the width check at the end relies on the
        // image at the pushed URL being loaded into the notification.
        TestServer.start();
        MiFirebaseMessService service = Robolectric.setupService(MiFirebaseMessService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Nuevo", "image",
                "http://images.example/wallpaper2/wallpaper3d.png"), "Mira"));
        // The service is expected to post under notification id 0. Each test reads that slot from
        // its own service's NotificationManager.
        Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Nuevo", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mira", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(128, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth()); // the pushed 128 px image
    }

    @Test
    public void dataOnlyMessageShowsItsBody() {
        // No test server is started here and the map has no image, so only the text fields are
        // checked.
        MiFirebaseMessService service = Robolectric.setupService(MiFirebaseMessService.class);
        RemoteMessage message = new RemoteMessage(Map.of("title", "Nuevo", "body", "Mira"), null);
        ReflectionHelpers.setField(message, "notification", null); // sent without a notification part
        service.onMessageReceived(message);
        Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Mira", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void menuMessageUpdatesTheBadgeInstead() {
        // The main activity is launched first so that the navigation view whose badge should
        // change exists when the message arrives.
        MainActivity main = TestApp.launch();
        MiFirebaseMessService service = Robolectric.setupService(MiFirebaseMessService.class);
        // This title sends the message down the menu-update path instead of the notification path.
        // The assertions expect the badge at index 1 to read 1 and no notification in slot 0.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "actualizarelmenudeabajo", "body", "wallpaper"), null));
        // The badge is read only after the main looper is idled, so any update the service posted
        // to it has already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((SpaceNavigationView) main.findViewById(R.id.navigation)).getBadgeCountAtIndex(1));
        assertNull(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
        TestApp.reset();
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        Robolectric.setupService(MiFirebaseIdService.class).onTokenRefresh();
        // The expected text is built from the same FirebaseInstanceId token the service reads, and
        // only the first entry logged under the tag "tokenid" is compared.
        assertEquals("Token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("tokenid").get(0).msg);
    }
}
