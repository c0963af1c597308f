package com.evronia.smilekidschoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evronia.smilekidschoolbus.controller.LoginActivity;
import com.evronia.smilekidschoolbus.controller.MainActivity;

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
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.SchoolBusServer;

/**
 * Drives the app as a user does, against the server stand-in started on 127.0.0.1:8092 (the
 * app's default port) for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SchoolBusServer server;

    @Before
    public void startServer() throws IOException {
        server = SchoolBusServer.start(8092);
    }

    @After
    public void stopServer() {
        server.stop();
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
            shadowOf(Looper.getMainLooper()).idle();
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

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String alertMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    /** The dialog the activity shows under that tag, once its view is made. */
    protected static View dialog(Activity activity, String tag) {
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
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

    protected void account(String phone, String password, String firstName, String lastName, String email) throws IOException {
        assertEquals("1", post("saveRegister", "APP_ID", "48", "M_USER_ID", "", "SEX", "0", "PHONE", phone,
                "PASSWORD", password, "FIRST_NAME", firstName, "LAST_NAME", lastName, "BIRTHDAY", "1990-02-01",
                "CITIZEN_ID", "", "PASSPORT", "", "EMAIL", email, "image", "", "LANG_ID", "2"));
    }
}
