/*
 * Checks the destination map dialog reached from the trip dialog: a tap places a marker, a drag
 * moves it, a place search moves the camera or says the place is not found, and finish saves the
 * point into the trip. Place searches go through the GeocoderHost shadow, where Lumphini Park is
 * found and Atlantis is not. The last test edits an existing trip from its row, keeping its date
 * and time and dropping an alert.
 */
package com.evronia.smilekidschoolbus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.GeocoderHost;
import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.StudentListActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The destination on the map, and editing a trip and its alerts from its row. */
@Config(shadows = GeocoderHost.class)
public class DestinationTest extends AppTest {
    /**
     * The list from the login in logIn; every dialog is shown over it.
     */
    private StudentListActivity list;

    @Before
    public void logIn() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        list = logIn("0811111111", "secret");
    }

    /** The trip dialog for pupil P001, reached by its number. */
    private View tripDialog() {
        click(list.findViewById(R.id.addStudentBtn));
        View search = dialog(list, "AddStudentDialog", R.id.addStudentNextBtn);
        ((EditText) search.findViewById(R.id.studentNoEdt)).setText("P001");
        click(search.findViewById(R.id.addStudentNextBtn));
        return dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
    }

    /**
     * The map fragment is added after the dialog opens, so the lookup waits for it before asking
     * for the map.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        waitUntil(() -> list.getFragmentManager().findFragmentById(R.id.mapDialog) != null);
        ((MapFragment) list.getFragmentManager().findFragmentById(R.id.mapDialog)).getMapAsync(m -> map[0] = m);
        // getMapAsync may answer later, so the one-slot array is polled until it is filled.
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    /** Places a marker, searches a place, which clears the map, then places the destination and saves. */
    private void placeSearchAndPlaceAgain(View mapDialog) {
        GoogleMap map = map();
        // Places the first marker at 13.70, 100.50.
        map.click(new LatLng(13.70, 100.50));
        ((EditText) mapDialog.findViewById(R.id.txtKeyword)).setText("Lumphini Park");
        click(mapDialog.findViewById(R.id.btnSearch));
        // The search clears the map, so the marker from the tap is gone before the second tap.
        waitUntil(() -> map.getMarkers().isEmpty());
        // This second tap is the point that must be saved, 13.73, 100.54.
        map.click(new LatLng(13.73, 100.54));
        click(mapDialog.findViewById(R.id.finishAddWayPointBtn));
        waitForToast("บันทึกสำเร็จ");
    }

    @Test
    public void aTapPlacesTheDestinationADragMovesItAndFinishSavesItForThePickedPupil() {
        click(list.findViewById(R.id.addStudentBtn));
        View search = dialog(list, "AddStudentDialog", R.id.addStudentNextBtn);
        ((EditText) search.findViewById(R.id.studentSureNameEdt)).setText("Suksan");
        click(search.findViewById(R.id.addStudentNextBtn));
        View pick = dialog(list, "AddStudentDialog2", R.id.addStudent2NextBtn);
        click(((RadioGroup) pick.findViewById(R.id.groupStudentSearch)).getChildAt(1));
        click(pick.findViewById(R.id.addStudent2NextBtn));
        // The destination button on the trip dialog of the picked pupil opens the map dialog.
        click(dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn).findViewById(R.id.addDestinationButtonBtn));
        View mapDialog = dialog(list, "MapWayPointDialog", R.id.finishAddWayPointBtn);
        GoogleMap map = map();
        map.click(new LatLng(13.70, 100.50));
        // The drag moves the tapped marker to 13.72, 100.52.
        map.dragMarker(map.getMarkers().get(0), new LatLng(13.72, 100.52));

        click(mapDialog.findViewById(R.id.finishAddWayPointBtn));
        waitForToast("บันทึกสำเร็จ");
        View trip = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        // The destination shows as the dragged point with five decimals, not the tapped point.
        assertEquals("13.72000, 100.52000", text(trip, R.id.DestinationEdt));
        // With a destination set, the button reads as an edit of it.
        assertEquals("แก้ไขจุดหมาย", text(trip, R.id.addDestinationButtonBtn));
    }

    @Test
    public void aPlaceSearchMovesTheCameraOrSaysThePlaceIsNotFound() {
        click(tripDialog().findViewById(R.id.addDestinationButtonBtn));
        View mapDialog = dialog(list, "MapWayPointDialog", R.id.btnSearch);
        GoogleMap map = map();
        ((EditText) mapDialog.findViewById(R.id.txtKeyword)).setText("Lumphini Park");
        click(mapDialog.findViewById(R.id.btnSearch));
        // The camera moves to the place the search returns, 13.7314, 100.5414.
        waitUntil(() -> new LatLng(13.7314, 100.5414).equals(map.getCameraPosition().target));
        // It zooms to 15 exactly.
        assertEquals(15, map.getCameraPosition().zoom, 0);

        ((EditText) mapDialog.findViewById(R.id.txtKeyword)).setText("Atlantis");
        click(mapDialog.findViewById(R.id.btnSearch));
        // An unknown place gives a place-not-found toast.
        waitForToast("ไม่พบสถานที่");
    }

    @Test
    public void afterASearchClearsTheMarkerTheNextTapPlacesTheDestinationThatFinishSaves() {
        click(tripDialog().findViewById(R.id.addDestinationButtonBtn));
        View mapDialog = dialog(list, "MapWayPointDialog", R.id.btnSearch);
        placeSearchAndPlaceAgain(mapDialog);
        assertEquals("13.73000, 100.54000", text(dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn), R.id.DestinationEdt));
    }

    @Test
    public void aFailedSaveKeepsTheMapDialogOpen() {
        click(tripDialog().findViewById(R.id.addDestinationButtonBtn));
        View mapDialog = dialog(list, "MapWayPointDialog", R.id.finishAddWayPointBtn);
        map().click(new LatLng(13.70, 100.50));
        // The server stops after the marker is placed, so only the save fails.
        server.stop();
        click(mapDialog.findViewById(R.id.finishAddWayPointBtn));
        waitForToast("ทำรายการไม่สำเร็จ");
        // The map dialog is still there after the failure, ready to try again.
        assertNotNull(dialog(list, "MapWayPointDialog", R.id.finishAddWayPointBtn));
    }

    @Test
    public void theEditDialogKeepsTheTripsDateAndTimeSavesItsDestinationAndReloadsTheList() throws Exception {
        // The followed pupil shows only after a refresh, which opens a new list.
        follow("1", "1001");
        click(list.findViewById(R.id.refreshStudentImg));
        list = loaded(next(list, StudentListActivity.class));
        click(row(list, 0).itemView.findViewById(R.id.editStudentImg));
        View edit = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        assertEquals("Mali Suksan", text(edit, R.id.titleAddBusDialogTxt));
        // The edit dialog keeps the trip's saved date and time.
        assertEquals("17/12/2026", text(edit, R.id.dateEdt));
        assertEquals("07:30:00", text(edit, R.id.timeEdt));
        // The back button is hidden in the edit dialog.
        assertEquals(View.GONE, edit.findViewById(R.id.addStudentBack3Btn).getVisibility());

        click(edit.findViewById(R.id.addDestinationButtonBtn));
        View mapDialog = dialog(list, "MapWayPointDialog", R.id.finishAddWayPointBtn);
        placeSearchAndPlaceAgain(mapDialog);
        edit = dialog(list, "AddStudentDialog", R.id.addStudentFinishBtn);
        // The point from the second tap is written into the edit dialog.
        assertEquals("13.73000, 100.54000", text(edit, R.id.DestinationEdt));

        // A filled alert row taken away with x is sent empty.
        ((EditText) edit.findViewById(R.id.minuteEdt1)).setText("10");
        click(edit.findViewById(R.id.cancelAlert1));
        // Finishing the edit reloads the list as a new activity.
        click(edit.findViewById(R.id.addStudentFinishBtn));
        StudentListActivity reloaded = loaded(next(list, StudentListActivity.class));
        assertEquals("Mali Suksan", text(row(reloaded, 0).itemView, R.id.nameStudentTxt));
        // The cleared 10-minute alert is not among the saved alerts.
        assertFalse(server.alarms("1", "1001").contains("00:10:00"));
    }
}
