/*
 * Checks what launching the app sets up and how the login screen gets its texts. The first test
 * launches with a notification link and reads back the channels and stored preferences; the second
 * shows texts loaded on first launch still shown when the server is down; the third covers the
 * offline toast before and after texts are stored.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launch and the text words. */
public class StartTest extends AppTest {

    @Test
    public void launchMakesChannelsStoresTheDeviceAndANotificationLinkAndOpensLogIn() {
        // The linkParam extra stands for a launch from a notification; its F value must end up in
        // NotiFriend.
        launch(new Intent().putExtra("linkParam", "F"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One channel per alert sound, named channel_ plus the sound.
        for (String sound : new String[]{"degital_alarm", "synthnot", "updnxylo"}) {
            assertNotNull(notifications.getNotificationChannel("channel_" + sound));
        }
        // The app version is stored as 1.0.11; OS version and device id only need to be non-empty.
        assertEquals("1.0.11", prefs().getString("appVer", ""));
        assertFalse(prefs().getString("osVer", "").isEmpty());
        assertFalse(prefs().getString("imei", "").isEmpty());
        assertEquals("F", prefs().getString("NotiFriend", ""));
    }

    @Test
    public void firstLaunchLoadsTheTextsInThaiAndLaterLaunchesReadThemFromSqlite() {
        LoginActivity login = launch();
        assertEquals("เบอร์โทรศัพท์", ((EditText) login.findViewById(R.id.userEdt)).getHint().toString());
        assertEquals("เข้าสู่ระบบ", ((Button) login.findViewById(R.id.loginBtn)).getText().toString());

        // With the server stopped, the second launch can only show texts stored by the first.
        server.stop();
        login = launch();
        assertEquals("สมัครสมาชิก", ((Button) login.findViewById(R.id.regBtn)).getText().toString());
    }

    @Test
    public void withNoNetworkTheLogInScreenSaysSoInTheStoredLanguageOrInThaiBeforeAnyTextIsStored() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both mobile and wifi leaves the app with no network at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs the work posted to the main thread so the offline toast has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // No texts are stored yet, so this message is the built-in Thai one.
        assertEquals("ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้", ShadowToast.getTextOfLatestToast());
        // With no text stored in either language, the flag still switches instead of freezing.
        click(offline.findViewById(R.id.changeLangImg));
        // One tap switches langID to 1 even offline; the second tap switches back.
        assertEquals("1", prefs().getString("langID", ""));
        click(offline.findViewById(R.id.changeLangImg));

        // Restores a mobile network so the next launch can load and store the texts.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
        launch();
        // The network is dropped again for the next login screen.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Now the message comes from the stored texts, so it differs from the built-in one checked
        // above.
        assertEquals("ไม่มีสัญญาณอินเทอร์เน็ต", ShadowToast.getTextOfLatestToast());
    }
}
