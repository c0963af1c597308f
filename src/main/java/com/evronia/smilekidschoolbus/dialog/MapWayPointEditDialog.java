/*
 * Lets a user place or move one way-point center on a Google map inside a dialog, then saves that
 * center plus a point on a 300 m circle around it for the student picked from a list. A caller
 * fills the fields through newInstance and calls show, which copies them into a fresh dialog. That
 * dialog's view requests the map, and onMapReady hands it to setMap, which either restores a saved
 * center or waits for the first tap. Taps and drag ends both go through drawCircle, which rebuilds
 * the hidden circle and the hidden edge marker that Finish reads. A typed place name is geocoded
 * off the main thread and then clears the map, so a new center must be tapped. Cancel and a
 * successful save both dismiss the map and reopen an edit or add dialog with the same state,
 * chosen by flag.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.StudentDAO;
import com.evronia.smilekidschoolbus.domain.StudentDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.domain.WayPointDestinationDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapWayPointEditDialog extends DialogFragment implements OnMapReadyCallback {

    private Activity activity;
    /**
     * mPosition is a string index into studentList, parsed with Integer.parseInt on each save;
     * flag "1" routes back to EditStudentDialog, and any other value routes to AddStudentDialog3.
     */
    private String mHead,mPosition,flag;
    String date,time;
    private List<StudentDomain> studentList = new ArrayList<>();
    /**
     * Static, so every instance of this dialog shares one map handle, the one from the most recent
     * onMapReady.
     */
    private static GoogleMap gMap;
    private Button cancelAddWayPointButton, finishAddWayPointButton, btnSearch;
    private MapWayPointEditDialog dialogFragMap = null;
    private List<WayPointDestinationDomain> mWayPointDestination = new ArrayList<>();
    /**
     * True once a center marker exists; while true, map taps are ignored, so only one center can
     * be placed until a search clears the map.
     */
    private boolean checkHaveMarker = false;

    private double lat;
    private double lng;
    private LatLng latlng;
    private LatLng latlngNew;
    /**
     * myMarker is the draggable center the user sees; myMarker2 is an invisible marker on the
     * circle's east edge whose position is saved as the second coordinate pair.
     */
    private Marker myMarker;
    private Marker myMarker2;
    private Dialog dialogMap;
    /**
     * Holds the "x" and "y" strings from the first saved destination, which setMap parses as
     * latitude and longitude.
     */
    private Map<String,String> centerWayPoint;
    private EditText txtKeyword;
    private String result;
    UserDomain ud = new UserDomain();
    MarkerOptions markerOptions;
    /**
     * Label texts looked up by string keys; the same map is passed on unchanged to whichever
     * dialog is reopened.
     */
    private Map<String, String> textWord = new HashMap<String, String>();

    private Circle myCircle;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Kept in dialogMap because hideKeyboard and the button handlers later use it to find the
        // content view and to dismiss.
        dialogMap = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the window's content is set, which is why it happens
        // here and not in onCreateView.
        dialogMap.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        GradientDrawable gradientDrawable = new GradientDrawable();
        dialogMap.getWindow().setBackgroundDrawable(gradientDrawable);
        dialogMap.setCanceledOnTouchOutside(true);
        return dialogMap;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap =googleMap;
        setMap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the MapFragment found by R.id.mapDialog from the activity's fragment manager
        // once the dialog view is gone; the null check covers the case where it is not there.
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.mapDialog);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.dialog_map_waypoint
                , container);

        finishAddWayPointButton = (Button) view.findViewById(R.id.finishAddWayPointBtn);
        cancelAddWayPointButton = (Button) view.findViewById(R.id.cancelAddWayPointBtn);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        txtKeyword = (EditText) view.findViewById(R.id.txtKeyword);

        // The map is looked up in the activity's fragment manager; getMapAsync calls onMapReady
        // later, so no map work can happen in this method.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapDialog);
        mapFragment.getMapAsync(this);

        //set Values
        finishAddWayPointButton.setText(textWord.get("124"));
        cancelAddWayPointButton.setText(textWord.get("16"));
        btnSearch.setText(textWord.get("116"));
        txtKeyword.setHint(textWord.get("142"));

        setOnClick();
        // hideKeyboard relies on dialogMap, which is already set because DialogFragment builds its
        // dialog before inflating the view.
        hideKeyboard();

        return view;



    }

    private void setMap() {

        // The tap listener is registered before the saved-point check, so it is active in both
        // branches; with a restored point checkHaveMarker is already true and taps do nothing.
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Add Marker Center Place
                if (!checkHaveMarker) {
                    myMarker = gMap.addMarker(new MarkerOptions()
                            .position(new LatLng(point.latitude, point.longitude))
                            .title("markerWayPoint")
                            .anchor(0.5f, 0.3f));
                    myMarker.setDraggable(true);
                    checkHaveMarker = true;
                    // Create Circle
                    drawCircle(new LatLng(point.latitude, point.longitude));

                        // A drag end recenters the circle on the marker's new spot; the center
                        // marker has moved by itself, so Finish reads the new position straight
                        // from myMarker.
                        gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener(){

                            @Override
                            public void onMarkerDrag(Marker marker) {

                            }

                            @Override
                            public void onMarkerDragEnd(Marker marker) {

                                latlngNew = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);

                                drawCircle(latlngNew);
                            }

                            @Override
                            public void onMarkerDragStart(Marker marker) {

                            }
                        });
                }
            }
        });

        // A non-empty list means a center was saved before; only its first element is read, and a
        // missing or non-numeric "x" or "y" makes parseDouble throw.
        if(mWayPointDestination.size() != 0) {
            checkHaveMarker = true;
            // Get center of the way point
            centerWayPoint = mWayPointDestination.get(0).getCenterWaypoint();

            // "x" is used as latitude and "y" as longitude, the same pairing Finish uses for x1
            // and y1.
            lat = Double.parseDouble(centerWayPoint.get("x"));
            lng = Double.parseDouble(centerWayPoint.get("y"));
            latlng = new LatLng(lat, lng);

            // Create Marker and Circle
            myMarker = gMap.addMarker(new MarkerOptions().position(latlng).title("markerWayPoint").anchor(0.5f, 0.3f));
            myMarker.setDraggable(true);
            drawCircle(latlng);
            // Move camera of Google Map
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latlng)      // Sets the center of the map to the way point
                    .zoom(15)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(45)                   // Sets the tilt of the camera to 45 degrees
                    .build();                   // Creates a CameraPosition from the builder
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            //Set Marker Drag
            gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    latlngNew = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    drawCircle(latlngNew);
                }

                @Override
                public void onMarkerDragStart(Marker marker) {

                }
            });
        }else{
                // With no saved point the camera shows fixed default coordinates at zoom 6, and
                // the user has to tap to place the center.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(6)
                        .target(new LatLng(13.496801, 101.5))
                        .bearing(0).tilt(45).build();

                gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
    /**
     * Each call replaces both hidden helpers: the old circle is removed, a 300 m circle is added
     * at the new center, and getMarker2 rebuilds the edge marker from it.
     */
    private void drawCircle(LatLng pointxcenter) {
        //Remove Old Circle
        if (myCircle != null) {
            myCircle.remove();
        }
        // Create Circle
        myCircle = gMap.addCircle(new CircleOptions()
                .center(pointxcenter)
                .radius(300)
                .fillColor(Color.parseColor("#75d0eb")));
        // The circle stays hidden; it only supplies the center and radius for getMarker2.
        myCircle.setVisible(false);
        // get Marker 2
        getMarker2(myCircle);

    }

    private void getMarker2(Circle myCircle) {
        //Remove Old Marker 2
        if (myMarker2 != null) {
            myMarker2.remove();
        }
        // Offsetting r·√2 meters at heading 45° moves about r north and r east; keeping the
        // center's latitude and only the new longitude leaves a point due east on the circle's
        // edge. With radius 300 the offset is about 424.26 m, giving a marker roughly 300 m east
        // of the center.
        double distance2 = myCircle.getRadius() * Math.sqrt(2);
        LatLng latlngx = SphericalUtil.computeOffset(myCircle.getCenter(), distance2, 45);
        myMarker2 = gMap.addMarker(new MarkerOptions().position(new LatLng(myCircle.getCenter().latitude, latlngx.longitude)).title("markerWayPoint").anchor(0.5f, 0.3f));
        myMarker2.setVisible(false);
    }


    private void setOnClick() {

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search needs a connection; an empty keyword is ignored without a message, and
                // any other text goes to GeocoderTask.
                if (AbsUtil.isInternetAvailable(activity)) {
                    String location  = txtKeyword.getText().toString();

                    if(!location.equals("")){
                        new GeocoderTask().execute(location);
                    }

                }else{
                    AbsUtil.showShortToast(activity, textWord.get("119"));
                }
            }
        });

        cancelAddWayPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel saves nothing; it reopens the dialog chosen by flag with the unchanged
                // student list and position, then dismisses this one.
                if(flag.equals("1")){
                    EditStudentDialog editStudentDialog = new EditStudentDialog();
                    editStudentDialog.newInstance(activity, mHead, studentList, mPosition,ud,flag,date,time,textWord);
                    editStudentDialog.setCancelable(true);
                    editStudentDialog.show();
                    dialogMap.dismiss();
                }else{
                    AddStudentDialog3 addStudentDialog3 = new AddStudentDialog3();
                    addStudentDialog3.newInstance(activity, mHead, studentList, mPosition,ud,flag,date,time,textWord);
                    addStudentDialog3.setCancelable(true);
                    addStudentDialog3.show();
                    dialogMap.dismiss();
                }
            }
        });



        finishAddWayPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AbsUtil.isInternetAvailable(activity)) {

                    // myMarker2 is null until the first center is placed and again after a search
                    // clears the map, so Finish does nothing until the user taps a center.
                    if(myMarker2 == null)
                        return;
                    String ryde_id = studentList.get(Integer.parseInt(mPosition)).getSource_waypoint_id() == null ?"":studentList.get(Integer.parseInt(mPosition)).getDestination_waypoint_id();
                    // The saved coordinates are the visible center (x1, y1) and the hidden edge
                    // marker (x2, y2), read at click time so any drag is included.
                    result = StudentDAO.saveWayPoint(
                            activity,
                            studentList.get(Integer.parseInt(mPosition)).getWorkerID(),
                            ryde_id,
                            String.valueOf(ud.getM_USER_ID()),
                            String.valueOf(myMarker.getPosition().latitude),  // x1
                            String.valueOf(myMarker.getPosition().longitude), // y1
                            String.valueOf(myMarker2.getPosition().latitude),  // x2
                            String.valueOf(myMarker2.getPosition().longitude) // y2
                    );


                    // Only the string "1" counts as success; any other result leaves this dialog
                    // open with an error toast so the user can retry.
                    if (result.equals("1")) {
                        if (flag.equals("1")) {
                            AbsUtil.showShortToast(activity, textWord.get("86"));
                            EditStudentDialog editStudentDialog = new EditStudentDialog();
                            editStudentDialog.newInstance(activity, mHead, studentList, mPosition,ud,flag,date,time,textWord);
                            editStudentDialog.setCancelable(true);
                            editStudentDialog.show();
                            dialogMap.dismiss();

                        } else {
                            AbsUtil.showShortToast(activity, textWord.get("86"));
                            AddStudentDialog3 addStudentDialog3 = new AddStudentDialog3();
                            addStudentDialog3.newInstance(activity, mHead, studentList, mPosition,ud,flag,date,time,textWord);
                            addStudentDialog3.setCancelable(true);
                            addStudentDialog3.show();
                            dialogMap.dismiss();
                        }
                    } else {
                        AbsUtil.showShortToast(activity,textWord.get("87"));
                    }

                }else{
                    AbsUtil.showShortToast(activity,textWord.get("119"));
                }
            }
        });



    }

    /**
     * Stores every argument on the receiver, not on the returned object; the returned
     * MapWayPointEditDialog is a fresh one with none of these fields set, and show does not use
     * it.
     */
    public MapWayPointEditDialog newInstance(
            Activity activity
            ,String mHead
            ,List<WayPointDestinationDomain> mWayPointDestination
            ,String mPosition
            ,List studentList
            ,UserDomain ud
            ,String date
            ,String time
            ,String flag
            ,Map textWord
    ) {

        this.activity = activity;
        this.mHead = mHead;
        this.mWayPointDestination = mWayPointDestination;
        this.mPosition = mPosition;
        this.studentList = studentList;
        this.ud = ud;
        this.date = date;
        this.time = time;
        this.flag = flag;
        this.textWord = textWord;
        return new MapWayPointEditDialog();
    }

    /**
     * Builds a second dialog, copies this one's fields into it through newInstance, and shows that
     * one under the tag "MapWayPointDialog"; the receiver itself is never displayed and only
     * carries the arguments.
     */
    public MapWayPointEditDialog show() {
        dialogFragMap = new MapWayPointEditDialog();
        dialogFragMap.newInstance(activity,mHead,mWayPointDestination,mPosition,studentList,ud,date,time,flag,textWord);
        dialogFragMap.show(activity.getFragmentManager(), "MapWayPointDialog");
        return dialogFragMap;
    }

    /**
     * Dismisses the dialog passed in, such as the one returned by show, and leaves the receiver
     * alone.
     */
    public void disDialog(MapWayPointEditDialog editStudentDialog) {
        editStudentDialog.dismiss();
    }




    private void hideKeyboard() {
        // Any touch that reaches the content view hides the soft keyboard; returning false leaves
        // the event unconsumed, so normal touch handling still runs.
        dialogMap.findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) dialogMap.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }
    /**
     * Runs the geocoder lookup on a background thread and applies the result to the map in
     * onPostExecute on the UI thread.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {


        @Override
        protected List<Address> doInBackground(String... loc) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(activity);
            List<Address> addresses = null;

            // An IOException is only logged and leaves addresses null, which onPostExecute treats
            // as no match.
            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(loc[0], 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {

            // The toast does not end the method, so the map is still cleared when nothing was
            // found.
            if(addresses == null || addresses.size()==0){
                AbsUtil.showShortToast(activity,textWord.get("135"));
            }

            // Clears all the existing markers on the map. With them gone, the next tap places a
            // new marker, and Finish waits for it.
            gMap.clear();
            // clear removes the center marker, hidden circle and hidden edge marker; resetting
            // these two fields re-enables tap placement and blocks Finish until a new center
            // exists.
            checkHaveMarker = false;
            myMarker2 = null;

            if (addresses == null)
                return;

            // Moving the camera to each matching address
            for(int i=0;i<addresses.size();i++){

                // The camera is animated for every result, and each animateCamera call replaces
                // the one still running, so the view ends on the last address. With one result it
                // ends at zoom 15, because the i==0 call follows the zoom-20 one; with three
                // results it ends on the third at zoom 20.
                Address address = (Address) addresses.get(i);

                // Creating an instance of LatLng, to display in Google Map
                LatLng latlng = new LatLng(address.getLatitude(), address.getLongitude());

                String addressText = String.format("%s, %s",
                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                        address.getCountryName());

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(20)
                        .target(latlng)      // Sets the center of the map to the address
                        .bearing(0)                // Sets the orientation of the camera to north
                        .tilt(45)                   // Sets the tilt of the camera to 45 degrees
                        .build();                   // Creates a CameraPosition from the builder
                gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));



                if(i==0)
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
            }


        }
    }

}
