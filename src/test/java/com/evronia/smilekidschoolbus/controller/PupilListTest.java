/*
 * Checks the pupil list screen against the test server: which pupils it shows, what a row tap
 * opens, what refresh reloads and what a swipe delete removes. camera waits for the map screen's
 * map and reads its camera position, so a test can see where a row tap centred the map.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pupil list, its refresh, its row tap to the map, and the swipe delete. */
public class PupilListTest extends AppTest {

    /** Where the camera of the map screen ends up once the map is ready. */
    static CameraPosition camera(MapViewActivity map) {
        // A one-slot array lets the map callback hand its result out of the lambda.
        CameraPosition[] camera = new CameraPosition[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> camera[0] = m.getCameraPosition());
        // getMapAsync may answer later, so the read waits until the callback has run.
        waitUntil(() -> camera[0] != null);
        return camera[0];
    }

    @Test
    public void theListShowsOwnAndSharedPupilsAndARowTapOpensTheMapOnThatBus() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        account("0822222222", "secret", "Ploy", "Jai", "ploy@example.com");
        // User 1 follows pupil 1001, which shows as the first row below.
        follow("1", "1001");
        // User 2 saves pupil 1003 naming user 1 as owner; this is what puts Anna Lee second in
        // user 1's list.
        post("saveStudent", "M_USER_ID", "2", "json", "[{\"M_VEHICLE_ID\":\"1003\",\"START_DATE\":\"2026-12-17 07:30\","
                + "\"ADD_TYPE\":\"4\",\"ADD_OWNER_USER_ID\":\"1\",\"list_alarm\":[]}]");
        StudentListActivity list = logIn("0811111111", "secret");
        // Row 0 carries the name, licence plate and address lines, each with its label prefix.
        View own = row(list, 0).itemView;
        assertEquals("Mali Suksan", text(own, R.id.nameStudentTxt));
        assertEquals("ทะเบียนรถ : 40-1234", text(own, R.id.licenseStudentTxt));
        assertEquals("ที่อยู่ : Rama IV Road, Bangkok", text(own, R.id.addressStudentTxt));
        assertEquals("Anna Lee", text(row(list, 1).itemView, R.id.nameStudentTxt));

        click(own);
        MapViewActivity map = next(list, MapViewActivity.class);
        // The map opens centred on the tapped pupil's bus at 13.7450, 100.5340.
        assertEquals(new LatLng(13.7450, 100.5340), camera(map).target);
    }

    @Test
    public void refreshReloadsTheListWithTheSameUser() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        StudentListActivity list = logIn("0811111111", "secret");
        // The follow comes after login, so the open list cannot show it yet; only the refresh can.
        follow("1", "1002");
        click(list.findViewById(R.id.refreshStudentImg));
        // Refresh starts a new StudentListActivity rather than updating the old one.
        StudentListActivity reloaded = loaded(next(list, StudentListActivity.class));
        assertEquals("Somchai Suksan", text(row(reloaded, 0).itemView, R.id.nameStudentTxt));
    }

    @Test
    public void aSwipedRowsRedButtonAsksAndThenDeletesThePupil() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        follow("1", "1001");
        follow("1", "1002");
        StudentListActivity list = logIn("0811111111", "secret");
        RecyclerView rows = list.findViewById(R.id.studentRecycleView);
        View second = row(list, 1).itemView;

        // Swiping row 1 to the left reveals its red delete button.
        swipeLeft(rows, 1);
        // Taps 20 px inside the swiped row's right edge at its vertical middle, where the red
        // button lies.
        tap(rows, second.getRight() - 20, second.getTop() + second.getHeight() / 2f);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The confirmation names the pupil on the swiped row, not row 0.
        assertEquals("ต้องการลบ Somchai Suksan ใช่หรือไม่", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        StudentListActivity reloaded = loaded(next(list, StudentListActivity.class));
        // After the delete the list reopens with one row, and the remaining row is Mali Suksan.
        assertEquals(1, ((RecyclerView) reloaded.findViewById(R.id.studentRecycleView)).getAdapter().getItemCount());
        assertEquals("Mali Suksan", text(row(reloaded, 0).itemView, R.id.nameStudentTxt));
    }
}
