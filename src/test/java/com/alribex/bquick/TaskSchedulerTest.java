package com.alribex.bquick;

import static com.alribex.bqcalendar.TestHelpers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alribex.bquick.task.BaseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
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
        for (String name : new String[]{"a", "b", "a"}) {
            // The targets exist, so each download ends at once (-6) without going online.
            new File(dir, name + ".png").createNewFile();
            Map<String, String> params = new HashMap<String, String>();
            params.put("path", dir.getPath());
            params.put("name", name + ".png");
            scheduler.submit(name, 11, "http://localhost/" + name + ".png", params, listener, false);
        }
        assertEquals(Arrays.asList("a", "b"), names(scheduler.queuedTasks));
        assertTrue(started.isEmpty());

        TestNetwork.setOnline(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals(Arrays.asList("a", "b"), started);
        assertEquals(Integer.valueOf(-6), results.get("b"));
        assertTrue(scheduler.queuedTasks.isEmpty() && scheduler.activeTasks.isEmpty());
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

        public boolean onIntercept(String name, String response, String extra) {
            return false;
        }

        public void onCancel(String name) {
        }
    };
}
