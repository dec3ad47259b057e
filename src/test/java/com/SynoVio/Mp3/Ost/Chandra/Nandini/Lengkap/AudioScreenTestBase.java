/*
 * Gives the audio screens' tests a shared setup. Before each test, AsyncTasks are routed to a
 * paused executor and the two audio services are created for real, with their binders registered
 * for their bind intents. After each test the held download is freed, the downloader destroyed and
 * the server stopped. A test calls startServer and adds its handlers, opens a screen with open,
 * then drains what the screen started with runServices or await. runServices runs the held tasks,
 * main-looper messages and queued service starts in turn, so work that one service starts in
 * another is also run.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * What the audio screens' tests share: the server on 127.0.0.1:18080, the address the screens'
 * track arrays name; the services the app starts, run as it starts them with its AsyncTasks held
 * until then; and a screen opened from its entry in the launcher.
 */
abstract class AudioScreenTestBase {
    /**
     * Package prefix; intent actions and extras are built by appending names to it.
     */
    static final String P = "com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap.";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every AsyncTask until runServices calls runAll, so tasks run on the test thread at
     * known points instead of in the background.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    /** The intents of the started services that handled theirs at once. */
    final List<Intent> startedServices = new ArrayList<>();
    /** Holds a slow download half sent until the test lets it go on. */
    final CountDownLatch release = new CountDownLatch(1);
    volatile boolean slow;
    /** Whether the downloader works on its own thread as in the app, so that a cancel reaches a running download. */
    boolean downloaderOnItsThread;
    HttpServer server;
    AudioService audioService;
    AudioCacheService cacheService;
    ServiceController<FileDownloader> downloader;
    ActivityController<?> controller;

    @Before
    public void bindServices() {
        // Must come before the services are created, so any AsyncTask they start during creation
        // lands in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Each service instance is made the answer to a bind with its intent, so a screen that
        // binds gets this object and the test can drive it too.
        cacheService = bind(Robolectric.setupService(AudioCacheService.class), new Intent(app, AudioCacheService.class));
        audioService = bind(Robolectric.setupService(AudioService.class), new Intent(P + "audio.action.START", null, app, AudioService.class));
    }

    @After
    public void stopServer() {
        // Counting down first lets a download held on the latch finish before the downloader is
        // destroyed and the server stopped.
        release.countDown();
        if (downloader != null) {
            downloader.destroy();
        }
        // Clears the data sources registered with the media shadows so the next test starts
        // without them.
        DataSource.reset();
        server.stop(0);
    }

    <S extends Service> S bind(S service, Intent intent) {
        // The binder from onBind is returned for any bind that matches this intent and component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Starts the server; the test adds what it serves. */
    HttpServer startServer() throws Exception {
        // Another test run on this machine may hold the port for a while.
        for (long end = System.currentTimeMillis() + 120000; server == null; ) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            } catch (java.net.BindException e) {
                assertTrue("port 18080 stays taken", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
        // A cached pool gives each exchange its own thread, so a handler blocked on release does
        // not stop other requests from being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * Runs what the app has started: the two bound services take their commands, the downloader
     * works as downloaderOnItsThread says, and the other services handle theirs at once.
     */
    @SuppressWarnings("unchecked")
    void runServices() {
        // Each turn runs held tasks, then main-looper messages, because either can start another
        // service; the loop returns only when no started service is left after both.
        for (Intent intent; ; ) {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app).getNextStartedService()) == null) {
                return;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                // The screen's bind is listed too; it has no action.
                if (intent.getAction() != null) {
                    cacheService.onStartCommand(intent, 0, 1);
                }
            } else if (downloaderOnItsThread && name.equals(FileDownloader.class.getName())) {
                // The first start builds and creates the downloader, and later starts reuse it, so
                // a cancel intent reaches the same instance as the running download; stopServer
                // destroys it.
                downloader = (downloader == null ? Robolectric.buildService(FileDownloader.class).create() : downloader)
                        .withIntent(intent).startCommand(0, 1);
            } else {
                // Recorded before it runs, so the intent is listed even if handling it throws.
                startedServices.add(intent);
                try {
                    // Created, handed its one intent and destroyed on the test thread, as an
                    // IntentService's worker would handle a single intent.
                    Robolectric.buildIntentService((Class<IntentService>) Class.forName(name), intent).create().handleIntent().destroy();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the started services until the condition holds (the downloader's results arrive later). */
    void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Runs services once before the first check and again after each 5 ms sleep; a result that
        // arrives after 40 ms is seen within about nine passes, and none by 10 s fails with timed
        // out.
        for (runServices(); !condition.getAsBoolean(); runServices()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Starts the app from its launcher, taps the screen's entry and starts the screen it opens. */
    <A extends Activity> ActivityController<A> open(Class<A> screen, int entry) {
        Activity000 launcher = Robolectric.setupActivity(Activity000.class);
        // entry is the screen's row position in the launcher's list.
        shadowOf((ListView) launcher.findViewById(R.id.list)).performItemClick(entry);
        // Built from the intent the tap started, so the screen gets what the launcher put in it.
        ActivityController<A> opened = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup();
        // Kept so a test can drive the opened screen's lifecycle later.
        controller = opened;
        // Drains what the screen started while opening, such as its bind to the cache service.
        runServices();
        return opened;
    }
}
