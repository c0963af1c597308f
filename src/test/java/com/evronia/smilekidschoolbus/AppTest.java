package com.evronia.smilekidschoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.controller.LoginActivity;
import com.evronia.smilekidschoolbus.controller.MainActivity;
import com.evronia.smilekidschoolbus.controller.StudentListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.SchoolBusServer;

/**
 * Drives the app as a user does, against the server stand-in started on 127.0.0.1:8092 (the
 * app's default port) for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SchoolBusServer server;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws IOException {
        threadsBefore = Thread.getAllStackTraces().keySet();
        server = SchoolBusServer.start(8092);
    }

    /** The app's own threads finish within the test that started them, so none posts into the next. */
    @After
    public void stopServer() {
        waitForAppThreads();
        server.stop();
    }

    /** Waits for the threads the app started in this test, then runs what they handed the main thread. */
    protected void waitForAppThreads() {
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Thread-") && !threadsBefore.contains(t)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
    }

    /** Lets the main thread run what the app's background threads hand it until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The screen that the given one opened, started as Android starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                started[0] = i;
            }
            return started[0] != null;
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Launches the app as Android does and waits for the labelled log-in screen. */
    protected static LoginActivity launch(Intent launch) {
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        LoginActivity login = next(main, LoginActivity.class);
        waitUntil(() -> ((EditText) login.findViewById(R.id.userEdt)).getHint() != null);
        return login;
    }

    protected static LoginActivity launch() {
        return launch(new Intent());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger swiping the row at that position to the left, then the row drawn on screen. */
    protected static void swipeLeft(RecyclerView rows, int position) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getRight() - 5;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger tapping the view at that point. */
    protected static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String alertMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    /** The dialog the activity shows under that tag, once the view with that id is on it. */
    protected static View dialog(Activity activity, String tag, int id) {
        View[] found = new View[1];
        waitUntil(() -> {
            DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            found[0] = shown == null || shown.getDialog() == null || !shown.getDialog().isShowing() ? null
                    : shown.getDialog().getWindow().getDecorView();
            return found[0] != null && found[0].findViewById(id) != null;
        });
        return found[0];
    }

    /** Calls the stand-in directly, to set up what a test does not go through itself. */
    protected String post(String endpoint, String... nameValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mobile/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), StandardCharsets.UTF_8).useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Logs in through the log-in screen and waits for the pupil list to load. */
    protected static StudentListActivity logIn(String phone, String password) {
        LoginActivity login = launch();
        type(login, R.id.userEdt, phone);
        type(login, R.id.passEdt, password);
        click(login.findViewById(R.id.loginBtn));
        return loaded(next(login, StudentListActivity.class));
    }

    /** The pupil list once its rows have come from the server. */
    protected static StudentListActivity loaded(StudentListActivity list) {
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.studentRecycleView)).getAdapter() != null);
        return list;
    }

    protected static RecyclerView.ViewHolder row(StudentListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.studentRecycleView);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user follows the pupil's bus, as a finished trip dialog saves it. */
    protected void follow(String userId, String workerId) throws IOException {
        assertEquals("1", post("saveStudent", "APP_ID", "48", "M_USER_ID", userId, "FIRST_NAME", "",
                "json", "[{\"M_VEHICLE_ID\":\"" + workerId + "\",\"START_DATE\":\"2026-12-17 07:30:00\","
                        + "\"SOURCE_WAYPOINT_ID\":\"501\",\"ADD_TYPE\":\"1\",\"list_alarm\":[]}]"));
    }

    /** A photo of 1000 x 1000 random pixels, about 1.4 MB as a JPEG at quality 100. */
    protected static Bitmap noisyPhoto() {
        int[] pixels = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888);
    }

    /** The size in bytes of the photo that the server keeps for that account. */
    protected int savedPhotoSize(String phone, String password) throws Exception {
        String answer = post("loginAjax", "PHONE", phone, "PASSWORD", password);
        return Base64.getDecoder().decode(new JSONObject(answer).getString("profile_ENCODE")).length;
    }

    protected void account(String phone, String password, String firstName, String lastName, String email) throws IOException {
        assertEquals("1", post("saveRegister", "APP_ID", "48", "M_USER_ID", "", "SEX", "0", "PHONE", phone,
                "PASSWORD", password, "FIRST_NAME", firstName, "LAST_NAME", lastName, "BIRTHDAY", "1990-02-01",
                "CITIZEN_ID", "", "PASSPORT", "", "EMAIL", email, "image", "", "LANG_ID", "2"));
    }
}
