/*
 * Checks the image cache manager end to end. Cache file names come from the URL. A partial
 * download lives in a ".bqtmp" temp file whose first 8 bytes hold the total length, and a resumed
 * fetch appends to it with a Range request. A refused download is not retried. All tests share one
 * LoadListener that records the last progress value, the number of progress calls and the loaded
 * entry. Background work is waited on with TestHelpers.await and idle.
 */
package com.alribex.bquick;

import static com.alribex.bqcalendar.TestHelpers.await;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alribex.bquick.util.DensityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ImageLoaderTest {
    /**
     * -1 marks that no progress has been reported yet.
     */
    private float progress = -1;
    private int progressCalls;
    private ImageCacheEntry loaded;

    @Test
    public void cacheFileIsNamedByUrlAndProgressComesFromTheTempHeader() throws Exception {
        // Offline, so the second load reports progress from the temp file and fetches nothing.
        TestNetwork.setOnline(false);
        BqApplication app = BqApplication.getInstance();
        String url = "http://example.com/cards/head_3.png?v=2";
        ImageCacheEntry first = app.getImageCacheManager().loadImage(url, null);
        assertEquals(app.getImageCachePath(), first.getFolder());
        // 32 lowercase hex digits. The next check shows that a different URL gives a different
        // name.
        assertTrue(first.getFileName().matches("[0-9a-f]{32}"));
        assertNotEquals(first.getFileName(), app.getImageCacheManager().resolvePath(url + "3"));

        // A temp file whose 8-byte header says 400 bytes, 100 of which are fetched.
        String other = "http://example.com/cards/head_4.png";
        File temp = new File(app.getImageCachePath(), app.getImageCacheManager().resolvePath(other) + ".bqtmp");
        writeFile(temp, DensityUtil.longToBytes(400), new byte[100]);
        app.getImageCacheManager().loadImage(other, listener);
        // 100 of 400 bytes fetched gives 0.25, reported during the loadImage call itself.
        assertEquals(0.25f, progress, 0.001f);
    }

    @Test
    public void halfFetchedImageResumesAndReachesTheListener() throws Exception {
        final byte[] image = readAll(BqApplication.getInstance().getResources().openRawResource(R.drawable.ic_launcher));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Stripping non-digits from "bytes=50-" leaves 50, the resume point. This parse
                // only works for an open-ended range.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // 206 for a partial answer, with the body from the offset to the end.
                exchange.sendResponseHeaders(from == 0 ? 200 : 206, image.length - from);
                exchange.getResponseBody().write(image, from, image.length - from);
                exchange.close();
            }
        });
        server.start();
        try {
            TestNetwork.setOnline(true);
            BqApplication app = BqApplication.getInstance();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/head.png";
            File target = new File(app.getImageCachePath(), app.getImageCacheManager().resolvePath(url));
            File temp = new File(target.getPath() + ".bqtmp");
            // The first 50 bytes are already stored, so the loader must ask for the rest and
            // append it.
            writeFile(temp, DensityUtil.longToBytes(image.length), Arrays.copyOf(image, 50));

            app.getImageCacheManager().loadImage(url, listener);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return loaded != null;
                }
            });
            // The finished file equals the whole image, showing the stored prefix was kept and not
            // fetched twice.
            assertArrayEquals(image, Files.readAllBytes(target.toPath()));
            assertFalse(temp.exists());
            assertFalse(loaded.isRecycled());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRefusedDownloadIsNotTriedOverAndOver() throws Exception {
        // The port is freed at once, so connecting to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        TestNetwork.setOnline(true);
        BqApplication.getInstance().getImageCacheManager().loadImage("http://127.0.0.1:" + closed.getLocalPort() + "/a.png", listener);
        // One report on the call, one when the download fails.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return progressCalls >= 2;
            }
        });
        // Keeps the main looper running for a second, so any retry would show up as extra progress
        // calls.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; idle()) {
            Thread.sleep(20);
        }
        assertEquals(2, progressCalls);
    }

    private final LoadListener listener = new LoadListener() {
        public void onProgress(ImageCacheEntry entry, float value) {
            progress = value;
            progressCalls++;
        }

        public void onLoaded(ImageCacheEntry entry) {
            loaded = entry;
        }
    };

    private static void writeFile(File file, byte[] header, byte[] body) throws IOException {
        // The cache folder may not exist yet on a fresh test app.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(header);
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
