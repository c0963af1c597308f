/*
 * Covers adding a pupil from the list: the search dialog, the pick dialog when several pupils
 * match, the scanner filling the number, and the trip dialog's alert rows. Each test starts logged
 * in as user 1 with no pupils. search fills and submits the search dialog, and
 * finishAndReloadedFirstName saves the trip and reads the one row of the reloaded list. Saved
 * alerts are read back from the test server.
 */
package com.evronia.smilekidschoolbus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.StudentListActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Adding a pupil, scanning its number, and the trip's alerts. */
public class AddPupilTest extends AppTest {
    /**
     * The list screen from the login in logInWithNoPupils; the dialogs under test are shown over
     * it.
     */
    private StudentListActivity list;

    @Before
    public void logInWithNoPupils() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        list = logIn("0811111111", "secret");
    }

    /**
     * Any of the three fields may be left empty; next moves to the pick dialog, the trip dialog or
     * a refusal depending on how many pupils match.
     */
    private View search(String number, String firstName, String lastName) {
        click(list.findViewById(R.id.addStudentBtn));
        View search = dialog(list, "AddStudentDialog", R.id.addStudentNextBtn);
        ((EditText) search.findViewById(R.id.studentNoEdt)).setText(number);
        ((EditText) search.findViewById(R.id.studentNameEdt)).setText(firstName);
        ((EditText) search.findViewById(R.id.studentSureNameEdt)).setText(lastName);
        click(search.findViewById(R.id.addStudentNextBtn));
        return search;
    }

    /**
     * Expects exactly one row after the reload, so it only fits a list that was empty before.
     */
    private String finishAndReloadedFirstName(View trip) {
        click(trip.findViewById(R.id.addStudentFinishBtn));
        waitForToast("บันทึกสำเร็จ");
        // Saving opens a new list activity, which is read instead of the old one.
        StudentListActivity reloaded = loaded(next(list, StudentListActivity.class));
        assertEquals(1, ((RecyclerView) reloaded.findViewById(R.id.studentRecycleView)).getAdapter().getItemCount());
        return text(row(reloaded, 0).itemView, R.id.nameStudentTxt);
    }

    @Test
    public void oneMatchByNumberOpensTheTripDialogWithTheSchoolWaypointAndFinishAddsThePupilFromToday() throws Exception {
        search("P001", "", "");
        View trip = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        assertEquals("Sunshine School", text(trip, R.id.wayPointEdt));
        assertEquals("Mali Suksan", finishAndReloadedFirstName(trip));
        // Locale.ROOT keeps the date digits plain whatever the default locale is.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        String saved = post("getStudent", "m_USER_ID", "1");
        // The saved start date must begin with today's date in dd/MM/yyyy.
        assertTrue(saved, saved.contains("\"start_date\":\"" + today));
    }

    @Test
    public void severalMatchesAskForAPickBeforeTheTripDialog() {
        // The last name suksan matches more than one pupil, so the pick dialog comes first.
        search("", "", "suksan");
        View pick = dialog(list, "AddStudentDialog2", R.id.addStudent2NextBtn);
        click(pick.findViewById(R.id.addStudent2NextBtn));
        // Going on with nothing picked is refused with a please-choose-a-pupil alert.
        assertEquals("กรุณาเลือกนักเรียน", alertMessage());

        // The second radio button is Somchai Suksan, the pupil saved below.
        click(((RadioGroup) pick.findViewById(R.id.groupStudentSearch)).getChildAt(1));
        click(pick.findViewById(R.id.addStudent2NextBtn));
        View trip = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        assertEquals("Somchai Suksan", finishAndReloadedFirstName(trip));
    }

    @Test
    public void anEmptySearchOrOneWithNoMatchIsRefused() {
        search("", "", "");
        // All three fields empty is refused with a toast asking for a number or name.
        waitForToast("กรุณากรอกรหัสหรือชื่อนักเรียน");
        // Clears Robolectric's record of alert dialogs, so what follows is checked against the
        // second search alone.
        ShadowAlertDialog.reset();
        View search = dialog(list, "AddStudentDialog", R.id.addStudentNextBtn);
        ((EditText) search.findViewById(R.id.studentNoEdt)).setText("P999");
        click(search.findViewById(R.id.addStudentNextBtn));
        // P999 matches no pupil and gives the not-found alert.
        assertEquals("ไม่พบข้อมูล", alertMessage());
    }

    @Test
    public void theScannersResultFillsThePupilNumber() {
        click(list.findViewById(R.id.addStudentBtn));
        View search = dialog(list, "AddStudentDialog", R.id.qrCodeImg);
        click(search.findViewById(R.id.qrCodeImg));
        // The QR image starts the scanner for a result under the scanner library's request code.
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The scanner's answer carries the code in SCAN_RESULT, and the app writes it into the
        // number field of the open search dialog.
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "P003"));
        assertEquals("P003", ((EditText) search.findViewById(R.id.studentNoEdt)).getText().toString());
    }

    @Test
    public void theBellShowsUpToFiveAlertRowsAndARowTakenAwayWithXIsSentEmpty() {
        search("P001", "", "");
        View trip = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        // Five bell taps show all five alert rows.
        for (int i = 0; i < 5; i++) {
            click(trip.findViewById(R.id.bellLayout));
        }
        int[] rows = {R.id.addAlert1, R.id.addAlert2, R.id.addAlert3, R.id.addAlert4, R.id.addAlert5};
        for (int row : rows) {
            assertEquals(View.VISIBLE, trip.findViewById(row).getVisibility());
        }
        ((EditText) trip.findViewById(R.id.kmEdt3)).setText("7");
        ((EditText) trip.findViewById(R.id.minuteEdt3)).setText("10");
        // x on row 3 hides it even though it holds 7 km and 10 minutes.
        click(trip.findViewById(R.id.cancelAlert3));
        assertEquals(View.GONE, trip.findViewById(R.id.addAlert3).getVisibility());

        ((EditText) trip.findViewById(R.id.minuteEdt4)).setText("20");
        click(trip.findViewById(R.id.bellLayout));
        // Another bell tap brings row 3 back empty, so x cleared its values.
        assertEquals("", text(trip, R.id.minuteEdt3));

        finishAndReloadedFirstName(trip);
        String alarms = server.alarms("1", "1001");
        // Row 4's 20 minutes goes out as 00:20:00, with its empty km sent as 0.
        assertTrue(alarms, alarms.contains("{\"BEFORE_TIME\":\"00:20:00\",\"BEFORE_KM\":\"0\"}"));
        // Neither the 10 minutes nor the 7 km of the removed row reach the server.
        assertFalse(alarms, alarms.contains("00:10:00") || alarms.contains("\"7\""));
        // Splitting on the key gives one more piece than there are matches, so this counts six
        // alert entries.
        assertEquals(6, alarms.split("BEFORE_TIME").length - 1);
    }

    @Test
    public void anUntickedAlertBoxSendsNoAlerts() {
        search("P001", "", "");
        View trip = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        // One click unticks the alert box, which then sends an empty alert list.
        click(trip.findViewById(R.id.alertCB));
        finishAndReloadedFirstName(trip);
        assertEquals("[]", server.alarms("1", "1001"));
    }

    @Test
    public void theSearchAndPickDialogsGoOnWorkingAfterTheScreenTurns() throws Exception {
        // A controller is built around the list so the screen can be recreated as on a turn.
        ActivityController<StudentListActivity> screen = Robolectric.buildActivity(StudentListActivity.class, list.getIntent()).setup();
        click(screen.get().findViewById(R.id.addStudentBtn));
        dialog(screen.get(), "AddStudentDialog", R.id.addStudentNextBtn);
        // After recreate the open search dialog must be found again on the new activity and still
        // work.
        StudentListActivity turned = screen.recreate().get();
        View search = dialog(turned, "AddStudentDialog", R.id.addStudentNextBtn);
        ((EditText) search.findViewById(R.id.studentSureNameEdt)).setText("suksan");
        click(search.findViewById(R.id.addStudentNextBtn));
        dialog(turned, "AddStudentDialog2", R.id.addStudent2NextBtn);

        // A second turn happens while the pick dialog is open; the pick and the save must then
        // still reach the server.
        turned = screen.recreate().get();
        View pick = dialog(turned, "AddStudentDialog2", R.id.addStudent2NextBtn);
        click(((RadioGroup) pick.findViewById(R.id.groupStudentSearch)).getChildAt(1));
        click(pick.findViewById(R.id.addStudent2NextBtn));
        click(dialog(turned, "AddStudentDialog", R.id.addStudentFinishBtn).findViewById(R.id.addStudentFinishBtn));
        waitForToast("บันทึกสำเร็จ");
        assertTrue(post("getStudent", "m_USER_ID", "1").contains("Somchai"));
    }
}
