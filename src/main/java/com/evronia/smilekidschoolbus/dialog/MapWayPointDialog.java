/*
 * Shows a map dialog where the user picks one waypoint for a student and saves it. A caller builds
 * an instance, fills it through newInstance, then calls show(), which copies those fields into a
 * fresh fragment and displays it. The map arrives asynchronously, and setMap either places the
 * student's existing centre waypoint or waits for a tap. Each placement or drag redraws a hidden
 * 300 m circle and a hidden second marker derived from it, and Finish sends both markers'
 * coordinates to StudentDAO.saveWayPoint. Cancel, or a save whose result is "1", dismisses this
 * dialog and reopens the edit or add student dialog, chosen by flag.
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
import com.evronia.smilekidschoolbus.domain.StudentSearchDomain;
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

public class MapWayPointDialog extends DialogFragment implements OnMapReadyCallback {
	private Activity activity;
	private Button finishAddWayPointButton;
	private Button cancelAddWayPointButton;
	private Button btnSearch;
	private List<StudentSearchDomain> studentList = new ArrayList<>();
	private EditText txtKeyword;
	/**
	 * Static, so every instance of this dialog sees the map from the most recent onMapReady call.
	 */
	private static GoogleMap gMap;
	private Dialog dialogMap;
	private String mHead;
	private String flag;
	/**
	 * Index into studentList, kept as a string and parsed with Integer.parseInt wherever a student
	 * is looked up.
	 */
	private String mPosition;
	private MapWayPointDialog dialogFragMap = null;
	private Marker myMarker;
	/**
	 * Hidden second marker placed east of the centre by getMarker2; Finish does nothing while it
	 * is null.
	 */
	private Marker myMarker2;
	private Circle myCircle;
	private LatLng latlng;
	private LatLng latlngNew;
	private Map<String,String> centerWayPoint ;
	private List<WayPointDestinationDomain> mWayPointDestination= new ArrayList<>();
	private double lat,lng;
	String time,date;
	/**
	 * Once true, map taps are ignored, so at most one tapped marker exists until a search clears
	 * the map and resets this.
	 */
	private boolean checkHaveMarker=false;
	UserDomain ud = new UserDomain();
	private Map<String,String> textWord= new HashMap<String, String>();
	MarkerOptions markerOptions;
	private String result;
	
	/**
	 * Hides the title bar and replaces the window background before the dialog is shown; a touch
	 * outside the window cancels it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogMap = super.onCreateDialog(savedInstanceState);
		dialogMap.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogMap.getWindow().setBackgroundDrawable(new GradientDrawable());
		dialogMap.setCanceledOnTouchOutside(true);
		return dialogMap;
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;	
		setMap();		
	}
	
	/**
	 * Removes the map fragment from the shared fragment manager when the view goes away, so a
	 * later inflation of the layout adds it again rather than meeting the one still registered
	 * under the same id.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();	                   
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.mapDialog);
		if (f != null) 
			getFragmentManager().beginTransaction().remove(f).commit();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view;
			view = inflater.inflate(R.layout.dialog_map_waypoint , container);
			finishAddWayPointButton = (Button) view.findViewById(R.id.finishAddWayPointBtn);
			cancelAddWayPointButton = (Button) view.findViewById(R.id.cancelAddWayPointBtn);
			btnSearch = (Button) view.findViewById(R.id.btnSearch);
			txtKeyword = (EditText) view.findViewById(R.id.txtKeyword);
		    // The map fragment is looked up in the activity's fragment manager; getMapAsync later
		    // calls onMapReady on this dialog, which wires the map through setMap.
		    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapDialog);
		    mapFragment.getMapAsync(this);
			finishAddWayPointButton.setText(textWord.get("124"));
			cancelAddWayPointButton.setText(textWord.get("16"));			
			btnSearch.setText(textWord.get("116"));			
			txtKeyword.setHint(textWord.get("142"));
			setOnClick();
		    // Relies on dialogMap from onCreateDialog, which the fragment lifecycle runs before it
		    // inflates the view.
		    hideKeyboard();
		
		return view;
	}	


	/**
	 * Runs only after onMapReady has set gMap, and must not be called before then.
	 */
	private void setMap() {	
	
		gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // The tap handler places a marker only when none exists yet; the drag listener
                // registered with it redraws the circle around wherever the marker is dropped.
                if(!checkHaveMarker){
                myMarker = gMap.addMarker(new MarkerOptions()
                .position(new LatLng(point.latitude, point.longitude))
                .title("markerWayPoint")               
                .anchor(0.5f, 0.3f));
                    myMarker.setDraggable(true);
                    checkHaveMarker=true;
                      drawCircle(new LatLng(point.latitude, point.longitude));
                      gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                          @Override
                          public void onMarkerDragStart(Marker marker) {
                          }
              
                          @Override
                          public void onMarkerDrag(Marker marker) {
              
                          }
              
                          @Override
                          public void onMarkerDragEnd(Marker marker) {
                        	  latlngNew = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);
                              drawCircle(latlngNew);	 
                          }
                      });
                }  
            }
        });

		// An existing waypoint takes the first destination's centre map, whose "x" and "y" values
		// must parse as latitude and longitude. Setting checkHaveMarker here stops taps from
		// adding a second marker.
		if(mWayPointDestination.size()!=0){
			checkHaveMarker=true;
			centerWayPoint= mWayPointDestination.get(0).getCenterWaypoint();
			lat=Double.parseDouble(centerWayPoint.get("x" ));
			lng=Double.parseDouble(centerWayPoint.get("y" ));
			latlng= new LatLng(lat,lng);
			myMarker = gMap.addMarker(new MarkerOptions()
            .position(latlng)
            .title("markerWayPoint")
            .anchor(0.5f, 0.3f));
			myMarker.setDraggable(true);
			drawCircle(latlng);	
			CameraPosition camPosition = new CameraPosition.Builder().target(latlng).zoom(15).bearing(0).tilt(45).build();	
		    gMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));			
            gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }
    
                @Override
                public void onMarkerDrag(Marker marker) {
    
                }
    
                @Override
                public void onMarkerDragEnd(Marker marker) {
                	latlngNew = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);				
                    drawCircle(latlngNew);	
    
                }
            });
            
		}else{
			// Without a saved waypoint, the camera shows a wide fixed area at zoom 6 and waits for
			// a tap.
			CameraPosition camPosition = new CameraPosition.Builder().zoom(6).target(new LatLng(13.496801, 101.500000)).bearing(0).tilt(45).build();
		    gMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));
		}
	}	
	
	/**
	 * Keeps a single circle by removing the previous one first; the circle stays invisible and
	 * serves only as the source of centre and radius for getMarker2.
	 */
	private void drawCircle(LatLng point) {
		if (myCircle != null) {
			myCircle.remove();			
		}
			myCircle = gMap.addCircle(new CircleOptions()
	            .center(point)
	            .radius(300)
	            .fillColor(Color.parseColor("#75d0eb")));
			myCircle.setVisible(false); 
			getMarker2(myCircle);
	}	
	
	/**
	 * Offsets the centre by radius times the square root of 2 at heading 45 degrees, then keeps
	 * the centre latitude with the offset longitude. For radius 300 that is about 424.3 m
	 * northeast, whose east part is about 300 m, so the hidden marker sits roughly 300 m due east
	 * of the centre.
	 */
	private void getMarker2(Circle circle){
        if (myMarker2 != null) {
        	myMarker2.remove();
        }
		 LatLng markerPoint = SphericalUtil.computeOffset(circle.getCenter(), circle.getRadius()*Math.sqrt(2), 45);
         myMarker2 = gMap.addMarker(new MarkerOptions()
         .position(new LatLng(circle.getCenter().latitude,markerPoint.longitude))
         .title("markerWayPoint")               
         .anchor(0.5f, 0.3f));
         myMarker2.setVisible(false);
	}	
	
	/**
	 * Wires the three buttons; every path through them needs activity, flag and textWord, which
	 * newInstance sets.
	 */
	private void setOnClick() {	
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AbsUtil.isInternetAvailable(activity)){  
					AbsUtil.showShortToast(activity, textWord.get("119"));									  
				}else	{
					 // An empty keyword does nothing; geocoding runs off the UI thread in
					 // GeocoderTask.
					 if(!txtKeyword.getText().toString().equals("")){
						new GeocoderTask().execute(txtKeyword.getText().toString());}
				}
			}
		});
				
		cancelAddWayPointButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag "1" returns to the edit student dialog, any other non-null value to the add
				// student dialog, with the same arguments passed back.
				if(flag.equals("1")){
					EditStudentDialog editStudentDialog = new EditStudentDialog();
					editStudentDialog.newInstance(activity,mHead,studentList,mPosition,ud,flag,date,time,textWord);
					editStudentDialog.setCancelable(true);
					dialogMap.dismiss();
					editStudentDialog.show();					
				}else{
					AddStudentDialog3 addStudentDialog = new AddStudentDialog3();
					addStudentDialog.newInstance(activity,mHead,studentList,mPosition,ud,flag,date,time,textWord);
					addStudentDialog.setCancelable(true);
					addStudentDialog.show();				
					dialogMap.dismiss();
				}			
			}
		});
		
		finishAddWayPointButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Saving needs a network connection and a drawn circle, so a tap or an existing
				// waypoint must come before Finish.
				if(!AbsUtil.isInternetAvailable(activity)){  
					AbsUtil.showShortToast(activity, textWord.get("119"));									  
				}else	{
				
				if (myMarker2 != null) {
					// A student with no waypoint ID is sent with an empty ID. mPosition must parse
					// as an index into studentList.
					String waypointID = studentList.get(Integer.parseInt(mPosition)).getWaypointID()==null
										?""
										:studentList.get(Integer.parseInt(mPosition)).getWaypointID();
					// Sends the student's worker ID, the waypoint ID, the user ID, then the
					// visible marker's coordinates and the hidden marker's coordinates, all as
					// strings. myMarker holds its dragged position, so the last drop is what gets
					// saved.
					result = StudentDAO.saveWayPoint(activity,studentList.get(Integer.parseInt(mPosition)).getWorkerID(),waypointID,ud.getM_USER_ID()+""
							,myMarker.getPosition().latitude+"",myMarker.getPosition().longitude+""
							,myMarker2.getPosition().latitude+"",myMarker2.getPosition().longitude+"");
				  		  
					  // Only the result "1" dismisses this dialog and reopens the caller; any
					  // other result shows a message and leaves the map open for another try.
					  if(result.equals("1")){
						if(flag.equals("1")){
						  AbsUtil.showShortToast(activity, textWord.get("86"));  
						  EditStudentDialog editStudentDialog = new EditStudentDialog();
						  editStudentDialog.newInstance(activity,mHead,studentList,mPosition,ud,flag,date,time,textWord);
						  editStudentDialog.setCancelable(true);
						  editStudentDialog.show();
						  dialogMap.dismiss();
						}else{
						  AbsUtil.showShortToast(activity, textWord.get("86"));  
						  AddStudentDialog3 addStudentDialog = new AddStudentDialog3();
						  addStudentDialog.newInstance(activity,mHead,studentList,mPosition,ud,flag,date,time,textWord);
						  addStudentDialog.setCancelable(true);
						  addStudentDialog.show();				  
						  dialogMap.dismiss();
						}
					  }else{
						AbsUtil.showShortToast(activity, textWord.get("87"));  
					  }
				}
			}
		}
		});		
	}
	
	 /**
	  * Runs the geocoder lookup in doInBackground and applies the result to the map in
	  * onPostExecute on the UI thread.
	  */
	 private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{
	      @Override
	      protected List<Address> doInBackground(String... locationName) {
	         // Creating an instance of Geocoder class
	         Geocoder geocoder = new Geocoder(activity);
	         List<Address> addresses = null;
	         try {
	            // Getting a maximum of 3 Address that matches the input text
	            addresses = geocoder.getFromLocationName(locationName[0], 3);
	         } catch (IOException e) {
	            // On an I/O failure the method returns null, which onPostExecute handles like an
	            // empty result.
	            e.printStackTrace();
	         }
	         return addresses;
	      }
	      @Override
	      protected void onPostExecute(List<Address> addresses) {	        
	         // An empty result still falls through to clear the map and reset the marker state.
	         if(addresses == null || addresses.size()==0){
	               AbsUtil.showShortToast(activity, textWord.get("135"));
	         }
	         // Clears all the existing markers on the map. With them gone, the next tap places a
	         // new marker, and Finish waits for it.
	         gMap.clear();
	         checkHaveMarker = false;
	         myMarker2 = null;
	         if(addresses == null)
	             return;
	         // Moving the camera to each matching address
	         for(int i=0;i<addresses.size();i++){            
	            Address address = (Address) addresses.get(i);
	            // Position of the address on the map
	            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
	            String addressText = String.format("%s, %s",
	            address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
		                address.getCountryName());                 
	                // Each new camera animation stops the one before it. With one result the
	                // camera ends on it at zoom 15, because the zoom 15 call runs after the zoom
	                // 20 call. With three results it ends on the third at zoom 20.
	                CameraPosition camPosition = new CameraPosition.Builder().zoom(20).target(latLng).bearing(0).tilt(45).build();	                
	                gMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));	                 
	                if(i==0)
	                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
	         }
	      }         
	      
	   }	

	/**
	 * Stores the arguments on this instance and returns a separate, empty dialog; show() reads the
	 * stored fields, so callers must call show() on the instance they filled.
	 */
	public MapWayPointDialog newInstance(Activity activity, String mHead, List<WayPointDestinationDomain> stationName ,String position, List stuName, UserDomain ud, String date, String time,String flag,Map textWord) {
		this.activity = activity;
		this.mHead = mHead;
		this.mWayPointDestination = stationName;
		this.mPosition = position;
		this.studentList = stuName;
		this.ud = ud;
		this.date = date;
		this.time = time;
		this.flag = flag;
		this.textWord=textWord;
		return new MapWayPointDialog();
	}
	
	/**
	 * Builds a new fragment, copies this instance's fields into it through newInstance, and shows
	 * it under the tag "MapWayPointDialog". The returned fragment is the one on screen.
	 */
	public MapWayPointDialog show() {
		dialogFragMap = new MapWayPointDialog();
		dialogFragMap.newInstance(activity,mHead,mWayPointDestination,mPosition,studentList,ud,date,time,flag,textWord);
		dialogFragMap.show(activity.getFragmentManager(), "MapWayPointDialog");
        
        return dialogFragMap;
	}	
	
	/**
	 * Dismisses the given dialog, which may be a different instance from this one.
	 */
	public void disDialog(MapWayPointDialog dialog) {
		dialog.dismiss();
	}
	
	private void hideKeyboard() {
	    // Hide the keyboard when the dialog content is touched.
		dialogMap.findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	InputMethodManager imm = (InputMethodManager) dialogMap.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            // Returning false lets the touch go on to the views below after the keyboard is
	            // hidden.
	            return false;
	        }
	    });
	}
}
