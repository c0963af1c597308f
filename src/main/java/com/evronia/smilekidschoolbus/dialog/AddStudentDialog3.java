/*
 * Runs the third step of adding a student: a dialog that shows the start and destination
 * waypoints, a start date and time, and up to five distance/minute alert rows, then saves them as
 * JSON through StudentDAO.saveStudent. A caller configures an instance with newInstance and then
 * calls show, which builds a fresh fragment, copies the same arguments into it and adds it to the
 * activity's fragment manager. onCreateView binds the views and fills the date and time either
 * from the passed strings (flag "1") or from the clock. It then loads waypoints for the selected
 * list entry and wires the listeners. Saving runs on a background thread and returns to the UI
 * thread to report the result, open StudentListActivity and finish the host activity. The back and
 * destination buttons instead hand the same state to AddStudentDialog2 or MapWayPointDialog.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.StudentListActivity;
import com.evronia.smilekidschoolbus.dao.StudentDAO;
import com.evronia.smilekidschoolbus.domain.StudentSearchDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.domain.WayPointDestinationDomain;
import com.evronia.smilekidschoolbus.domain.WayPointDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state arrives through newInstance rather than fragment arguments, so onCreateView depends on
 * those fields having been set on this very instance.
 */
public class AddStudentDialog3 extends DialogFragment{
	
	private TextView headDialog;
	private ImageView cancelImage;
	private Dialog dialog3;
	private Button addDestinationButton;
	private Button addStudentFinishButton;
	private Button addStudentBackButton;
	private EditText wayPointEditText;
	private EditText dateEditText;
	private EditText timeEditText;
	private EditText DestinationEditText;
	private String mHead;
	private String mPosition;
	private Activity activity;
	private AddStudentDialog3 dialogFrag3;
	private CheckBox alertCheckBox;
	private RelativeLayout bellLayout;
	/**
	 * The five alert rows share a number across these groups: layout, delete icon, kilometre field
	 * and minute field all belong to the same row.
	 */
	private LinearLayout addAlert1, addAlert2, addAlert3, addAlert4, addAlert5;
	private ImageView deleteAlert1, deleteAlert2, deleteAlert3, deleteAlert4, deleteAlert5;
	private EditText alertKmEdt1, alertKmEdt2, alertKmEdt3, alertKmEdt4, alertKmEdt5; 
	private EditText alertMinuteEdt1, alertMinuteEdt2, alertMinuteEdt3, alertMinuteEdt4, alertMinuteEdt5; 
	
	/**
	 * These flags mirror which alert rows are visible; only row 1 starts shown, matching the
	 * VISIBLE call in onCreateView, and the bell handler reads them in order to pick the next row
	 * to reveal.
	 */
	private boolean checkShowAlert1 = true;
	private boolean checkShowAlert2 = false;
	private boolean checkShowAlert3 = false;
	private boolean checkShowAlert4 = false;
	private boolean checkShowAlert5 = false;
	
	/**
	 * ld only configures; ld.show() returns the LoadingDialog actually shown, which is kept in
	 * dialogFragLoading so ld.disDialog can close that one.
	 */
	private LoadingDialog ld = new LoadingDialog();
	private LoadingDialog dialogFragLoading;
	private String flag;
	
	/**
	 * These hold the picked date and time, and the int fields below seed the pickers so a reopened
	 * picker starts at the last choice.
	 */
	final Calendar mCurrentDate = Calendar.getInstance();
	final Calendar mCurrentTime = Calendar.getInstance();
	
	private int mYear, mMonth, mDay;
	private int hour, minute, second;
	DatePickerDialog mDatePicker;
	TimePickerDialog mTimePicker;
	
	private String dateTime;
	private String date;
	private String time;
	
	/**
	 * Written by the save thread and read in its runOnUiThread callback.
	 */
	private String result;
	private List<StudentSearchDomain> studentSearchList = new ArrayList<StudentSearchDomain>();
	List<WayPointDomain> wayPoint = new ArrayList<WayPointDomain>();
	List<WayPointDestinationDomain> wayPointDestination = new ArrayList<WayPointDestinationDomain>();
	UserDomain ud = new UserDomain();
	
	/**
	 * Display strings, looked up by numeric-string keys for button texts, hints and toasts.
	 */
	private Map<String, String> textWord = new HashMap<String, String>();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// FEATURE_NO_TITLE must be requested before the dialog gets its content, which
		// DialogFragment sets after this method returns; the empty GradientDrawable replaces the
		// window's default background.
		dialog3 = super.onCreateDialog(savedInstanceState);
		dialog3.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		GradientDrawable dialogNoBg = new GradientDrawable();
		dialog3.getWindow().setBackgroundDrawable(dialogNoBg);
		dialog3.setCanceledOnTouchOutside(true);
		
		return dialog3;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView=inflater.inflate(R.layout.dialog_addstudent3, container);
		
		headDialog = (TextView) rootView.findViewById(R.id.titleAddBusDialogTxt);
		cancelImage = (ImageView) rootView.findViewById(R.id.cancelAddStudentDialogImg3);
		addStudentFinishButton = (Button) rootView.findViewById(R.id.addStudentFinishBtn);
		addStudentBackButton = (Button) rootView.findViewById(R.id.addStudentBack3Btn);
		addDestinationButton = (Button) rootView.findViewById(R.id.addDestinationButtonBtn);
		wayPointEditText = (EditText) rootView.findViewById(R.id.wayPointEdt);
		dateEditText = (EditText) rootView.findViewById(R.id.dateEdt);
		timeEditText = (EditText) rootView.findViewById(R.id.timeEdt);
		DestinationEditText = (EditText) rootView.findViewById(R.id.DestinationEdt);
		alertCheckBox = (CheckBox) rootView.findViewById(R.id.alertCB);
		bellLayout = (RelativeLayout) rootView.findViewById(R.id.bellLayout);
		addAlert1 = (LinearLayout) rootView.findViewById(R.id.addAlert1);
		addAlert2 = (LinearLayout) rootView.findViewById(R.id.addAlert2);
		addAlert3 = (LinearLayout) rootView.findViewById(R.id.addAlert3);
		addAlert4 = (LinearLayout) rootView.findViewById(R.id.addAlert4);
		addAlert5 = (LinearLayout) rootView.findViewById(R.id.addAlert5);
		deleteAlert1 = (ImageView) rootView.findViewById(R.id.cancelAlert1);
		deleteAlert2 = (ImageView) rootView.findViewById(R.id.cancelAlert2);
		deleteAlert3 = (ImageView) rootView.findViewById(R.id.cancelAlert3);
		deleteAlert4 = (ImageView) rootView.findViewById(R.id.cancelAlert4);
		deleteAlert5 = (ImageView) rootView.findViewById(R.id.cancelAlert5);
		alertKmEdt1 = (EditText) rootView.findViewById(R.id.kmEdt1);
		alertMinuteEdt1 = (EditText) rootView.findViewById(R.id.minuteEdt1);
		alertKmEdt2 = (EditText) rootView.findViewById(R.id.kmEdt2);
		alertMinuteEdt2 = (EditText) rootView.findViewById(R.id.minuteEdt2);
		alertKmEdt3 = (EditText) rootView.findViewById(R.id.kmEdt3);
		alertMinuteEdt3 = (EditText) rootView.findViewById(R.id.minuteEdt3);
		alertKmEdt4 = (EditText) rootView.findViewById(R.id.kmEdt4);
		alertMinuteEdt4 = (EditText) rootView.findViewById(R.id.minuteEdt4);
		alertKmEdt5 = (EditText) rootView.findViewById(R.id.kmEdt5);
		alertMinuteEdt5 = (EditText) rootView.findViewById(R.id.minuteEdt5);
		
		// Row 1 is shown at start to agree with checkShowAlert1 being true, and the alert box
		// starts ticked, so alerts are sent unless the user unticks it.
		addAlert1.setVisibility(View.VISIBLE);
		headDialog.setText(mHead);
		alertCheckBox.setChecked(true);
		ld.newInstance(activity,"");
		
		// Flag "1" shows the passed date and time and hides Back. Setting a click listener later
		// makes these fields clickable again, so the flag checks inside those listeners are what
		// keep the pickers closed.
		if(flag.equals("1")){
			addStudentBackButton.setVisibility(View.GONE);
			dateEditText.setClickable(false);
			timeEditText.setClickable(false);
			dateEditText.setText(date);
			timeEditText.setText(time);
		}else{
			mYear = mCurrentDate.get(Calendar.YEAR);
		    mMonth = mCurrentDate.get(Calendar.MONTH);
		    mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);
			// The date is shown day first as dd/MM/yyyy with this locale; the finish button parses
			// it back with the same pattern and locale, so the two must change together.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
			dateEditText.setText(sdf.format(mCurrentDate.getTime()));
			
			hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
		    minute = mCurrentTime.get(Calendar.MINUTE);
		    second = mCurrentTime.get(Calendar.SECOND);
		    
			// %02d pads each part, so 9, 5 and 7 become 09:05:07.
			timeEditText.setText(String.format("%02d:%02d:%02d", hour,minute,second));
		}
		
		// These texts are set before setWayPoint, which may replace the destination button's text
		// when a destination already exists.
		addDestinationButton.setText(textWord.get("83"));
		addStudentFinishButton.setText(textWord.get("17"));
		addStudentBackButton.setText(textWord.get("15"));
		wayPointEditText.setHint(textWord.get("143"));
		DestinationEditText.setHint(textWord.get("144"));
		
		// setWayPoint needs the views bound above, and hideKeyboard needs dialog3 from
		// onCreateDialog.
		setWayPoint();
		setOnClick();
		hideKeyboard();
		
		return rootView;
	}
	
	/**
	 * mPosition is a decimal index into studentSearchList; the same entry supplies the team ID for
	 * the start waypoint and the worker ID for the destination. Only the first waypoint of each
	 * list is shown and later sent, an empty result leaves the field as inflated, and a null ID
	 * clears it.
	 */
	private void setWayPoint(){
		String userTeamID = studentSearchList.get(Integer.parseInt(mPosition)).getUserTeamID();
		if(userTeamID != null){
			wayPoint = StudentDAO.getWayPoint(activity, userTeamID);
			if(wayPoint.size()!=0){
				wayPointEditText.setText(wayPoint.get(0).getWaypointName());
			}
		}else{
			wayPointEditText.setText("");
		}
		
		// A found destination switches the button text from key 83 to key 84.
		String workerID = studentSearchList.get(Integer.parseInt(mPosition)).getWorkerID();
		if(workerID != null){
			wayPointDestination = StudentDAO.getWayPointDestination(activity, workerID);
			if(wayPointDestination.size()!=0){
				DestinationEditText.setText(wayPointDestination.get(0).getWaypointName());
				addDestinationButton.setText(textWord.get("84"));
			}
		}else{
			DestinationEditText.setText("");
		}
	}
	
	private void setOnClick() {
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Closes without saving; nothing entered here is kept.
				 dialog3.dismiss();
			}
		});
		
		addDestinationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown and this dialog stays open.
				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity, textWord.get("119"));
				}else{
					MapWayPointDialog mapWayPointDialog = new MapWayPointDialog();
					// The map dialog gets all current state, including the loaded destinations,
					// date, time and flag; this dialog is dismissed before it is shown.
					mapWayPointDialog.newInstance(activity, mHead, wayPointDestination, mPosition, studentSearchList, ud, date, time, flag, textWord);
					dialog3.dismiss();
					mapWayPointDialog.show();
				}
			}
		});	
		
		addStudentFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!AbsUtil.isInternetAvailable(activity)) {
					AbsUtil.showShortToast(activity, textWord.get("119"));
				}else{
					// The loading dialog stays up until the save thread's UI callback closes it.
					dialogFragLoading = ld.show();
					dateTime = dateEditText.getText().toString();
					String saveDate = "";
					
					// Converts the shown dd/MM/yyyy text to yyyy-MM-dd, so day 05 and month 03 end
					// as year-03-05. If parsing fails, saveDate stays empty and startDate begins
					// with the joining space.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat sdfStr = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
					try {
						saveDate = sdf.format(sdfStr.parse(dateTime));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				    // startDate joins the converted date and the field's HH:mm:ss text with one
				    // space.
				    String startDate = saveDate + " " + timeEditText.getText().toString();
				    
				    // When wrapped in the JSONArray below, each map becomes one JSON object with
				    // BEFORE_TIME and BEFORE_KM keys.
				    List list = new ArrayList();
					Map<String,String> dataMap = new HashMap<String, String>();	
					Map<String,String> dataMap1 = new HashMap<String, String>();	
					Map<String,String> dataMap2 = new HashMap<String, String>();	
					Map<String,String> dataMap3 = new HashMap<String, String>();	
					Map<String,String> dataMap4 = new HashMap<String, String>();	
					Map<String,String> dataMap5 = new HashMap<String, String>();		
					
					// This fixed first entry, 15 minutes and 5 km before, is sent ahead of the five
					// user rows whenever the alert box is ticked.
					dataMap.put("BEFORE_TIME", "00:15:00");
					dataMap.put("BEFORE_KM", "5");
					list.add(dataMap);
					
					String alertTime = "";
					
					// Each of the five rows is read whether or not it is visible. A hidden row is
					// empty and adds the 00:00:00 / 0 defaults, so the list always has six entries.
					if (alertMinuteEdt1.getText().toString().equals("")) {
						alertTime = "00:00:00";
					}else{
						// Minutes become milliseconds before AbsUtil.calMinute formats them: 10
						// gives 10 * 60 * 1000 = 600000.
						int interval = Integer.parseInt(alertMinuteEdt1.getText().toString()) * 60 * 1000;
						alertTime = AbsUtil.calMinute(interval);
					}
					
					String alertKm = "";
					
					// The km text is sent as typed, and an empty field sends "0".
					if (alertKmEdt1.getText().toString().equals("")) {
						alertKm = "0";
					}else{
						alertKm = alertKmEdt1.getText().toString();
					}
					dataMap1.put("BEFORE_TIME", alertTime);
					dataMap1.put("BEFORE_KM", alertKm);
					list.add(dataMap1);
					
					// Rows 2 to 5 repeat row 1's steps; alertTime and alertKm are reassigned on
					// both branches, so no value carries over from the previous row.
					if (alertMinuteEdt2.getText().toString().equals("")) {
						alertTime = "00:00:00";
					}else{
						int interval = Integer.parseInt(alertMinuteEdt2.getText().toString()) * 60 * 1000;
						alertTime = AbsUtil.calMinute(interval);
					}
					
					if (alertKmEdt2.getText().toString().equals("")) {
						alertKm = "0";
					}else{
						alertKm = alertKmEdt2.getText().toString();
					}
					dataMap2.put("BEFORE_TIME", alertTime);
					dataMap2.put("BEFORE_KM", alertKm);
					list.add(dataMap2);
		
					if (alertMinuteEdt3.getText().toString().equals("")) {
						alertTime = "00:00:00";
					}else{
						int interval = Integer.parseInt(alertMinuteEdt3.getText().toString()) * 60 * 1000;
						alertTime = AbsUtil.calMinute(interval);
					}
					
					if (alertKmEdt3.getText().toString().equals("")) {
						alertKm = "0";
					}else{
						alertKm = alertKmEdt3.getText().toString();
					}
					dataMap3.put("BEFORE_TIME", alertTime);
					dataMap3.put("BEFORE_KM", alertKm);
					list.add(dataMap3);
					
					if (alertMinuteEdt4.getText().toString().equals("")) {
						alertTime = "00:00:00";
					}else{
						int interval = Integer.parseInt(alertMinuteEdt4.getText().toString()) * 60 * 1000;
						alertTime = AbsUtil.calMinute(interval);
					}
					
					if (alertKmEdt4.getText().toString().equals("")) {
						alertKm = "0";
					}else{
						alertKm = alertKmEdt4.getText().toString();
					}
					dataMap4.put("BEFORE_TIME", alertTime);
					dataMap4.put("BEFORE_KM", alertKm);
					list.add(dataMap4);
					
					if (alertMinuteEdt5.getText().toString().equals("")) {
						alertTime = "00:00:00";
					}else{
						int interval = Integer.parseInt(alertMinuteEdt5.getText().toString()) * 60 * 1000;
						alertTime = AbsUtil.calMinute(interval);
					}
					
					if (alertKmEdt5.getText().toString().equals("")) {
						alertKm = "0";
					}else{
						alertKm = alertKmEdt5.getText().toString();
					}
					dataMap5.put("BEFORE_TIME", alertTime);
					dataMap5.put("BEFORE_KM", alertKm);
					list.add(dataMap5);
					
					// The saved payload is a one-element JSON array holding this object.
					JSONObject jsonObj = new JSONObject();
					try {
						// M_VEHICLE_ID is filled from the entry's worker ID, the same ID used to
						// load the destination.
						jsonObj.put("M_VEHICLE_ID", studentSearchList.get(Integer.parseInt(mPosition)).getWorkerID());
						jsonObj.put("START_DATE", startDate);
						// A missing start waypoint sends an empty string, while a missing
						// destination leaves DESTINATION_WAYPOINT_ID out of the object.
						if(wayPoint.size() == 0){
							jsonObj.put("SOURCE_WAYPOINT_ID","");
						}else{
							jsonObj.put("SOURCE_WAYPOINT_ID",wayPoint.get(0).getWaypointID());
						}
						if(wayPointDestination.size()!=0){
							jsonObj.put("DESTINATION_WAYPOINT_ID",wayPointDestination.get(0).getWaypointID()); 
						}
						jsonObj.put("ADD_TYPE", "1");
						// Putting null into a JSONObject removes the key, so the object carries no
						// ADD_OWNER_USER_ID.
						jsonObj.put("ADD_OWNER_USER_ID", null);
						// An unticked alert box sends no alerts.
						jsonObj.put("list_alarm", new JSONArray(alertCheckBox.isChecked() ? list : new ArrayList()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(jsonObj);
					final String jsonStr = jsonArray.toString();
					
					// The network save runs off the UI thread; every view and toast change goes
					// back through runOnUiThread.
					new Thread(new Runnable(){
						@Override
						public void run() {	
							result = StudentDAO.saveStudent(activity,jsonStr,String.valueOf(ud.getM_USER_ID()),ud.getFirst_NAME());
							
							((Activity)activity).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									ld.disDialog(dialogFragLoading);
									// A result of "-1" or "0" counts as failure and leaves this
									// dialog open for another try; any other value is success.
									if (result.equals("-1") || result.equals("0")) {
										AbsUtil.showShortToast(activity, textWord.get("87"));
									}else {
										AbsUtil.showShortToast(activity, textWord.get("86"));
										dialog3.dismiss();
										// On success the list screen opens with the user and word
										// map, and the host activity is finished so Back does not
										// return to it.
										Intent intent = new Intent(activity.getApplicationContext(),StudentListActivity.class);
										intent.putExtra("userDomain", ud);
										intent.putExtra("textWord", (Serializable) textWord);
										startActivity(intent);
										activity.finish();
										
									}
								}});
						}}).start();	
				}			   
			  }
			});
		
		addStudentBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back rebuilds step two from the student list and word map with title key 66;
				// position, date and time are not passed back.
				AddStudentDialog2 addStudentDialog2 = new AddStudentDialog2();
				addStudentDialog2.newInstance(activity,textWord.get("66"), studentSearchList, ud, textWord);
				addStudentDialog2.setCancelable(true);
				addStudentDialog2.show();
				dialog3.dismiss();
			}
		});
		
		bellLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reveals the lowest-numbered hidden row, and once all five are visible further
				// taps do nothing. Deleting a middle row frees it to be shown again on the next
				// tap.
				if(!checkShowAlert1){
					addAlert1.setVisibility(View.VISIBLE);
					checkShowAlert1 = true;
				}else if(!checkShowAlert2){
					addAlert2.setVisibility(View.VISIBLE);
					checkShowAlert2 = true;
				}else if(!checkShowAlert3){
					addAlert3.setVisibility(View.VISIBLE);
					checkShowAlert3 = true;
				}else if(!checkShowAlert4){
					addAlert4.setVisibility(View.VISIBLE);
					checkShowAlert4 = true;
				}else if(!checkShowAlert5){
					addAlert5.setVisibility(View.VISIBLE);
					checkShowAlert5 = true;
				}
			}
		});
		
		deleteAlert1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding a row also empties it, so it is sent like a row never shown.
				addAlert1.setVisibility(View.GONE);
				checkShowAlert1 = false;
				alertKmEdt1.setText("");
				alertMinuteEdt1.setText("");
			}
		});
		
		deleteAlert2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addAlert2.setVisibility(View.GONE);
				checkShowAlert2 = false;
				alertKmEdt2.setText("");
				alertMinuteEdt2.setText("");
			}
		});
		
		deleteAlert3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addAlert3.setVisibility(View.GONE);
				checkShowAlert3 = false;
				alertKmEdt3.setText("");
				alertMinuteEdt3.setText("");
			}
		});
		
		deleteAlert4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addAlert4.setVisibility(View.GONE);
				checkShowAlert4 = false;
				alertKmEdt4.setText("");
				alertMinuteEdt4.setText("");
			}
		});
		
		deleteAlert5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addAlert5.setVisibility(View.GONE);
				checkShowAlert5 = false;
				alertKmEdt5.setText("");
				alertMinuteEdt5.setText("");
			}
		});
		
		dateEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picker opens only when flag is not "1"; it starts at mYear, mMonth and mDay,
				// with the month zero-based as Calendar gives it.
				if(!flag.equals("1")){
					mDatePicker = new DatePickerDialog(activity, new OnDateSetListener() {  
						public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {  
							mCurrentDate.set(Calendar.YEAR, selectedYear);
							mCurrentDate.set(Calendar.MONTH, selectedMonth);
							mCurrentDate.set(Calendar.DAY_OF_MONTH, selectedDay);
							
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
							SimpleDateFormat stf = new SimpleDateFormat("yyyy/MM/dd",new Locale("th", "TH"));
							
							// Storing the picked values makes the next opening start at this date.
							mDay = selectedDay;
							mMonth = selectedMonth;
							mYear = selectedYear;
							dateEditText.setText(sdf.format(mCurrentDate.getTime()));
						}}, mYear , mMonth, mDay);  
					mDatePicker.show();  
				}
			}
		});
		
		timeEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!flag.equals("1")){
					// The last argument selects a 24-hour picker, so selectedHour runs from 0 to
					// 23; seconds are forced to 0, so 7:05 shows as 07:05:00.
					mTimePicker = new TimePickerDialog(activity, new OnTimeSetListener() {  
						public void onTimeSet(TimePicker timepicker, int selectedHour, int selectedMin) {  
							mCurrentTime.set(Calendar.HOUR, selectedHour);
							mCurrentTime.set(Calendar.MINUTE, selectedMin);
							mCurrentTime.set(Calendar.SECOND, 0);
							
							hour = selectedHour;
							minute = selectedMin;
							second = 0;
							
							timeEditText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
						}}, hour, minute,true);  
					mTimePicker.show();
				}
			}
		});
		
	}
	
	/**
	 * Stores every argument on this instance, which is what onCreateView reads; the returned
	 * fragment is a new, unconfigured one that show ignores. position must be a decimal index into
	 * studentList, and date and time are used only when typeAdd is "1".
	 */
	public AddStudentDialog3 newInstance(Activity activity, String title, List studentList, String position, UserDomain userDomain, String typeAdd, String date, String time, Map textWord) {
		this.activity = activity;
		this.mHead = title;
		this.studentSearchList = studentList;
		this.mPosition = position;
		this.ud = userDomain;
		this.flag = typeAdd;
		this.date = date;
		this.time = time;
		this.textWord = textWord;
		
		return new AddStudentDialog3();
	}
	
	/**
	 * Creates a fresh fragment, configures it from this instance's fields and shows it with tag
	 * AddStudentDialog. newInstance must be called first, since activity supplies the fragment
	 * manager.
	 */
	public AddStudentDialog3 show() {
		dialogFrag3 = new AddStudentDialog3();
		((AddStudentDialog3)dialogFrag3).newInstance(activity, mHead, studentSearchList, mPosition, ud, flag, date, time, textWord);
		dialogFrag3.show(activity.getFragmentManager(), "AddStudentDialog");
		return dialogFrag3;
	}
	
	/**
	 * Dismisses whichever instance is passed, normally the one show returned.
	 */
	public void disDialog(AddStudentDialog3 throwDialog) {
		throwDialog.dismiss();
	}

	/**
	 * Touches that reach the dialog's content view itself hide the soft keyboard, and returning
	 * false lets that view's normal touch handling continue.
	 */
	private void hideKeyboard(){
		dialog3.findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager)dialog3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}
}
