package edu.evsanix.UAgenda;

import android.os.Looper;

import courseapi.CourseApiServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server and routes the app to it, empties the app's cache folder before each
 * test, and waits for the app's background work.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs before each test class.
        CourseApiServer.startForApp();
    }

    @Before
    public void clearCache() {
        // Resets the server and deletes cached files, so no test sees another test's requests or
        // cache.
        CourseApiServer.reset();
        File[] files = new File(BaseApplication.CACHE_DIR).listFiles();
        // listFiles gives null when the folder does not exist yet.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Runs the main looper, delayed tasks included, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Fails after 15 seconds instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 100 ms, so delayed posts run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short real sleep lets background threads progress between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /**
     * Refuses the connections to the URIs that match, as on a phone without a network, and returns
     * the selector it replaced, for the caller to put back.
     */
    public static ProxySelector refuse(Predicate<URI> refused) throws IOException {
        int closedPort;
        // Port 0 picks a free port. Closing the socket right away leaves nothing listening there,
        // so connections through the proxy are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort));
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Non-matching URIs use the replaced selector, so only the chosen requests lose
                // the network.
                return refused.test(uri) ? Collections.singletonList(dead) : saved.select(uri);
            }

            // Refused connections are expected, so nothing is recorded.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return saved;
    }

    /** Lets queued main-thread work and background tasks finish. */
    public static void settle() {
        // Ten rounds of idling plus a 30 ms sleep, about 300 ms in all, then a final idle for work
        // posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
