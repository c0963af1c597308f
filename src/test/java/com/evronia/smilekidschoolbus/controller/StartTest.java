package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchOpensTheLogInScreenWhichSaysItIsOfflineWithNoNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        SharedPreferences prefs = app.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        assertEquals("1.0.11", prefs.getString("appVer", ""));
        assertFalse(prefs.getString("imei", "").isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(LoginActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No text words are stored yet, so the toast falls back to the built-in Thai message.
        assertEquals("ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้", ShadowToast.getTextOfLatestToast());
    }
}
