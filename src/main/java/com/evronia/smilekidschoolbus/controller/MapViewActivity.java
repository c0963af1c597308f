/*
 * Shows a map of the user's students, marking each one that has coordinates, and opens a detail
 * panel with share and call actions when a marker is tapped. onCreate binds the views, requests
 * the map asynchronously, reads the user, camera target and text map from the launching intent,
 * wires click handlers and loads students from StudentDAO. When the map is ready, onMapReady
 * places one marker per located student and tags it with its list index. The tap listener uses
 * that index to fill the shared fields (tel, licenseNo, address, linkMap, positionStudent) that
 * the share, social-share and call buttons read later.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.StudentDAO;
import com.evronia.smilekidschoolbus.dialog.ListFriendShareDialog;
import com.evronia.smilekidschoolbus.domain.StudentDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.evronia.smilekidschoolbus.util.NetworkStatusReceiver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapViewActivity extends AppCompatActivity implements OnMapReadyCallback {

    private Activity activity;
    private TextView mapHeadText, nameStudentTextView, addressStudentTextView;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
    private RelativeLayout textLayout;
    private MenuTabActivity menuTabActivity;
    private GoogleMap gMap;
    private UserDomain ud;
    private ImageView menuImage,shareImage,shareSocialImage,telImage,trafficLightImage;
    private Marker myMarker;
    private CameraPosition cameraPosition;
    /**
     * Camera target passed in the intent; when null, onMapReady falls back to a wide default view.
     */
    LatLng latLngCameraFromStudent;
    /**
     * Index into studentList of the last tapped marker, read by the share dialog; it stays 0 until
     * a marker is tapped.
     */
    int positionStudent;
    private String tel;
    private String licenseNo;
    private String address;
    private String linkMap;
    private ListFriendShareDialog dialogFrag;
    boolean doubleBackToExitPressedOnce = false;
    List<StudentDomain> studentList = new ArrayList<StudentDomain>();
    /**
     * True means the next tap on the traffic button turns the traffic layer on; the flag is
     * flipped after each tap.
     */
    private boolean trafficEnabled = true;
    private String linkDownload = "https://play.google.com/store/apps/details?id=com.evronia.smilekidschoolbus";
    //text word
    private Map<String,String> textWord = new HashMap<String,String>();
    BroadcastReceiver networkStatusReceiver = NetworkStatusReceiver.getInstance();
    /**
     * A single dialog instance reused for every share tap; newInstance is called on it each time
     * before show.
     */
    private final ListFriendShareDialog dialog = new ListFriendShareDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;

        setContentView(R.layout.activity_mapview);

        bindWidget();
        /*Google Map*/
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                R.id.map);
        mapFragment.getMapAsync(this);

        prepareDataFromLoginPage(this.getIntent());
        setText();
        setOnClick();
        getStudent();
        // Listens for connectivity changes for the activity's whole life; onDestroy unregisters
        // this same receiver, so the two calls must stay paired.
        registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStatusReceiver);
        super.onDestroy();
    }

    private void prepareDataFromLoginPage(Intent intent) {
        //userDomain
        ud = (UserDomain) intent.getSerializableExtra("userDomain");
        //latitude and longitude to set the camera on
        latLngCameraFromStudent = intent.getParcelableExtra("latLngSetCamera");
        //text word
        textWord =(Map<String, String>)intent.getSerializableExtra("textWord");

    }
    /**
     * Swaps in a new text map and refreshes only the header; the other labels read textWord when
     * they are shown or tapped, so they pick up the new map then.
     */
    public void resetTextWord(Map<String,String> textWordFromDrawer){
        this.textWord = textWordFromDrawer;
        setText();
    }

    private void setText() {
       mapHeadText.setText(textWord.get("47"));
    }
    /**
     * Replaces studentList with the DAO result for the logged-in user; setMarker and the marker
     * listener both index into this list.
     */
    private void getStudent(){
        studentList = StudentDAO.getStudent(this, ud.getM_USER_ID());
    }
    @Override
    public void onMapReady(GoogleMap map) {
        gMap = map;
        setMarker();

        //Camera Location
        if(latLngCameraFromStudent != null){
            cameraPosition = new CameraPosition.Builder()
                    .zoom(25) // Sets the zoom
                    .target(latLngCameraFromStudent)
                    .bearing(0) // Sets the orientation of the camera to north
                    .tilt(45) // Sets the tilt of the camera to 45 degrees
                    .build();
        }
        else {
            cameraPosition = new CameraPosition.Builder()
                    .zoom(6) // Sets the zoom
                    .target(new LatLng(13.496801, 101.500000))
                    .bearing(0) // Sets the orientation of the camera to north
                    .tilt(45) // Sets the tilt of the camera to 45 degrees
                    .build();
        }
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void bindWidget() {
        mapHeadText = (TextView)this.findViewById(R.id.mapHeadText);
        menuImage = (ImageView)this.findViewById(R.id.menuImgMapView);
        shareImage = (ImageView)this.findViewById(R.id.shareImg);
        shareSocialImage = (ImageView)this.findViewById(R.id.shareSocialImg);
        telImage = (ImageView)this.findViewById(R.id.telMapImg);
        trafficLightImage = (ImageView)this.findViewById(R.id.trafficLightImg);
        textLayout = (RelativeLayout)this.findViewById(R.id.detailMapLayout);
        nameStudentTextView = (TextView)this.findViewById(R.id.nameStudentMapTxt);
        addressStudentTextView = (TextView)this.findViewById(R.id.addressStudentMapTxt);
        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layoutMapView);
        mDrawerList = (RelativeLayout) this.findViewById(R.id.left_drawer_mapView);

        // Starts with the drawer closed, and hides social share until a marker tap has set
        // licenseNo, address and linkMap, which that button's text is built from.
        mDrawerLayout.closeDrawer(mDrawerList);
        shareSocialImage.setVisibility(View.GONE);
    }

    /**
     * Renders a view off-screen into a bitmap: it gives the view wrap-content params, measures and
     * lays it out against the screen size, then draws it onto an ARGB_8888 bitmap sized to its
     * measured width and height.
     */
    private Bitmap createDrawableFromView(Context context, View view)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    //setMarker
    private void setMarker() {
        LatLng myLatLong;
        Bitmap markerIcons;
            //LayoutInflater
            LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = mInflater.inflate(R.layout.marker_layout, null);
            TextView markerText = (TextView)markerView.findViewById(R.id.tv_marker_text);
            ImageView image = (ImageView)markerView.findViewById(R.id.markImg);

            if(studentList != null){
                for (int i = 0; i < studentList.size(); i++){
                    // Created fresh on each pass and only written to, so it holds at most one
                    // marker and is discarded.
                    Map<String,Marker> setMarker = new HashMap<String,Marker>();

                    // Students with an empty latitude or longitude get no marker and no tag, so
                    // they can never be selected by a tap.
                    if(!studentList.get(i).getLatitude().equals("") && !studentList.get(i).getLongitude().equals("")){

                        myLatLong = new LatLng(Double.parseDouble(studentList.get(i).getLatitude()), Double.parseDouble(studentList.get(i).getLongitude()));
                        BitmapDrawable bitmapDraw = (BitmapDrawable) this.getResources().getDrawable(R.drawable.car8_08);
                        Bitmap b = bitmapDraw.getBitmap();
                        // Default icon: the car drawable scaled to 50 by 100 pixels, drawn with
                        // the license number as the label.
                        markerIcons = Bitmap.createScaledBitmap(b, 50, 100, false);
                        markerText.setText(studentList.get(i).getLicenseNo());
                        myMarker = gMap.addMarker(new MarkerOptions().position(myLatLong)
                                .anchor(0.5f, 0.3f)
                                .title(studentList.get(i).getFirstName()));
                        // The tag is the list index, which lets the tap listener find the same
                        // student again; it stays valid only while studentList is not replaced.
                        myMarker.setTag(i);
                        setMarker.put(String.valueOf(i),myMarker);
                        // An empty friend phone selects the car icon; otherwise the student's own
                        // picture is decoded and used as the icon.
                        if(studentList.get(i).getPhone_friend().equals("")){
                            image.setImageBitmap(markerIcons);
                            myMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, markerView)));
                        }else{
                            try {
                                String BlobStringPic = studentList.get(i).getBlob();
                                // Decodes the text after the first comma, which drops a prefix
                                // such as "data:image/png;base64,"; with no comma, indexOf gives
                                // -1, so decoding starts at index 0 and covers the whole string.
                                byte[] imageAsBytes = Base64.decode(BlobStringPic.substring(BlobStringPic.indexOf(",")+1), Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                                // The picture is forced to 150 by 150 pixels whatever its aspect
                                // ratio.
                                Bitmap resized = Bitmap.createScaledBitmap(decodedByte, 150, 150, false);
                                image.setImageBitmap(resized);
                                myMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, markerView)));
                            }catch(Exception e){
                                // A bad picture string only logs the error; the marker stays on
                                // the map with the default map icon.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } setMarkerOnclick();
    }

    /**
     * Fills the detail panel from the tapped marker's student and stores the values the action
     * buttons use. Returning false keeps the map's default tap behaviour, so the camera moves to
     * the marker and its title shows.
     */
    private void setMarkerOnclick() {
        gMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick( Marker getMarker )
            {
                positionStudent = (Integer)getMarker.getTag();
                // Without a friend phone the call button is hidden and the share-to-friend button
                // shown; with one it is the reverse, and tel keeps that number for the dial
                // intent.
                if(studentList.get(positionStudent).getPhone_friend().equals("")){
                    telImage.setVisibility(View.GONE);
                    shareImage.setVisibility(View.VISIBLE);
                    shareSocialImage.setVisibility(View.VISIBLE);
                    tel ="";
                }else{
                    shareImage.setVisibility(View.GONE);
                    shareSocialImage.setVisibility(View.VISIBLE);
                    telImage.setVisibility(View.VISIBLE);
                    tel = studentList.get(positionStudent).getPhone_friend();
                }
                textLayout.setVisibility(View.VISIBLE);

                nameStudentTextView.setText(studentList.get(positionStudent).getFirstName() + " " + studentList.get(positionStudent).getLastName());
                addressStudentTextView.setText(textWord.get("98") + " : " + studentList.get(positionStudent).getTextAddressName());
                licenseNo = studentList.get(positionStudent).getLicenseNo();
                address = studentList.get(positionStudent).getTextAddressName();
                // Builds a map place link from the raw coordinate strings, e.g. latitude "13.7"
                // and longitude "100.5" give a place path ending in "13.7,100.5".
                linkMap = "https://www.google.com/maps/place/" + studentList.get(positionStudent).getLatitude()+","+studentList.get(positionStudent).getLongitude();
                return false;
            }

        } );
    }

    private void setOnClick() {
        //menu click
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new menu helper is built on every tap, with the current text map and this
                // screen's key, and its map-view button is then highlighted in orange.
                menuTabActivity = new MenuTabActivity(activity,mDrawerList,ud,textWord,"mapView");

                mDrawerLayout.openDrawer(mDrawerList);

                menuTabActivity.viewMapMenuButton.setBackground(activity.getResources().getDrawable(R.drawable.bt_menu_orange));

            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the no-connection message and opens no dialog while offline; otherwise it
                // opens the friend list for the student at positionStudent.
                if(!AbsUtil.isInternetAvailable(activity)){
                    AbsUtil.showShortToast(activity, textWord.get("119"));
                }
                else{
                    dialogFrag = dialog;
                    dialog.newInstance(MapViewActivity.this, textWord.get("132"), studentList, positionStudent, ud, textWord);

                    dialogFrag = dialog.show();
                }
            }
        });
        shareSocialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain-text share body: license, address, map link and download link, each label
                // taken from textWord; these fields are null until a marker has been tapped.
                String shareBody = textWord.get("101") + " : " + licenseNo + "\n" +
                            textWord.get("102") + " : " + address +"\n\n" +
                            linkMap + "\n\n" +
                            textWord.get("103") + " : " + linkDownload;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
        //set listener for call telephone
        telImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
                // permission is used here.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                activity.startActivity(callIntent);
            }
        });
        //set listener for trafficLight
        trafficLightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trafficEnabled){
                    gMap.setTrafficEnabled(true);
                    trafficEnabled = false;
                }else{
                    gMap.setTrafficEnabled(false);
                    trafficEnabled = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Exits only on a second back press within 2000 ms; the first press shows a hint, and the
        // delayed task then clears the flag so a later single press only shows the hint again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        AbsUtil.showShortToast(activity, textWord.get("134"));

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
