package rabbit.wallpapers.queruhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the Android host does that Robolectric leaves to the run: runs the services that screens
 * start, lets the loopers and background work go on, and points the feed's host at the stand-in
 * feed server.
 */
final class Host {

    private Host() {
    }

    /** Keeps the stand-in feed server up, with the feed's host pointed at it, for each test. */
    static final class FeedServerRule extends ExternalResource {
        FeedServer server;

        @Override
        protected void before() throws Exception {
            server = startFeedServer();
        }

        @Override
        protected void after() {
            stopFeedServer(server);
        }
    }

    static FeedServer startFeedServer() throws Exception {
        FeedServer server = new FeedServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    static void stopFeedServer(FeedServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Starts each service that was asked to start, as the system would.
     */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
             intent = shadowOf(app).getNextStartedService()) {
            Robolectric.buildService(RssService.class, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Idles the main looper until the condition holds (10 s at most); returns whether it held.
     */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
