/*
 * Starts a stub server and the MainActivity host under Robolectric, then finds the native module
 * named UploadMaterialMananger and drives it by reflection with the arguments JavaScript would
 * pass. call adds a Callback where the method's last parameter takes one and blocks until it
 * answers. events reads back the count carried by each event the React context recorded under a
 * name. Tests cover whole uploads, empty or missing files, failure and retry, pause and resume,
 * and deletion, comparing the server's customerFile table with the files sent.
 */
package com.product.yiqianzhuang;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The React Native host and the UploadMaterialMananger module, driven as JavaScript drives them. */
@RunWith(RobolectricTestRunner.class)
public class MaterialUploadTest {

    /**
     * Each test writes its files into a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private ActivityController<MainActivity> host;
    private NativeModule module;
    private ReactContext context;
    private String cookie;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start(0);
        // The JavaScript side signs in first and hands the module its session cookie.
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/do/salesman/personal/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("mobile=13800000000&password=123456".getBytes("UTF-8"));
        // Reading a header field completes the request. Only the name=value pair before the first
        // semicolon is kept, dropping attributes such as the path.
        cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        host = Robolectric.buildActivity(MainActivity.class).setup();
        context = host.get().getReactContext();
        // The loop does not stop at a match, so the last module with that name is kept; module
        // stays null if none matches, which the first test asserts against.
        for (NativeModule candidate : context.getNativeModules()) {
            if (candidate.getName().equals("UploadMaterialMananger")) {
                module = candidate;
            }
        }
    }

    @After
    public void emptyQueueAndStop() throws Exception {
        // The upload manager is one for the whole app: leave it empty for the next test.
        while (!events("addNewUploadTask").isEmpty() && taskList().size() > 0) {
            call("deleteUploadTask", 0);
            Thread.sleep(100);
        }
        server.stop();
    }

    @Test
    public void hostBuildsEveryPackageAndPairsAnalyticsCalls() {
        assertEquals(17, host.get().getPackages().size());
        assertNotNull(module);
        host.pause().resume().pause();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            calls.add(item.msg);
        }
        String name = MainActivity.class.getName();
        // Expects four calls in order: the resume from setup, then the pause, resume and pause
        // driven above, so each onResume is matched by an onPause.
        assertEquals(Arrays.asList("onResume " + name, "onPause " + name, "onResume " + name, "onPause " + name), calls);
    }

    @Test
    public void uploadsTwoFilesWholeAndReportsEachStep() throws Exception {
        File small = file("id.jpg", 1000);
        File large = file("statement.pdf", 300000);
        call("InitWithCookie", cookie);
        // The large file is queued first, so the stored rows' order below shows that tasks finish
        // in queue order.
        assertEquals("", call("UpLoadTask", large.getPath(), "流水.pdf", server.url(), "7", 3, "流水")[0]);
        assertEquals("", call("UpLoadTask", small.getPath(), "身份证.jpg", server.url(), "7", 0, "身份证")[0]);
        // The event's count is the number of tasks still waiting or uploading, so 0 means both
        // uploads have finished.
        waitFor(() -> events("updateAllSucceed").contains(0));

        JSONArray stored = server.table("customerFile");
        assertEquals(2, stored.length());
        // A byte-for-byte comparison of each stored file shows it arrived whole and in the right
        // order.
        assertArrayEquals(Files.readAllBytes(large.toPath()), Files.readAllBytes(new File(stored.getJSONObject(0).getString("path")).toPath()));
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(stored.getJSONObject(1).getString("path")).toPath()));
        assertEquals("身份证.jpg", stored.getJSONObject(1).getString("fileName"));
        assertTrue(events("addNewUploadTask").containsAll(Arrays.asList(1, 2)));
        assertEquals(Arrays.asList(1, 1, 0), events("updateSucceed"));
        assertTrue(!events("updateProgress").isEmpty());
    }

    @Test
    public void emptyOrMissingFileAddsNoTask() throws Exception {
        call("InitWithCookie", cookie);
        // An empty file and a path that does not exist are both answered by the callback, yet
        // neither queues a task or raises addNewUploadTask.
        assertEquals("", call("UpLoadTask", folder.newFile("empty.jpg").getPath(), "a.jpg", server.url(), "7", 0, "身份证")[0]);
        assertEquals("", call("UpLoadTask", "/no/such/file.jpg", "b.jpg", server.url(), "7", 0, "身份证")[0]);
        assertEquals(0, taskList().size());
        assertTrue(events("addNewUploadTask").isEmpty());
    }

    @Test
    public void refusedTaskIsListedFailedThenRetried() throws Exception {
        File small = file("id.jpg", 3000);
        // With an empty cookie the server refuses the upload, so the task ends in state 3 instead
        // of being stored.
        call("InitWithCookie", "");
        call("UpLoadTask", small.getPath(), "身份证.jpg", server.url(), "7", 0, "身份证");
        // failed at the first refused part, which stops the others wherever they are
        waitFor(() -> !taskList().isEmpty() && ((WritableMap) taskList().get(0)).get("uploadState").equals(3));

        WritableMap row = (WritableMap) taskList().get(0);
        assertEquals("身份证", row.get("tagName"));
        assertEquals("file:///" + small.getPath(), row.get("iconPath"));
        // Progress is kept as a fraction that never exceeds 1.0, even after the refusal.
        assertTrue((Double) row.get("upLoadPercent") <= 1.0);
        assertEquals(0, server.table("customerFile").length());

        call("setCookie", cookie);
        // With the session restored, retrying the failed task answers 1; the task then uploads and
        // leaves the list.
        assertEquals(1, call("changUpLoadStyle", 0)[0]);
        waitFor(() -> server.table("customerFile").length() == 1);
        waitFor(() -> taskList().size() == 0);
    }

    @Test
    public void taskNamedWithoutSuffixIsListed() throws Exception {
        File scan = file("scan", 1000);
        call("InitWithCookie", "");
        call("UpLoadTask", scan.getPath(), "扫描件", server.url(), "7", 0, "身份证");
        // A file name with no dot still produces a listed task carrying its tag.
        assertEquals("身份证", ((WritableMap) taskList().get(0)).get("tagName"));
    }

    @Test
    public void failedTaskGivesWayToOneUploadAndItsRetryWaits() throws Exception {
        File small = file("id.jpg", 3000);
        // Two 20,000,000-byte files keep the uploader busy long enough for the states to be read
        // mid-upload.
        File first = file("bank.zip", 20_000_000);
        File second = file("card.zip", 20_000_000);
        // The first task goes out in a session that has ended; the session is renewed for the others.
        inOneGo(() -> {
            invoke("InitWithCookie", "");
            invoke("UpLoadTask", small.getPath(), "身份证.jpg", server.url(), "7", 0, "身份证", (Callback) args -> { });
            invoke("UpLoadTask", first.getPath(), "流水.zip", server.url(), "7", 3, "流水", (Callback) args -> { });
            invoke("UpLoadTask", second.getPath(), "银行卡.zip", server.url(), "7", 3, "流水", (Callback) args -> { });
            invoke("setCookie", cookie);
        });
        waitFor(() -> events("updateSucceed").contains(3));
        Thread.sleep(100);
        // a fast machine may have sent the first large file whole by now, and started the second
        List<Object> states = states();
        // The failed task stays first in state 3, and exactly one other task is uploading.
        assertEquals(3, states.get(0));
        assertEquals(1, Collections.frequency(states, 1));
        // retried, the task goes to the end of the list and waits its turn
        assertEquals(0, call("changUpLoadStyle", 0)[0]);
        states = states();
        assertEquals(0, states.get(states.size() - 1));
        assertEquals(1, Collections.frequency(states, 1));
        // All three files are stored once the retried task's turn comes.
        waitFor(() -> server.table("customerFile").length() == 3);
    }

    @Test
    public void pausedTaskStaysPausedUntilResumed() throws Exception {
        File large = file("bank.zip", 20_000_000);
        call("InitWithCookie", cookie);
        Object[] paused = new Object[1];
        // Queued and paused back to back, as JavaScript sends them: the parts have only just begun.
        inOneGo(() -> {
            invoke("UpLoadTask", large.getPath(), "流水.zip", server.url(), "7", 3, "流水", (Callback) args -> { });
            invoke("changUpLoadStyle", 0, (Callback) args -> paused[0] = args[0]);
        });
        waitFor(() -> paused[0] != null);
        // The pause answers 4, the state the task must keep while its parts are refused.
        assertEquals(4, paused[0]);
        // Every stopped part reaches the server short and is refused; the task stays paused.
        waitFor(() -> !events("updateAllSucceed").isEmpty());
        // The wait lets any late state change arrive before the row is read, so a task that had
        // left state 4 would fail here.
        Thread.sleep(300);
        assertEquals(4, ((WritableMap) taskList().get(0)).get("uploadState"));
        assertEquals(0, server.table("customerFile").length());

        // Resuming answers 1, and the stored copy must match the whole file byte for byte.
        assertEquals(1, call("changUpLoadStyle", 0)[0]);
        waitFor(() -> server.table("customerFile").length() == 1);
        assertArrayEquals(Files.readAllBytes(large.toPath()),
                Files.readAllBytes(new File(server.table("customerFile").getJSONObject(0).getString("path")).toPath()));
    }

    @Test
    public void deletedTaskIsDroppedAndTheNextOneGoesOn() throws Exception {
        File large = file("bank.zip", 20_000_000);
        File small = file("id.jpg", 1000);
        call("InitWithCookie", cookie);
        assertEquals(0, taskList().size());
        // Queued and deleted back to back, as JavaScript sends them: the large file is still
        // uploading when it is deleted.
        inOneGo(() -> {
            invoke("UpLoadTask", large.getPath(), "流水.zip", server.url(), "7", 3, "流水", (Callback) args -> { });
            invoke("UpLoadTask", small.getPath(), "身份证.jpg", server.url(), "7", 0, "身份证", (Callback) args -> { });
            // Deleting the first row removes the large task while it uploads; the small one then
            // goes out and must be the only stored file.
            invoke("deleteUploadTask", 0);
        });
        waitFor(() -> server.table("customerFile").length() == 1 && taskList().size() == 0);
        assertEquals("身份证.jpg", server.table("customerFile").getJSONObject(0).getString("fileName"));
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes each file's bytes the same on every run, while files of
        // different sizes differ.
        new Random(size).nextBytes(data);
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Calls a module method as JavaScript does, adding a Callback where the method takes one. */
    private Object[] call(String method, Object... args) throws Exception {
        // A capacity of one is enough because one answer is awaited, and offer drops any further
        // answer instead of blocking the module.
        BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
        List<Object> all = new ArrayList<>(Arrays.asList(args));
        if (takesCallback(method)) {
            all.add((Callback) answers::offer);
            invoke(method, all.toArray());
            // poll returns null after 20 seconds with no answer, which fails the assertion naming
            // the method.
            Object[] answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull(method + " answered", answer);
            return answer;
        }
        invoke(method, args);
        // Methods without a callback give the test nothing back, so an empty array keeps the
        // return type the same.
        return new Object[0];
    }

    private boolean takesCallback(String method) {
        // The first public method with that name decides; a name the module lacks fails the test.
        for (java.lang.reflect.Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(method)) {
                Class<?>[] types = candidate.getParameterTypes();
                return types.length > 0 && types[types.length - 1] == Callback.class;
            }
        }
        throw new AssertionError("no method " + method);
    }

    private void invoke(String method, Object... args) throws Exception {
        // Unlike takesCallback, an unknown name here returns without calling anything.
        for (java.lang.reflect.Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(method)) {
                candidate.invoke(module, args);
                return;
            }
        }
    }

    /** Makes the calls reach the module's thread together, as one batch from JavaScript does. */
    private void inOneGo(Calls calls) throws Exception {
        // Reads the module's private field named handler, so this helper depends on that field
        // existing under that name.
        java.lang.reflect.Field field = module.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        ((android.os.Handler) field.get(module)).post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            calls.run();
        } finally {
            gate.countDown();
        }
    }

    private interface Calls {
        void run() throws Exception;
    }

    private List<?> taskList() throws Exception {
        // The module answers with the list as the callback's first argument.
        return (List<?>) call("getCustomerMateriaUpLoadData")[0];
    }

    private List<Object> states() throws Exception {
        List<Object> states = new ArrayList<>();
        for (Object row : taskList()) {
            states.add(((WritableMap) row).get("uploadState"));
        }
        return states;
    }

    /** The count each event of that name carried, in order. */
    private List<Object> events(String name) {
        List<Object> counts = new ArrayList<>();
        // Each recorded call holds an event name followed by a map, and the map's count field is
        // collected.
        for (Object[] emitted : context.getJSCalls()) {
            if (emitted[0].equals(name)) {
                counts.add(((WritableMap) emitted[1]).get("count"));
            }
        }
        return counts;
    }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Unlike AppTest.waitFor, this only polls and does not idle the main looper.
        while (!check.ok()) {
            // Fails once 30 seconds pass without the check holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }
}
