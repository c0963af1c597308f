/*
 * Before each test, logs in as user 1 and opens the student list's side menu. The tests check what
 * the menu shows, that menu buttons move from screen to screen, the double-press rule for back,
 * the language switch saved on the server, and logging out. The language is read back through
 * loginAjax. After logout the test launches again and checks that no stored login moves past the
 * login screen.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The side menu, the language from the menu, and logging out. */
public class MenuTest extends AppTest {
    private StudentListActivity list;

    @Before
    public void logInAndOpenTheMenu() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        list = logIn("0811111111", "secret");
        click(list.findViewById(R.id.menuStudentImg));
    }

    /**
     * Lets the tests pass an activity by reading from its window's decor view.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void theMenuShowsTheUserAndLanguageAndMovesBetweenTheScreens() {
        assertEquals("Nok Dee", text(list, R.id.nameUserTxt));
        assertEquals("ภาษาไทย", text(list, R.id.LangTxt));
        assertEquals(R.drawable.thailand, shadowOf(((ImageView) list.findViewById(R.id.flagLangImg)).getDrawable()).getCreatedFromResId());

        // Each screen opens its menu with its own button id. The chain goes from the student list
        // to the map, the friend list and the profile, and back to the student list.
        click(list.findViewById(R.id.mapMenuBtn));
        MapViewActivity map = next(list, MapViewActivity.class);
        click(map.findViewById(R.id.menuImgMapView));
        click(map.findViewById(R.id.friendMenuBtn));
        FriendListActivity friends = next(map, FriendListActivity.class);
        click(friends.findViewById(R.id.menuFriendListImg));
        click(friends.findViewById(R.id.profileImg));
        EditProfileActivity profile = next(friends, EditProfileActivity.class);
        click(profile.findViewById(R.id.menuImgEditView));
        click(profile.findViewById(R.id.studentListMenuBtn));
        loaded(next(profile, StudentListActivity.class));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        // The first press only shows a toast. After 2.1 idle seconds that press has expired, so
        // the next press warns again, and a press right after it finishes the screen.
        list.onBackPressed();
        assertEquals("กดย้อนกลับอีกครั้งเพื่อออก", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        list.onBackPressed();
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theLanguageButtonSavesEnglishOnTheServerAndRelabelsTheOpenScreen() throws Exception {
        // Switching relabels the open screen, stores langID "1" locally and saves lang_ID 1 on the
        // server. Switching back saves 2.
        click(list.findViewById(R.id.changeLangMenuBtn));
        assertEquals("English", text(list, R.id.LangTxt));
        assertEquals("Add pupil", text(list, R.id.addStudentTxtBtn));
        assertEquals("Pupils", text(list, R.id.pageTxt));
        assertEquals("1", prefs().getString("langID", ""));
        assertTrue(post("loginAjax", "PHONE", "0811111111", "PASSWORD", "secret").contains("\"lang_ID\":1"));

        click(list.findViewById(R.id.changeLangMenuBtn));
        assertEquals("เพิ่มนักเรียน", text(list, R.id.addStudentTxtBtn));
        assertTrue(post("loginAjax", "PHONE", "0811111111", "PASSWORD", "secret").contains("\"lang_ID\":2"));
    }

    @Test
    public void logOutForgetsTheStoredLogInAndTheNextLaunchStaysOnTheLogInScreen() {
        click(list.findViewById(R.id.logoutMenuBtn));
        next(list, LoginActivity.class);
        // The default "x" separates an emptied value from a missing key, so the check shows that
        // logout wrote empty strings.
        assertEquals("", prefs().getString("us", "x"));
        assertEquals("", prefs().getString("ps", "x"));

        LoginActivity login = launch();
        // One idle second gives any automatic login time to start a screen. Every intent started
        // meanwhile must have no component, so no screen of the app is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // only the permission request
        }
    }
}
