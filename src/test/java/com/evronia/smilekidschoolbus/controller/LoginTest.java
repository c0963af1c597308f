/*
 * Tests the login screen. The flag toggles the UI language and stores the choice. A successful
 * login opens the student list, or the friend list when the screen was launched from a friend
 * notification. An empty field, a wrong password or an unreachable server each end in an alert. A
 * second launch checks that the stored login logs in without typing.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The language flag and logging in. */
public class LoginTest extends AppTest {

    @Test
    public void theFlagSwitchesTheLabelsBetweenEnglishAndThai() {
        LoginActivity login = launch();
        ImageView flag = login.findViewById(R.id.changeLangImg);
        Button loginButton = login.findViewById(R.id.loginBtn);

        // The first click switches to English and stores langID "1"; the second click switches
        // back. The flag drawable follows the language each time.
        click(flag);
        assertEquals("Log in", loginButton.getText().toString());
        assertEquals(R.drawable.united_states_txt, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("1", prefs().getString("langID", ""));

        click(flag);
        assertEquals("เข้าสู่ระบบ", loginButton.getText().toString());
        assertEquals(R.drawable.thailand_txt, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logInOpensThePupilListAndTheStoredLogInLogsInByItselfOnTheNextLaunch() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        LoginActivity login = launch();
        type(login, R.id.userEdt, "0811111111");
        type(login, R.id.passEdt, "secret");
        click(login.findViewById(R.id.loginBtn));
        next(login, StudentListActivity.class);

        // A second launch reaches the student list without any typing, using the login stored by
        // the first.
        next(launch(), StudentListActivity.class);
    }

    @Test
    public void aFriendNotificationSendsTheNextLogInToTheFriendList() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        // The linkParam extra "F" sends the next login to the friend list, and afterwards the
        // NotiFriend preference is empty rather than missing.
        LoginActivity login = launch(new Intent().putExtra("linkParam", "F"));
        type(login, R.id.userEdt, "0811111111");
        type(login, R.id.passEdt, "secret");
        click(login.findViewById(R.id.loginBtn));
        next(login, FriendListActivity.class);
        assertEquals("", prefs().getString("NotiFriend", "x"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefusedAndNoServerIsReported() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        LoginActivity login = launch();
        type(login, R.id.userEdt, "0811111111");
        click(login.findViewById(R.id.loginBtn));
        // A missing password and a wrong password produce the same alert text.
        assertEquals("เบอร์โทรศัพท์หรือรหัสผ่านไม่ถูกต้อง", alertMessage());

        // The shadow's record of dialogs is reset so that alertMessage reads the new alert and not
        // the previous one.
        ShadowAlertDialog.reset();
        type(login, R.id.passEdt, "wrong");
        click(login.findViewById(R.id.loginBtn));
        assertEquals("เบอร์โทรศัพท์หรือรหัสผ่านไม่ถูกต้อง", alertMessage());

        ShadowAlertDialog.reset();
        // With the server stopped, correct credentials produce a separate alert for the failed
        // connection.
        server.stop();
        type(login, R.id.passEdt, "secret");
        click(login.findViewById(R.id.loginBtn));
        assertEquals("ไม่สามารถเชื่อมต่อเซิร์ฟเวอร์ได้", alertMessage());
    }
}
