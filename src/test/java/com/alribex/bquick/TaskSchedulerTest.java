/*
 * Tests TaskScheduler and BqService queueing, plus download outcomes against local HttpServer
 * instances. submit takes a name, an event number, a URL, params and the shared ResponseListener.
 * That listener appends names to started from onSuccess and stores each final code from onError,
 * including success codes such as 200 and 10000. Tests poll those collections with await, and they
 * read the queuedTasks and activeTasks lists directly to check ordering and slot handling.
 */
package com.alribex.bquick;

import static com.alribex.bqcalendar.TestHelpers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alribex.bquick.task.BaseTask;
import com.alribex.bquick.task.DownloadTask;
import com.alribex.bquick.task.FileDownloadTask;
import com.alribex.bquick.task.ImageLoadTask;
import com.alribex.bquick.util.DensityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class TaskSchedulerTest {
    private final List<String> started = new ArrayList<String>();
    private final Map<String, Integer> results = new HashMap<String, Integer>();

    @Test
    public void newestFirstResubmitMovesToFrontAndRunsOnceOnline() throws Exception {
        TestNetwork.setOnline(false);
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.init(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // "a" is submitted twice. The queue ends as [a, b]: the newest submission goes to the
        // front, and the repeat replaces the earlier "a" instead of adding another.
        for (String name : new String[]{"a", "b", "a"}) {
            // The targets exist, so each download ends at once (-6) without going online.
            new File(dir, name + ".png").createNewFile();
            Map<String, String> params = new HashMap<String, String>();
            params.put("path", dir.getPath());
            params.put("name", name + ".png");
            scheduler.submit(name, 11, "http://localhost/" + name + ".png", params, listener, false);
        }
        assertEquals(Arrays.asList("a", "b"), names(scheduler.queuedTasks));
        // Offline, nothing leaves the queue.
        assertTrue(started.isEmpty());

        TestNetwork.setOnline(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        // Once online, tasks start in queue order and each runs once.
        assertEquals(Arrays.asList("a", "b"), started);
        assertEquals(Integer.valueOf(-6), results.get("b"));
        assertTrue(scheduler.queuedTasks.isEmpty() && scheduler.activeTasks.isEmpty());
    }

    @Test
    public void fullFileSlotsKeepTheirDownloadsWhenNoneIsQueued() {
        TestNetwork.setOnline(true);
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.init(RuntimeEnvironment.getApplication());
        // Five active downloads fill the file slots. With nothing queued, schedule must not evict
        // any of them.
        for (int i = 0; i < 5; i++) {
            scheduler.activeTasks.add(new FileDownloadTask(scheduler, "f" + i, "http://localhost/" + i, null, listener, null, true));
        }
        scheduler.schedule();
        assertEquals(5, scheduler.activeTasks.size());
        assertTrue(scheduler.queuedTasks.isEmpty());
    }

    @Test
    public void fullImageSlotsKeepTheirLoadsWhenNoneIsQueued() {
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            scheduler.activeTasks.add(new ImageLoadTask(scheduler, "i" + i, "http://localhost/" + i, null, listener, null, true));
        }
        scheduler.schedule();
        assertEquals(5, scheduler.activeTasks.size());
    }

    @Test
    public void aFullServiceKeepsItsDownloadWhenNoneIsPending() {
        TestNetwork.setOnline(true);
        // OneSlotService allows one concurrent request, so a single active task makes it full.
        BqService service = Robolectric.buildService(OneSlotService.class).create().get();
        service.activeRequests.add(new FileDownloadTask(service, "f", "http://localhost/f", null, null, null, true));
        service.dispatchRequests();
        assertEquals(1, service.activeRequests.size());
        assertTrue(service.pendingRequests.isEmpty());
    }

    @Test
    public void aFullServiceKeepsItsBackgroundTaskWhenNoneIsPending() {
        BqService service = Robolectric.buildService(OneSlotService.class).create().get();
        service.activeRequests.add(new ImageLoadTask(service, "i", "http://localhost/i", null, null, null, true));
        service.dispatchRequests();
        assertEquals(1, service.activeRequests.size());
    }

    @Test
    public void aCopiedDownloadTaskStaysADownloadTask() {
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.init(RuntimeEnvironment.getApplication());
        BaseTask task = new DownloadTask(scheduler, "d", "http://localhost/d", null, listener, null, true);
        // copyOf must keep the task's runtime class.
        assertTrue(BaseTask.copyOf(task) instanceof DownloadTask);
    }

    @Test
    public void aMissingFileWithNoReserveAddressReportsTheServersCode() throws Exception {
        // With -1 as the length, HttpServer sends no body. The 404 passes straight to onError.
        assertEquals(Integer.valueOf(404), download(11, 404, new byte[0], -1, null));
    }

    @Test
    public void aServerThatIgnoresTheRangeGivesTheWholeFileOnce() throws Exception {
        byte[] body = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes("UTF-8");
        // The temp file holds the first 10 bytes, but the server answers 200 with the whole body.
        // The final file must equal the body, with no repeated prefix, and report 10000.
        assertEquals(Integer.valueOf(10000), download(11, 200, body, body.length, Arrays.copyOf(body, 10)));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aBodyOfUnknownLengthCompletes() throws Exception {
        byte[] body = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes("UTF-8");
        // A length of 0 makes HttpServer send the body chunked, with no Content-Length.
        assertEquals(Integer.valueOf(10000), download(11, 200, body, 0, null));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aFailedStreamDownloadLeavesNoFile() throws Exception {
        // Event 201 with a 404 reports -3 and leaves no target file behind.
        assertEquals(Integer.valueOf(-3), download(201, 404, "missing".getBytes("UTF-8"), 7, null));
        assertFalse(target.exists());
    }

    @Test
    public void aGetSendsItsCredentialsAsAuthNotInTheAddress() throws Exception {
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                asked.add(exchange.getRequestURI().toString());
                boolean authed = exchange.getRequestHeaders().containsKey("Authorization");
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"bq\"");
                // Answers 401 with a Basic challenge until a request carries an Authorization
                // header.
                exchange.sendResponseHeaders(authed ? 200 : 401, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            TestNetwork.setOnline(true);
            TaskScheduler scheduler = new TaskScheduler();
            scheduler.init(RuntimeEnvironment.getApplication());
            Map<String, String> params = new HashMap<String, String>();
            params.put("q", "1");
            params.put("base_auth_name", "ann");
            params.put("base_auth_pass", "secret");
            scheduler.submit("g", 1, "http://127.0.0.1:" + server.getAddress().getPort() + "/a", params, listener, false);
            awaitResult("g");
            assertEquals(Integer.valueOf(200), results.get("g"));
            // Every request URI the server recorded is checked for the password.
            assertFalse(asked.toString(), asked.toString().contains("secret"));
        } finally {
            server.stop(0);
        }
    }

    public static class OneSlotService extends BqService {
        protected int getMaxConcurrent() {
            return 1;
        }
    }

    /**
     * Set by download() so tests can read the finished file afterwards.
     */
    private File target;

    /**
     * Downloads (event 11 or 201) through the scheduler from a server that answers status with body,
     * ignoring any Range; length 0 sends the body chunked, without a length. partial is a temp
     * file's stored part.
     */
    private Integer download(int event, final int status, final byte[] body, final long length, byte[] partial) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The status and length are sent whatever Range the request asked for.
                exchange.sendResponseHeaders(status, length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            TestNetwork.setOnline(true);
            TaskScheduler scheduler = new TaskScheduler();
            scheduler.init(RuntimeEnvironment.getApplication());
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            target = new File(dir, "file.txt");
            if (partial != null) {
                OutputStream out = new FileOutputStream(new File(dir, "file.txt.bqtmp"));
                // The header is the full body length, as the loader's temp format expects.
                out.write(DensityUtil.longToBytes(body.length));
                out.write(partial);
                out.close();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("path", dir.getPath());
            params.put("name", "file.txt");
            scheduler.submit("d", event, "http://127.0.0.1:" + server.getAddress().getPort() + "/file.txt", params, listener, false);
            awaitResult("d");
            return results.get("d");
        } finally {
            server.stop(0);
        }
    }

    private void awaitResult(final String name) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return results.containsKey(name);
            }
        });
    }

    private static List<String> names(List<BaseTask> tasks) {
        List<String> names = new ArrayList<String>();
        for (BaseTask task : tasks) {
            names.add(task.getName());
        }
        return names;
    }

    private final ResponseListener listener = new ResponseListener() {
        public void onSuccess(String name) {
            started.add(name);
        }

        public void onError(String name, int code, String extra) {
            results.put(name, code);
        }

        public void onProgress(String name, long current, long total) {
        }

        // Returning false leaves each response to the normal success and error callbacks.
        public boolean onIntercept(String name, String response, String extra) {
            return false;
        }

        public void onCancel(String name) {
        }
    };
}
