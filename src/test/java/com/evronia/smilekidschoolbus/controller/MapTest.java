/*
 * Opens the map screen as user 1 with two buses on it: one that user 1 follows directly and one
 * shared with user 1 by friend user 2. It then checks marker taps, the share dialog, sharing to
 * other apps, dialling the sharer and the traffic toggle. The GoogleMap is taken from the
 * MapFragment's async callback before any test runs. Markers are matched to pupils by their tag, 0
 * for the followed bus and 1 for the shared one. The results of sharing are checked on the server
 * with getStudent.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The map, sharing a bus, calling the sharer, and traffic. */
public class MapTest extends AppTest {
    private MapViewActivity mapScreen;
    /**
     * Kept so that tests can read the markers and the traffic state directly from the map.
     */
    private GoogleMap map;

    /** Nok follows Mali's bus; her friend Ploy shares Somchai's with her. */
    @Before
    public void openTheMap() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        account("0822222222", "secret", "Ploy", "Jai", "ploy@example.com");
        // Posts in both directions, the second with flag 1, make users 1 and 2 friends.
        post("saveFriends", "M_USER_ID", "1", "FIRST_NAME", "Nok", "FRIEND_NICKNAME", "Ploy", "M_USER_ID_FRIEND", "2", "FRIEND_TYPE", "3", "FLAG", "0");
        post("saveFriends", "M_USER_ID", "2", "FIRST_NAME", "Ploy", "FRIEND_NICKNAME", "Nok", "M_USER_ID_FRIEND", "1", "FRIEND_TYPE", "3", "FLAG", "1");
        follow("1", "1001");
        // Vehicle 1002 is saved with ADD_TYPE 4 and ADD_OWNER_USER_ID 1, which gives user 1's map
        // a second marker. Tapping that marker shows a call button instead of share.
        post("saveStudent", "M_USER_ID", "2", "json", "[{\"M_VEHICLE_ID\":\"1002\",\"START_DATE\":\"2026-12-17 07:30\","
                + "\"ADD_TYPE\":\"4\",\"ADD_OWNER_USER_ID\":\"1\",\"list_alarm\":[]}]");
        StudentListActivity list = logIn("0811111111", "secret");
        click(list.findViewById(R.id.viewMapBtn));
        mapScreen = next(list, MapViewActivity.class);
        // The one-element array lets the callback hand the map out. getMapAsync delivers it later,
        // so the setup polls until it arrives.
        GoogleMap[] ready = new GoogleMap[1];
        ((MapFragment) mapScreen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        waitUntil(() -> ready[0] != null);
        map = ready[0];
    }

    private void tapMarkerOf(int pupil) {
        for (Marker marker : map.getMarkers()) {
            // The int is boxed for equals, so only an Integer tag of the same value matches, and
            // every matching marker is clicked.
            if (marker.getTag().equals(pupil)) {
                map.clickMarker(marker);
            }
        }
    }

    /** The bitmap that the app drew for the pupil's marker. */
    private Bitmap iconOf(int pupil) throws Exception {
        // The drawn bitmap is reached through the private fields icon and bitmap, which reflection
        // makes readable.
        Field icon = Marker.class.getDeclaredField("icon");
        Field bitmap = BitmapDescriptor.class.getDeclaredField("bitmap");
        icon.setAccessible(true);
        bitmap.setAccessible(true);
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag().equals(pupil)) {
                return (Bitmap) bitmap.get(icon.get(marker));
            }
        }
        // Null when no marker carries that tag.
        return null;
    }

    /** Opens the share dialog of the tapped pupil once its friend rows are laid out. */
    private View openShare(int rows) {
        click(mapScreen.findViewById(R.id.shareImg));
        View share = dialog(mapScreen, "ListFriendShareDialog", R.id.shareBtn);
        ListView friends = share.findViewById(R.id.ListViewFriendShare);
        // Waits for exactly that many rows: 1 while user 2 is the only friend, 2 once a second
        // friend exists.
        waitUntil(() -> friends.getChildCount() == rows);
        return share;
    }

    private static void tick(View share, int row) {
        // Clicks the row's FSLayout rather than the checkbox itself. A second tick on the same row
        // clears it, which the tick-twice test depends on.
        click(((ListView) share.findViewById(R.id.ListViewFriendShare)).getChildAt(row).findViewById(R.id.FSLayout));
    }

    private int visibility(int id) {
        return mapScreen.findViewById(id).getVisibility();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachBusHasAMarkerWhoseTapShowsThePupilWithShareForOwnAndCallForShared() throws Exception {
        assertEquals(2, map.getMarkers().size());
        Bitmap own = iconOf(0);
        int[] pixels = new int[own.getWidth() * own.getHeight()];
        own.getPixels(pixels, 0, own.getWidth(), 0, 0, own.getWidth(), own.getHeight());
        // Pixels come back as packed ARGB ints, so the constant is matched exactly, with full
        // alpha, anywhere in the icon.
        assertTrue("the bus placeholder is in the icon", Arrays.stream(pixels).anyMatch(p -> p == 0xfff2c400));
        // For the followed bus the detail panel shows the pupil's name and address with share
        // visible and call hidden; for the shared bus the two buttons swap.
        tapMarkerOf(0);
        assertEquals(View.VISIBLE, visibility(R.id.detailMapLayout));
        assertEquals("Mali Suksan", text(mapScreen.getWindow().getDecorView(), R.id.nameStudentMapTxt));
        assertEquals("ตำแหน่ง : Rama IV Road, Bangkok", text(mapScreen.getWindow().getDecorView(), R.id.addressStudentMapTxt));
        assertEquals(View.VISIBLE, visibility(R.id.shareImg));
        assertEquals(View.GONE, visibility(R.id.telMapImg));

        tapMarkerOf(1);
        assertEquals("Somchai Suksan", text(mapScreen.getWindow().getDecorView(), R.id.nameStudentMapTxt));
        assertEquals(View.GONE, visibility(R.id.shareImg));
        assertEquals(View.VISIBLE, visibility(R.id.telMapImg));
    }

    @Test
    public void sharingWithATickedFriendPutsThePupilInTheirListWithTheSharersPhone() throws Exception {
        tapMarkerOf(0);
        View share = openShare(1);
        assertEquals("Ploy", text(share, R.id.nameFriendShareTxt));
        tick(share, 0);
        // Sharing saves, shows a toast and starts a new map screen. User 2's pupils then include
        // vehicle 1001, with user 1's phone as phone_friend.
        click(share.findViewById(R.id.shareBtn));
        waitForToast("บันทึกสำเร็จ");
        next(mapScreen, MapViewActivity.class);

        String ploysPupils = post("getStudent", "m_USER_ID", "2");
        assertTrue(ploysPupils, ploysPupils.contains("\"workerID\":\"1001\"") && ploysPupils.contains("\"phone_friend\":\"0811111111\""));
    }

    @Test
    public void aShareGoesOnlyToTheFriendsTickedInThatDialogWhenItIsPressed() throws Exception {
        account("0833333333", "secret", "Tam", "Sook", "tam@example.com");
        post("saveFriends", "M_USER_ID", "1", "FIRST_NAME", "Nok", "FRIEND_NICKNAME", "Tam", "M_USER_ID_FRIEND", "3", "FRIEND_TYPE", "3", "FLAG", "0");
        post("saveFriends", "M_USER_ID", "3", "FIRST_NAME", "Tam", "FRIEND_NICKNAME", "Nok", "M_USER_ID_FRIEND", "1", "FRIEND_TYPE", "3", "FLAG", "1");
        tapMarkerOf(0);
        // In the first dialog a friend is ticked and the dialog is cancelled, so that tick must
        // not carry into the next dialog.
        View closed = openShare(2);
        tick(closed, 0);
        click(closed.findViewById(R.id.cancelShareFriendDialogImg));
        View share = openShare(2);
        // Row 0 is ticked twice and ends unticked, and row 1 is ticked once. Only user 3 receives
        // vehicle 1001; user 2 does not.
        tick(share, 0);
        tick(share, 0);
        tick(share, 1);
        click(share.findViewById(R.id.shareBtn));
        waitForToast("บันทึกสำเร็จ");

        assertTrue(post("getStudent", "m_USER_ID", "3").contains("\"workerID\":\"1001\""));
        assertFalse(post("getStudent", "m_USER_ID", "2").contains("\"workerID\":\"1001\""));
    }

    @Test
    public void aTickedFriendScrolledAwayLeavesTheRowsThatTakeItsPlaceUnticked() throws Exception {
        // Seven extra friends, ids 3 to 9, plus user 2 make eight rows, enough for the list to
        // scroll.
        for (int id = 3; id <= 9; id++) {
            account(String.format("08000000%02d", id), "secret", "Friend" + id, "Sook", id + "@example.com");
            post("saveFriends", "M_USER_ID", "1", "FIRST_NAME", "Nok", "FRIEND_NICKNAME", "Friend" + id, "M_USER_ID_FRIEND", String.valueOf(id), "FRIEND_TYPE", "3", "FLAG", "0");
            post("saveFriends", "M_USER_ID", String.valueOf(id), "FIRST_NAME", "Friend" + id, "FRIEND_NICKNAME", "Nok", "M_USER_ID_FRIEND", "1", "FRIEND_TYPE", "3", "FLAG", "1");
        }
        tapMarkerOf(0);
        click(mapScreen.findViewById(R.id.shareImg));
        View share = dialog(mapScreen, "ListFriendShareDialog", R.id.shareBtn);
        ListView friends = share.findViewById(R.id.ListViewFriendShare);
        waitUntil(() -> friends.getChildCount() > 0);
        tick(share, 0);
        // Scrolling by two row heights moves the ticked row 0 off screen. Every row now visible
        // must show an unticked checkbox, including rows drawn in reused views.
        friends.scrollListBy(friends.getChildAt(0).getHeight() * 2);
        waitUntil(() -> friends.getFirstVisiblePosition() > 0);
        for (int row = 0; row < friends.getChildCount(); row++) {
            assertFalse(((CheckBox) friends.getChildAt(row).findViewById(R.id.selectFriendCB)).isChecked());
        }
    }

    @Test
    public void shareToOtherAppsSendsLicenceAddressMapLinkAndDownloadLink() {
        tapMarkerOf(0);
        click(mapScreen.findViewById(R.id.shareSocialImg));
        // The click starts a chooser, and the ACTION_SEND intent it wraps is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(mapScreen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text joins the licence plate and address, a maps place link built from the bus
        // coordinates, and the store link, separated by blank lines.
        assertEquals("ทะเบียนรถ : 40-1234\nที่อยู่ : Rama IV Road, Bangkok\n\n"
                + "https://www.google.com/maps/place/13.7450,100.5340\n\n"
                + "ดาวน์โหลดแอป : https://play.google.com/store/apps/details?id=com.evronia.smilekidschoolbus",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theCallButtonDialsTheFriendWhoSharedTheBus() {
        tapMarkerOf(1);
        // For the shared bus, call dials the phone of user 2, the friend who shared it.
        click(mapScreen.findViewById(R.id.telMapImg));
        Intent dial = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0822222222", dial.getDataString());
    }

    @Test
    public void theTrafficButtonTurnsTrafficOnAndOff() {
        // Each click toggles the traffic layer on the map itself.
        click(mapScreen.findViewById(R.id.trafficLightImg));
        assertTrue(map.isTrafficEnabled());
        click(mapScreen.findViewById(R.id.trafficLightImg));
        assertFalse(map.isTrafficEnabled());
    }
}
