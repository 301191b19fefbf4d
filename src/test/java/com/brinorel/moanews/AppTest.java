package com.brinorel.moanews;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.ReplacementServer;
import retrofit2.Response;

/**
 * Runs the app under Robolectric against a fresh replacement server on a free loopback port, as
 * the app is joined at its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // A new process starts with none of the changes that screens hand on through MainActivity.
        for (Field flag : MainActivity.class.getFields()) {
            if (flag.getType() == boolean.class) {
                flag.setBoolean(null, false);
            }
        }
        MainActivity.ARTICLE_LIKE_SEQ = 0;
        MainActivity.CHANGED_KEYWORD = "";
        // Port 0 gives each test its own free port, so a server left over from an earlier test
        // cannot answer.
        server = ReplacementServer.start(0, null);
        pointAppAt(server);
    }

    /** The API and image host settings, both on the replacement server. */
    public static void pointAppAt(ReplacementServer server) {
        // Read on every createService call, so only services created after this go to the new
        // server.
        System.setProperty(ServiceGenerator.SERVER_PROPERTY, server.getUrl());
        System.setProperty(ServiceGenerator.IMAGE_SERVER_PROPERTY, server.getUrl());
    }

    /** The network down: every call fails until pointAppAt(server) again. */
    public static void offline() {
        // Only the API address moves; image addresses still lead to the replacement server.
        System.setProperty(ServiceGenerator.SERVER_PROPERTY, "http://127.0.0.1:1");
    }

    /** Restarts the server on the default data as the change leaves it (a test's own rows). */
    public void useData(Consumer<JsonObject> change) throws Exception {
        // A relative path, resolved against the working directory, so the tests must run from the
        // module root.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The old server stops first; the new one gets another free port, hence pointAppAt again.
        server.stop();
        server = ReplacementServer.start(0, file.getPath());
        pointAppAt(server);
    }

    @After
    public void stopServer() {
        // The tabs' auto reload would go on into the next test.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        // main is static, so it is cleared to keep the next test from seeing this test's
        // controller.
        main = null;
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds: answers come on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 second limit in real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the looper's clock 10 ms so delayed work runs, then sleeps 5 ms of real time
            // so OkHttp's threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted by the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the calls already sent come back, for checks that something did not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        // At most about 100 rounds of 5 ms sleep, so the looper's clock can move up to about a
        // second while 500 ms of real time pass.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The last start's MainActivity, to pause and resume it as a user leaves it and comes back. */
    public static ActivityController<MainActivity> main;

    /** The app's start: MainActivity with its tabs shown once the member has loaded. */
    public static MainActivity startApp() {
        // setup() takes the activity through create, start and resume, as on a real start.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // The tabs are added only after the member's answer, so an empty fragment list means it
        // hasn't come yet.
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity;
    }

    /** Builds the activity that the given one started last, with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each getNextStartedActivity call consumes one started intent, so skipped intents of
        // other types are lost to later calls.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        while (!intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        }
        // Built with the very intent that was started, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row at that position, once the list has it and has laid it out. */
    public static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Scrolling first binds the row even when it starts off screen.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on the row, as both the row's own listeners and RecyclerTouchListener see it. */
    public static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // A touch while a new page scrolls back to the top only stops the scroll, and one soon
        // after the last tap is a double tap, which RecyclerTouchListener doesn't count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // The row's centre in the list's coordinates, since the events go to the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, far under the long-press timeout, so the pair counts as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger pulling the list down from its top. */
    public static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // MOVE events at y = 300, 500, 700 and 900, 20 ms of looper time apart; the finger ends
        // 800 px below where it started.
        for (int y = 200; y <= 800; y += 200) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 100 + y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Waits until the list shows rows, and gives the text of the given view of each row. */
    public static List<String> rows(RecyclerView list, int textId) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // 480 by 100000 px, so every row is laid out at once and is among the list's children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // isShown also requires every ancestor to be visible, so rows with a hidden parent
            // group are skipped.
            if (text != null && text.getVisibility() == View.VISIBLE && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The server's answer to a call, for what the screens changed there. */
    public static <T> T call(retrofit2.Call<T> call) {
        try {
            Response<T> response = call.execute();
            // body() is null for an error status, so the caller gets null rather than an
            // exception.
            return response.body();
        } catch (Exception e) {
            // A network or parse error fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** The server's raw JSON answer, for what the app's items don't hold (view counts). */
    public String post(String path, String form) {
        try {
            // Goes straight to the replacement server, around the app's services.
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
            // Writing a body makes this a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A number the server holds on the row with that seq of a list answer. */
    public int field(String path, String form, int seq, String name) {
        // The answer must be a JSON array of objects that each carry a seq.
        for (JsonElement row : new JsonParser().parse(post(path, form)).getAsJsonArray()) {
            if (row.getAsJsonObject().get("seq").getAsInt() == seq) {
                return row.getAsJsonObject().get(name).getAsInt();
            }
        }
        // A missing row fails the test instead of yielding 0.
        throw new AssertionError("no row " + seq);
    }

    /**
     * A service on whichever server the properties name when it is called.
     */
    public static RemoteService service() {
        return ServiceGenerator.createService(RemoteService.class);
    }
}
