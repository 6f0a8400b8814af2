/*
 * Tests the video live wallpaper against Robolectric's MediaPlayer shadow. The player must play
 * the chosen 0.mp4 looping, follow the "sound" preference with its volume and switch files when
 * setVideoWallpaper is called. The wallpaper must also keep running when the video is missing or
 * the surface is gone. video() registers each file's media info with the shadow so that the player
 * can prepare it.
 */
package es.zalmedex.wallpaper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.wallpaper.extrawallpaper.video.VideoWallpaper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** A downloaded video wallpaper as DownloadService stores it, chosen as layoutID; the host knows its media. */
    private DataSource video(String id) throws Exception {
        File file = new File(TestSurface.folder(id), "0.mp4");
        // An empty file is enough, since the shadow plays the registered media info rather than
        // the file's content.
        file.createNewFile();
        DataSource source = DataSource.toDataSource(file.getPath());
        // The media has a duration of 5000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        prefs.edit().putString("layoutID", id).commit();
        return source;
    }

    private void setSound(boolean on) {
        prefs.edit().putBoolean("sound", on).commit();
        // Idling runs whatever the preference change queued on the main looper before volumes are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheVideoMutedAndLoopingFollowsSoundAndReloads() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so the test can reach the one the wallpaper makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DataSource first = video("v1");
        TestSurface.show(Robolectric.setupService(VideoWallpaper.class), TestSurface.holder(400, 400), 400, 400);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(first, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());

        setSound(true);
        // Sound on gives volume 1 and sound off gives 0, so the video stays muted unless sound is
        // chosen.
        assertEquals(1f, player.getLeftVolume(), 0);
        setSound(false);
        assertEquals(0f, player.getLeftVolume(), 0);

        TestSurface.openMainActivityWhile(VideoWallpaper.class);
        DataSource second = video("v2");
        MainActivity.setVideoWallpaper();
        shadowOf(Looper.getMainLooper()).idle();
        // The same player now holds the second source and is started again; no new player replaces
        // it.
        assertEquals(second, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void missingVideoLeavesTheWallpaperRunning() throws Exception {
        // The host refuses to start or pause a player that holds no video, as Android does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Setting the data source for gone's path throws FileNotFoundException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(TestSurface.folder("gone"), "0.mp4").getPath()), new FileNotFoundException());
        prefs.edit().putString("layoutID", "gone").commit();
        WallpaperService.Engine engine = TestSurface.show(Robolectric.setupService(VideoWallpaper.class), TestSurface.holder(400, 400), 400, 400);
        // Hiding and then changing the sound must not throw; the test passes simply by finishing.
        engine.onVisibilityChanged(false);
        setSound(true);
    }

    @Test
    public void soundChangeWhileTheSurfaceIsGoneIsIgnored() throws Exception {
        video("v1");
        SurfaceHolder holder = TestSurface.holder(400, 400);
        // The surface is destroyed before the sound change, and the test passes only if that
        // change is ignored without throwing.
        TestSurface.show(Robolectric.setupService(VideoWallpaper.class), holder, 400, 400).onSurfaceDestroyed(holder);
        setSound(true);
    }
}
