/*
 * Tests MetadataTask, which fetches a stream server's status page and parses it. serve starts a
 * small HTTP/1.0 server on a free local port that answers one request per connection. fetch swaps
 * in a paused AsyncTask executor, runs the task, then idles the main looper so the callbacks run
 * on the test thread. It fails unless onInfoLoaded was called. A failure shows up both as a null
 * info and as a code handed to onError, which is kept in the static failure.
 */
package com.SynoVio.Mp3.Ost.Chandra.Nandini.Lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** MetadataTask against a Shoutcast status page served on 127.0.0.1, and its parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTaskTest {

    /** Answers each request for /7.html with the given status line and page; any other path with 404. */
    static ServerSocket serve(final String status, final String page) throws IOException {
        // Port 0 lets the system pick a free port, so runs don't clash; the backlog is 10
        // connections.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        String request = in.readLine();
                        // Reads header lines up to the blank line, so the reply goes out only
                        // after the whole request has been read.
                        for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
                        }
                        // Only /7.html gets the page; the status line is the caller's, so an error
                        // code can be sent together with a body.
                        String answer = request.startsWith("GET /7.html ")
                                ? status + "\r\nContent-Type: text/html\r\n\r\n" + page
                                : "HTTP/1.0 404 Not Found\r\n\r\n";
                        OutputStream out = socket.getOutputStream();
                        out.write(answer.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // The server socket was closed: the test is over.
            }
        });
        // Daemon, so a thread still blocked in accept can't keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The failure code handed to onError by the last fetch; 0 when there was none. */
    static int failure;

    /** Runs a MetadataTask as the screens do and returns what it handed to its callback. */
    static ShoutcastInfo fetch(final String streamUri) {
        PausedExecutorService executor = new PausedExecutorService();
        // Each fetch gets its own paused executor, so the task runs only at runAll, on this
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        final ShoutcastInfo[] delivered = new ShoutcastInfo[1];
        final boolean[] called = new boolean[1];
        // Reset so that a fetch that succeeds leaves 0 rather than the previous fetch's code.
        failure = 0;
        new MetadataTask(new MetadataTask.Callback() {
            @Override
            public void onInfoLoaded(ShoutcastInfo info) {
                delivered[0] = info;
                called[0] = true;
            }

            @Override
            public void onError(String uri, int status) {
                // The failing URI handed back must be the one that was asked for.
                assertEquals(streamUri, uri);
                failure = status;
            }
        }).execute(new String[]{streamUri});
        executor.runAll();
        // Delivers the result that the task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("callback called", called[0]);
        return delivered[0];
    }

    @Test
    public void reportsFailureWithItsCodeForAnErrorAPageWithoutStatusOrNoAnswer() throws Exception {
        try (ServerSocket server = serve("HTTP/1.0 500 Internal Server Error", "<body>0,0,0,0,0,0,</body>")) {
            // A 500 answer fails with the HTTP code itself.
            assertNull(fetch("http://127.0.0.1:" + server.getLocalPort() + "/stream"));
            assertEquals(500, failure);
        }
        try (ServerSocket server = serve("HTTP/1.0 200 OK", "<body>Not found</body>")) {
            assertNull(fetch("http://127.0.0.1:" + server.getLocalPort() + "/stream"));
            // A 200 page that doesn't parse as a status page fails with -3.
            assertEquals(-3, failure);
        }
        int port;
        // The socket is opened and closed only to get a port that nothing listens on, so the
        // connection is refused; that gives -1.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        assertNull(fetch("http://127.0.0.1:" + port + "/stream"));
        assertEquals(-1, failure);
    }

    @Test
    public void parsingTheStatusPage() {
        // Values are trimmed, so the spaced value still reads as a number; with nothing after the
        // last comma, the title is empty.
        ShoutcastInfo offline = MetadataTask.parse("<html><body>\n0, 0 ,3,50,2,64,</body></html>\n");
        assertEquals(0, offline.status);
        assertEquals(3, offline.peakListeners);
        assertEquals("", offline.getSongTitle());
        // Too few values, or a value that is no number: the page is no status page.
        assertNull(MetadataTask.parse("<html><body>1,1,3,50,2,64</body></html>"));
        assertNull(MetadataTask.parse("<html><body>1,on,3,50,2,64,Song</body></html>"));
        assertNull(MetadataTask.parse("<html><body>Not found</body></html>"));
    }
}
