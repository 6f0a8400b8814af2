/*
 * Shares server start-up and one polling wait among the tests. await() alternates main-thread work
 * with real time, so answers that other threads post back to the main looper get seen.
 */
package es.zalmedex.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.WallpaperServer;

/** Starts the server stand-in once for the tests, with its data under target/server. */
public final class TestServer {
    private TestServer() {
    }

    public static WallpaperServer start() {
        try {
            // The path is relative to the working directory, and an IOException becomes an
            // unchecked failure.
            return WallpaperServer.start(new File("target/server"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock going on as the real one does, while network and worker
     * threads answer, until done holds (20 s at most).
     */
    public static boolean await(BooleanSupplier done) {
        // At most 400 rounds, each 50 ms of looper time plus a 50 ms real sleep; the condition is
        // checked after every looper run.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
