/*
 * Drives the friend-list screen against the server that post(...) reaches. Each test starts from
 * accounts and friend requests posted straight to that server, logs in as user 1, and opens the
 * friend list from the side menu. The tests then use the screen's three sections, its add-friend
 * and answer dialogs and its swipe-to-delete rows. They check each outcome on screen and again by
 * reading the server back with getFriendAll. Several actions start a fresh FriendListActivity, so
 * those tests reassign the shared field through next(...) and wait for the reloaded list before
 * asserting.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The friend list, adding a friend, answering a request, deleting a friend. */
public class FriendTest extends AppTest {
    /**
     * The screen under test. Tests replace it whenever an action starts a new FriendListActivity,
     * because label and the helpers below read whatever this field holds.
     */
    private FriendListActivity friends;

    /** Nok (1) is friends with Ploy (2), has asked Tam (3), and is asked by Dao (4) and Lek (5). */
    @Before
    public void openNoksFriendList() throws Exception {
        // Accounts are created in this order, and the user ids 1 to 5 used in the posts below
        // depend on that order.
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        account("0822222222", "secret", "Ploy", "Jai", "ploy@example.com");
        account("0833333333", "secret", "Tam", "Sook", "tam@example.com");
        account("0844444444", "secret", "Dao", "Ngam", "dao@example.com");
        account("0855555555", "secret", "Lek", "Noi", "lek@example.com");
        // A pair of posts in opposite directions, the second with flag 1, makes users 1 and 2
        // friends. A single post with the default flag leaves a pending request, so user 1 ends
        // with one outgoing request (to 3) and two incoming ones (from 4 and 5).
        askOnServer("1", "2", "Ploy");
        askOnServer("2", "1", "Nok", "1");
        askOnServer("1", "3", "Tam");
        askOnServer("4", "1", "Nokkie");
        askOnServer("5", "1", "Noknoi");
        // The friend button sits in the student list's side menu, so the menu image is clicked
        // before it.
        StudentListActivity list = logIn("0811111111", "secret");
        click(list.findViewById(R.id.menuStudentImg));
        click(list.findViewById(R.id.friendMenuBtn));
        friends = loaded(next(list, FriendListActivity.class));
    }

    /**
     * Saves a request directly on the server, bypassing the UI, and asserts the reply is "1".
     * FRIEND_TYPE is fixed at 3 and FIRST_NAME is left empty. An omitted flag is sent as "0":
     * askOnServer("1", "3", ...) sends FLAG 0, while the call for user 2 passes "1".
     */
    private void askOnServer(String from, String to, String nickname, String... flag) throws Exception {
        assertEquals("1", post("saveFriends", "APP_ID", "48", "M_USER_ID", from, "FIRST_NAME", "", "FRIEND_NICKNAME", nickname,
                "M_USER_ID_FRIEND", to, "FRIEND_TYPE", "3", "FLAG", flag.length == 0 ? "0" : flag[0]));
    }

    /**
     * Blocks until the friend RecyclerView has an adapter, which marks the loaded data. It returns
     * its argument so it can wrap next(...) in one expression.
     */
    private static FriendListActivity loaded(FriendListActivity friends) {
        waitUntil(() -> ((RecyclerView) friends.findViewById(R.id.friendRecycleView)).getAdapter() != null);
        return friends;
    }

    /**
     * Searches the whole window, so section header labels are found as well as row text.
     */
    private String label(int id) {
        return text(friends.getWindow().getDecorView(), id);
    }

    /** Unfolds the section of that header and returns the row at that position once it is laid out. */
    private View unfoldedRow(int header, int list, int position) {
        click(friends.findViewById(header));
        ListView rows = friends.findViewById(list);
        // Waits for more laid-out children than the position; position 1, for example, needs at
        // least 2 rows. getChildAt counts visible children, so it matches the adapter position
        // only while the list is unscrolled.
        waitUntil(() -> rows.getChildCount() > position);
        return rows.getChildAt(position);
    }

    /** Opens the add-friend dialog, or searches again in the one given, for that phone. */
    private View search(View dialog, String phone) {
        // A null dialog opens a fresh add-friend dialog. Passing an earlier result reuses it,
        // which lets one test run several searches in the same dialog.
        if (dialog == null) {
            click(friends.findViewById(R.id.addFriendBtn));
            dialog = AppTest.dialog(friends, "AddFriendDialog", R.id.addFriendSearchBtn);
        }
        ((EditText) dialog.findViewById(R.id.addFriendPhoneEdt)).setText(phone);
        click(dialog.findViewById(R.id.addFriendSearchBtn));
        // The result views are filled in off the click, so app threads are drained before the
        // caller reads them.
        waitForAppThreads();
        return dialog;
    }

    /** The second step for the person found: their type and nickname, then confirm. */
    private View ask(View search, String type, String nickname) {
        // Tapping the found person's icon replaces the search step with the second dialog.
        click(search.findViewById(R.id.addFriendIconImg));
        View ask = dialog(friends, "AddFriendDialog2", R.id.confirmAddBtn);
        ((EditText) ask.findViewById(R.id.friendTypeACP)).setText(type);
        ((EditText) ask.findViewById(R.id.friendNameAddEdt)).setText(nickname);
        // Confirm is clicked without waiting; each caller then waits for its own toast or threads.
        click(ask.findViewById(R.id.confirmAddBtn));
        return ask;
    }

    @Test
    public void theThreeSectionsCountTheirRowsFoldAndUnfoldAndAFriendTapDials() {
        // Each header shows its row count in parentheses, matching the setup: 1 friend, 1 waiting
        // request and 2 incoming requests.
        assertEquals("เพื่อนของฉัน (1)", label(R.id.myFriendBtn));
        assertEquals("รอการตอบรับ (1)", label(R.id.waitAcceptBtn));
        assertEquals("คำขอเป็นเพื่อน (2)", label(R.id.friendRequestBtn));

        RecyclerView myFriends = friends.findViewById(R.id.friendRecycleView);
        // Clicking the header shows the friends RecyclerView and swaps the arrow to up_arrow.
        click(friends.findViewById(R.id.myFriendBtn));
        assertEquals(View.VISIBLE, myFriends.getVisibility());
        assertEquals(R.drawable.up_arrow, shadowOf(((android.widget.ImageView) friends.findViewById(R.id.arrowImg)).getDrawable()).getCreatedFromResId());
        // The waiting section holds user 3, the request user 1 sent in the setup.
        assertEquals("Tam", text(unfoldedRow(R.id.waitAcceptBtn, R.id.ListViewWaitAccept, 0), R.id.nameFriendTxtWaitAccept));

        // The view holder exists only after layout, so it is polled before the row is read.
        waitUntil(() -> myFriends.findViewHolderForAdapterPosition(0) != null);
        View ploy = myFriends.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ploy", text(ploy, R.id.nameFriendTxt));
        // A tap on a friend row starts a dial intent with that friend's number, so nothing is
        // called until the user confirms in the dialler.
        click(ploy);
        Intent dial = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0822222222", dial.getDataString());

        // A second click on the same header hides the list again.
        click(friends.findViewById(R.id.myFriendBtn));
        assertEquals(View.GONE, myFriends.getVisibility());
    }

    @Test
    public void searchingByPhoneSaysEmptyNobodyOrAlreadyFriendsThenAsksAndTheOtherUserSeesTheRequest() throws Exception {
        // A sixth account (id 6) is neither a friend of user 1 nor part of any request.
        account("0866666666", "secret", "Fon", "Sai", "fon@example.com");
        // An empty phone number is refused with a toast.
        View search = search(null, "");
        waitForToast("กรุณากรอกเบอร์โทรศัพท์");
        // An unknown number, the number of the existing friend and a fresh number each give a
        // different result in the same dialog. Only the fresh one shows the result layout with the
        // full name.
        search(search, "0899999999");
        assertEquals("ไม่พบข้อมูล", text(search, R.id.resultSearchTxt));
        search(search, "0822222222");
        assertEquals("เป็นเพื่อนกันแล้ว", text(search, R.id.resultSearchTxt));
        search(search, "0866666666");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layoutSearchResult).getVisibility());
        assertEquals("Fon Sai", text(search, R.id.nameFriendSearchTxt));
        ask(search, "เพื่อน", "Fonny");
        waitForToast("บันทึกสำเร็จ");
        // Saving starts a new friend list, so the field is replaced and the waiting count is
        // polled until it goes from 1 to 2.
        friends = loaded(next(friends, FriendListActivity.class));
        waitUntil(() -> label(R.id.waitAcceptBtn).equals("รอการตอบรับ (2)"));
        // The request is checked from the receiver's side. As the assertions in this class read
        // getFriendAll, key "0" holds a user's outgoing requests, "1" holds incoming requests and
        // "2" holds friends. User 6 therefore finds user 1 under "1".
        String fons = post("getFriendAll", "m_USER_ID", "6");
        assertTrue(fons, fons.contains("\"1\":[{\"M_USER_ID\":\"1\",\"M_USER_ID_FRIEND\":\"6\",\"FIRST_NAME\":\"Nok\""));
    }

    @Test
    public void anEmptyTypeOrNicknameIsNamedAndTheDialogStaysWithWhatWasTypedInAskingAndAnswering() throws Exception {
        account("0866666666", "secret", "Fon", "Sai", "fon@example.com");
        // An empty type with a nickname filled in is refused, and the toast names the missing
        // type.
        View ask = ask(search(null, "0866666666"), "", "Fonny");
        waitForToast("กรุณาเลือกประเภทเพื่อน");
        waitForAppThreads();
        // After the refusal the dialog is still attached and still holds the typed nickname.
        assertTrue(ask.isAttachedToWindow());
        assertEquals("Fonny", text(ask, R.id.friendNameAddEdt));
        ((EditText) ask.findViewById(R.id.friendTypeACP)).setText("เพื่อน");
        ((EditText) ask.findViewById(R.id.friendNameAddEdt)).setText("");
        // With the type filled and the nickname emptied, a different toast names the missing
        // nickname, and the dialog again stays open.
        click(ask.findViewById(R.id.confirmAddBtn));
        waitForToast("กรุณากรอกชื่อเล่น");
        waitForAppThreads();
        assertTrue(ask.isAttachedToWindow());

        // Row 1 of the incoming section is user 5's request. Its answer dialog uses the
        // AddFriendDialog layout, and confirming it with the type left empty meets the same type
        // check.
        click(unfoldedRow(R.id.friendRequestBtn, R.id.ListViewFriendRequest, 1).findViewById(R.id.acceptRequestBtn));
        View accept = dialog(friends, "AddFriendDialog", R.id.confirmAddBtn);
        click(accept.findViewById(R.id.confirmAddBtn));
        waitForToast("กรุณาเลือกประเภทเพื่อน");
        waitForAppThreads();
        assertTrue(accept.isAttachedToWindow());
        // Nothing was saved: no success toast appeared, no screen was started, user 6 has no
        // incoming request, and user 5 has no friend.
        assertFalse(ShadowToast.showedToast("บันทึกสำเร็จ"));
        assertEquals(null, shadowOf(friends).getNextStartedActivity());
        assertTrue(post("getFriendAll", "m_USER_ID", "6").contains("\"1\":[]"));
        assertTrue(post("getFriendAll", "m_USER_ID", "5").contains("\"2\":[]"));
    }

    @Test
    public void acceptingARequestMakesBothFriendsUnderTheNamesTheyGave() throws Exception {
        // Incoming rows put user 5 at position 1, as the name check confirms.
        View lek = unfoldedRow(R.id.friendRequestBtn, R.id.ListViewFriendRequest, 1);
        assertEquals("Lek", text(lek, R.id.nameFriendTxtRequest));
        click(lek.findViewById(R.id.acceptRequestBtn));
        View accept = dialog(friends, "AddFriendDialog", R.id.confirmAddBtn);
        ((EditText) accept.findViewById(R.id.friendTypeACP)).setText("ญาติ");
        ((EditText) accept.findViewById(R.id.friendNameAddEdt)).setText("Cousin Lek");
        // Confirming saves the friendship and restarts the list. Friends go from 1 to 2 and
        // incoming requests from 2 to 1.
        click(accept.findViewById(R.id.confirmAddBtn));
        waitForToast("บันทึกสำเร็จ");
        friends = loaded(next(friends, FriendListActivity.class));
        waitUntil(() -> label(R.id.myFriendBtn).equals("เพื่อนของฉัน (2)"));
        assertEquals("คำขอเป็นเพื่อน (1)", label(R.id.friendRequestBtn));

        // User 1's entry stores the nickname typed here, and the type entered as text is saved as
        // code 2.
        assertTrue(post("getFriendAll", "m_USER_ID", "1").contains("\"FRIEND_NICKNAME\":\"Cousin Lek\",\"FRIEND_TYPE\":\"2\""));
        // User 5's entry keeps the nickname user 5 gave when asking in the setup, so each side is
        // listed under the name its own user chose.
        String leks = post("getFriendAll", "m_USER_ID", "5");
        assertTrue(leks, leks.contains("\"2\":[{\"M_USER_ID\":\"5\",\"M_USER_ID_FRIEND\":\"1\",\"FIRST_NAME\":\"Nok\",\"LAST_NAME\":\"Dee\",\"FRIEND_NICKNAME\":\"Noknoi\""));
    }

    @Test
    public void refusingARequestRemovesIt() throws Exception {
        // Rejecting row 0, user 4's request, restarts the list with one incoming request left and
        // empties user 4's outgoing list.
        click(unfoldedRow(R.id.friendRequestBtn, R.id.ListViewFriendRequest, 0).findViewById(R.id.rejectRequestBtn));
        friends = loaded(next(friends, FriendListActivity.class));
        waitUntil(() -> label(R.id.friendRequestBtn).equals("คำขอเป็นเพื่อน (1)"));
        assertTrue(post("getFriendAll", "m_USER_ID", "4").contains("\"0\":[]"));
    }

    @Test
    public void aRequestRowScrolledIntoViewAnswersForItsOwnFriend() throws Exception {
        // Six more requests, from users 6 to 11, make eight incoming rows, so the list has to
        // scroll. Id 6, for example, gets the phone "0800000006".
        for (int id = 6; id <= 11; id++) {
            account(String.format("08000000%02d", id), "secret", "Friend" + id, "Sook", id + "@example.com");
            askOnServer(String.valueOf(id), "1", "Nok");
        }
        // The activity is rebuilt from the same intent so that it loads the new requests.
        friends = loaded(Robolectric.buildActivity(FriendListActivity.class, friends.getIntent()).setup().get());
        click(friends.findViewById(R.id.friendRequestBtn));
        ListView rows = friends.findViewById(R.id.ListViewFriendRequest);
        waitUntil(() -> rows.getChildCount() > 0);
        // Selecting position 7 brings the eighth row, user 11, into view as the last visible
        // child.
        rows.setSelection(7);
        waitUntil(() -> rows.getLastVisiblePosition() == 7);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Friend11", text(last, R.id.nameFriendTxtRequest));
        // Rejecting from this scrolled, reused row must act on user 11 and leave user 8's request
        // in place.
        click(last.findViewById(R.id.rejectRequestBtn));
        waitForAppThreads();
        assertTrue(post("getFriendAll", "m_USER_ID", "11").contains("\"0\":[]"));
        assertFalse(post("getFriendAll", "m_USER_ID", "8").contains("\"0\":[]"));
    }

    @Test
    public void aSwipedFriendsDeleteButtonAsksAndThenRemovesTheFriendshipForBoth() throws Exception {
        click(friends.findViewById(R.id.myFriendBtn));
        RecyclerView myFriends = friends.findViewById(R.id.friendRecycleView);
        waitUntil(() -> myFriends.findViewHolderForAdapterPosition(0) != null);
        View ploy = myFriends.findViewHolderForAdapterPosition(0).itemView;
        // The swipe is meant to reveal the row's delete button, which is tapped 20 pixels in from
        // the row's right edge at mid-height.
        swipeLeft(myFriends, 0);
        tap(myFriends, ploy.getRight() - 20, ploy.getTop() + ploy.getHeight() / 2f);
        // A confirmation dialog naming the friend comes first; only its positive button deletes.
        assertEquals("ต้องการลบ Ploy ใช่หรือไม่", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("บันทึกสำเร็จ");
        // The count updates on the same screen here, so the field is not replaced.
        assertEquals("เพื่อนของฉัน (0)", label(R.id.myFriendBtn));
        // The friendship is also gone from user 2's friends.
        assertTrue(post("getFriendAll", "m_USER_ID", "2").contains("\"2\":[]"));
    }
}
