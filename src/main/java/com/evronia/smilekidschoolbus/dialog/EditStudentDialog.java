/*
 * Builds a title-less dialog that saves an entry for the chosen student: a source waypoint, an
 * optional destination, a start date and time, and up to five extra alert rows, sent as JSON
 * through StudentDAO.saveStudent. A caller first calls newInstance to store the host activity,
 * student list, position, user, flag, date, time and text map on an instance. It then calls show,
 * which copies those fields into a fresh fragment and displays it. When that fragment is built,
 * onCreateDialog styles the window, and onCreateView binds the views, fills in the date, time and
 * waypoints, and wires the listeners. The waypoint lists loaded by setWayPoint are read later by
 * the destination and finish buttons.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.evronia.smilekidschoolbus.domain.StudentDomain;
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

public class EditStudentDialog extends DialogFragment{

	/**
	 * The Dialog built in onCreateDialog. The cancel, destination and finish handlers dismiss it,
	 * and hideKeyboard attaches its touch listener to it.
	 */
	private Dialog editDialog ;
	/**
	 * One flag per alert row, true while that row is shown. Row one starts true, matching its
	 * VISIBLE call in onCreateView. The bell handler reveals the lowest-numbered row whose flag is
	 * false, and each delete handler clears its own flag.
	 */
	private boolean checkShowAlert1= true;
	private boolean checkShowAlert2= false;
	private boolean checkShowAlert3= false;
	private boolean checkShowAlert4= false;
	private boolean checkShowAlert5= false;
	private ImageView cancelImage,deleteAlert1,deleteAlert2,deleteAlert3,deleteAlert4,deleteAlert5;
	private TextView 	headDialog;
	private LinearLayout addAlert1,addAlert2,addAlert3,addAlert4,addAlert5;
	private Button addDestinationButton,addStudentFinishButton,addStudentBackButton;
	private EditText wayPointEditText,dateEditText,timeEditText,alertKmEdt1,alertKmEdt2,alertKmEdt3,alertKmEdt4,alertKmEdt5,
						alertMinuteEdt1,alertMinuteEdt2,alertMinuteEdt3,alertMinuteEdt4,alertMinuteEdt5,DestinationEditText;
	private CheckBox alertCheckBox;
	private RelativeLayout bellLayout;
	/**
	 * mPosition is the chosen student's index in studentList, kept as text and parsed at each use.
	 * A flag of "1" shows the passed date and time as fixed values. Any other flag starts from the
	 * current date and time and lets the pickers change them.
	 */
	private String 	result,mHead,mPosition,dateTime,flag,date,time;
	private EditStudentDialog editDialogFrag;
	/**
	 * Set by newInstance. The student at mPosition supplies the team and worker IDs for the
	 * waypoint lookups and the M_VEHICLE_ID sent on finish.
	 */
	private List<StudentDomain> studentList = new ArrayList<StudentDomain>();
	/**
	 * Filled by setWayPoint. Only its first element is used, as SOURCE_WAYPOINT_ID, and the finish
	 * handler refuses to save while it is empty.
	 */
	List<WayPointDomain> wayPoint = new ArrayList<WayPointDomain>();
	/**
	 * Filled by setWayPoint from the worker ID. Its first element, if any, becomes
	 * DESTINATION_WAYPOINT_ID, and the whole list is handed to the map dialog.
	 */
	List<WayPointDestinationDomain> wayPointDestination = new ArrayList<WayPointDestinationDomain>();
	UserDomain ud = new UserDomain();
	private Activity activity;
	/**
	 * These calendars hold the picked date and time. The date calendar is formatted into
	 * dateEditText after each pick.
	 */
	final Calendar mCurrentDate = Calendar.getInstance();
	final Calendar mCurrentTime = Calendar.getInstance();
	/**
	 * Display texts looked up by numeric string keys. The same map is passed on to the map dialog
	 * and to StudentListActivity.
	 */
	private Map<String,String> textWord = new HashMap<String,String>();
	
	/**
	 * Picker state: mYear, mMonth (zero-based, like Calendar.MONTH) and mDay open the date picker,
	 * while hour and minute open the time picker. They are read from the current time only when
	 * flag is not "1".
	 */
	private int mYear, mMonth, mDay ;
	private int hour,minute,second;
	 
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 editDialog = super.onCreateDialog(savedInstanceState);
		 // Window.requestFeature must run before the dialog's content is set, so the window is
		 // styled here on the dialog returned by super, before any view is added.
		 editDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		 GradientDrawable dialogCircle = new GradientDrawable();
		 // An empty GradientDrawable replaces the default window background, so only the inflated
		 // layout is drawn.
		 editDialog.getWindow().setBackgroundDrawable(dialogCircle);
		 editDialog.setCanceledOnTouchOutside(true);
		 editDialog.setCancelable(true);
	        return editDialog;
	    }
	 
	 @SuppressLint("NewApi") 
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
	 		
	      View view = inflater.inflate(R.layout.dialog_addstudent3, container);
	      headDialog = (TextView) view.findViewById(R.id.titleAddBusDialogTxt);
	      cancelImage = (ImageView) view.findViewById(R.id.cancelAddStudentDialogImg3);
	      addStudentFinishButton = (Button) view.findViewById(R.id.addStudentFinishBtn);
	      addStudentBackButton = (Button) view.findViewById(R.id.addStudentBack3Btn);
	      addDestinationButton = (Button) view.findViewById(R.id.addDestinationButtonBtn);
	      wayPointEditText = (EditText) view.findViewById(R.id.wayPointEdt);
	      dateEditText = (EditText) view.findViewById(R.id.dateEdt);
	      timeEditText = (EditText) view.findViewById(R.id.timeEdt);
	      DestinationEditText = (EditText) view.findViewById(R.id.DestinationEdt);
	      alertCheckBox = (CheckBox) view.findViewById(R.id.alertCB);
	      bellLayout = (RelativeLayout) view.findViewById(R.id.bellLayout);
	      addAlert1 = (LinearLayout) view.findViewById(R.id.addAlert1);
	      addAlert2 = (LinearLayout) view.findViewById(R.id.addAlert2);
	      addAlert3 = (LinearLayout) view.findViewById(R.id.addAlert3);
	      addAlert4 = (LinearLayout) view.findViewById(R.id.addAlert4);
	      addAlert5 = (LinearLayout) view.findViewById(R.id.addAlert5);
	      deleteAlert1 = (ImageView) view.findViewById(R.id.cancelAlert1);
	      deleteAlert2 = (ImageView) view.findViewById(R.id.cancelAlert2);
	      deleteAlert3 = (ImageView) view.findViewById(R.id.cancelAlert3);
	      deleteAlert4 = (ImageView) view.findViewById(R.id.cancelAlert4);
	      deleteAlert5 = (ImageView) view.findViewById(R.id.cancelAlert5);
	      alertKmEdt1 = (EditText) view.findViewById(R.id.kmEdt1);
	      alertMinuteEdt1 = (EditText) view.findViewById(R.id.minuteEdt1);
	      alertKmEdt2 = (EditText) view.findViewById(R.id.kmEdt2);
	      alertMinuteEdt2 = (EditText) view.findViewById(R.id.minuteEdt2);
	      alertKmEdt3 = (EditText) view.findViewById(R.id.kmEdt3);
	      alertMinuteEdt3 = (EditText) view.findViewById(R.id.minuteEdt3);
	      alertKmEdt4 = (EditText) view.findViewById(R.id.kmEdt4);
	      alertMinuteEdt4 = (EditText) view.findViewById(R.id.minuteEdt4);
	      alertKmEdt5 = (EditText) view.findViewById(R.id.kmEdt5);
	      alertMinuteEdt5 = (EditText) view.findViewById(R.id.minuteEdt5);
		  // Row one is shown when the dialog opens, matching checkShowAlert1 starting true.
		  addAlert1.setVisibility(LinearLayout.VISIBLE);


		  headDialog.setText(mHead);
		  // The alert box starts ticked, so the alert rows are sent unless the user unticks it.
		  alertCheckBox.setChecked(true);

		  // flag must be non-null here, as set through newInstance. With "1", the passed date and
		  // time text are shown as they are and the back button is hidden.
		  if(flag.equals("1")){
			  addStudentBackButton.setVisibility(Button.GONE);
			  // setClickable(false) does not last, because setOnClickListener later makes these
			  // views clickable again. The flag checks inside the date and time handlers are what
			  // keep the fields fixed.
			  dateEditText.setClickable(false);
			  timeEditText.setClickable(false);
			  dateEditText.setText(date);
			  timeEditText.setText(time);
		  }else{
			  mYear = mCurrentDate.get(Calendar.YEAR);
			  mMonth = mCurrentDate.get(Calendar.MONTH);
			  mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);

			  // The date is shown as dd/MM/yyyy, and the finish handler parses it back with the
			  // same pattern. The time is zero-padded: 7 h 5 min 9 s becomes "07:05:09".
			  SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy",new Locale( "th", "TH" ));
			  dateEditText.setText(sdf.format(mCurrentDate.getTime()));
			  hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
			  minute = mCurrentTime.get(Calendar.MINUTE);
			  second = mCurrentTime.get(Calendar.SECOND);
			  timeEditText.setText(String.format("%02d:%02d:%02d", hour, minute,second));
		  }

		  // These texts must be set before setWayPoint runs. That method switches the destination
		  // button to key "84" when a destination already exists, and setting the texts afterwards
		  // would undo that switch.
		  addDestinationButton.setText(textWord.get("83"));
		  addStudentFinishButton.setText(textWord.get("17"));
		  setWayPoint();
	      setOnClick();
			// hideKeyboard reads editDialog, which onCreateDialog has already built by the time
			// onCreateView runs.
			hideKeyboard();
			return view;		
			
	    }
	 
	 /**
	  * Looks up the source waypoint by the student's team ID and the destination by the worker ID,
	  * and shows the name of the first result of each. A null ID clears its field. An empty result
	  * leaves the field's text unchanged.
	  */
	 private void setWayPoint(){
		 // mPosition must parse to a valid index into studentList.
		 String userTeamID = studentList.get(Integer.parseInt(mPosition)).getUserTeamId();
		 if(userTeamID != null){
		 	 wayPoint = StudentDAO.getWayPoint(activity, userTeamID);
			 if(wayPoint.size()!=0){
				 wayPointEditText.setText(wayPoint.get(0).getWaypointName());
			 }
		 }else{
			 wayPointEditText.setText("");
		 }

		 String workerId = studentList.get(Integer.parseInt(mPosition)).getWorkerID();
		 if(workerId != null){
		 	 wayPointDestination = StudentDAO.getWayPointDestination(activity, workerId);
			 if(wayPointDestination.size() != 0){
				 DestinationEditText.setText(wayPointDestination.get(0).getWaypointName());
				 addDestinationButton.setText(textWord.get("84"));
			 }
		 }else{
			 DestinationEditText.setText("");
		 }
	 }

	 private void setOnClick(){

		 cancelImage.setOnClickListener(new OnClickListener() {

	 			@Override
	 			public void onClick(View v) {
	 				editDialog.dismiss();
	 			}
	 		});

		 addDestinationButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Needs a network connection, and shows text "119" without one. Otherwise it
					// opens MapWayPointEditDialog with the same state plus the destination list,
					// then dismisses this dialog so the two are not open together.
					if(!AbsUtil.isInternetAvailable(activity)){
						AbsUtil.showShortToast(activity , textWord.get("119"));
					}else{
						MapWayPointEditDialog mapDialog = new MapWayPointEditDialog();
						mapDialog.newInstance(activity, mHead, wayPointDestination, mPosition, studentList, ud,date,time,flag, textWord);
						mapDialog.setCancelable(true);
						mapDialog.show();
		 				editDialog.dismiss();
					}


				}
			});
		 
		 addStudentFinishButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!AbsUtil.isInternetAvailable(activity)){
						AbsUtil.showShortToast(activity , textWord.get("119"));
					}else{
						// dateBack stays empty if the date text does not match dd/MM/yyyy, which
						// leaves startDate as a space followed by the time.
						String dateBack = "";

						dateTime = dateEditText.getText().toString();
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
						try {
							// Reorders the shown date: day 9 and month 1 of year Y, shown as
							// "09/01/Y", becomes "Y-01-09".
							dateBack = inputFormat.format(outputFormat.parse(dateTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}


						// The result is "yyyy-MM-dd HH:mm:ss", with the time taken exactly as
						// shown in timeEditText.
						String startDate = dateBack + " " + timeEditText.getText().toString();

						// When reached, the list always gets six entries: the fixed default plus
						// one per alert row, whether shown or not. An empty row adds "00:00:00"
						// and "0".
						List<Map<String, String>> alarmList = new ArrayList<Map<String,String>>();

						// fixed default alarm: 15 minutes / 5 km before
						Map<String, String> aList1 = new HashMap<String, String>();
						aList1.put("BEFORE_TIME", "00:15:00");
						aList1.put("BEFORE_KM", "5");
						alarmList.add(aList1);

						String beforeTime1 , beforeKm1 , beforeTime2 , beforeKm2, beforeTime3 , beforeKm3 , beforeTime4 , beforeKm4, beforeTime5 , beforeKm5;

						// The minute text must be a whole number, or Integer.parseInt throws.
						// Minutes are turned into milliseconds for AbsUtil.calMinute, so 10
						// minutes gives 10*60*1000 = 600000. The local named hour holds 60, the
						// seconds in a minute.
						if(alertMinuteEdt1.getText().toString().equals("")){
							beforeTime1 = "00:00:00";
						}else{
							int minute = Integer.parseInt(alertMinuteEdt1.getText().toString());
							int hour = 60;
							beforeTime1 = AbsUtil.calMinute(minute*hour*1000);
						}
						// Kilometres are sent as the text typed, and an empty field becomes "0".
						if(alertKmEdt1.getText().toString().equals("")){
							beforeKm1 = "0";
						}else{
							beforeKm1 = alertKmEdt1.getText().toString();
						}
						Map<String, String> aList2 = new HashMap<String, String>();
						aList2.put("BEFORE_TIME", beforeTime1);
						aList2.put("BEFORE_KM", beforeKm1);
						alarmList.add(aList2);

						// Rows two to five repeat row one's steps with their own fields and maps.
						if(alertMinuteEdt2.getText().toString().equals("")){
							beforeTime2 = "00:00:00";
						}else{
							int minute = Integer.parseInt(alertMinuteEdt2.getText().toString());
							int hour = 60;
							beforeTime2 = AbsUtil.calMinute(minute*hour*1000);
						}
						if(alertKmEdt2.getText().toString().equals("")){
							beforeKm2 = "0";
						}else{
							beforeKm2 = alertKmEdt2.getText().toString();
						}
						Map<String, String> aList3 = new HashMap<String, String>();
						aList3.put("BEFORE_TIME", beforeTime2);
						aList3.put("BEFORE_KM", beforeKm2);
						alarmList.add(aList3);

						if(alertMinuteEdt3.getText().toString().equals("")){
							beforeTime3 = "00:00:00";
						}else{
							int minute = Integer.parseInt(alertMinuteEdt3.getText().toString());
							int hour = 60;
							beforeTime3 = AbsUtil.calMinute(minute*hour*1000);
						}
						if(alertKmEdt3.getText().toString().equals("")){
							beforeKm3 = "0";
						}else{
							beforeKm3 = alertKmEdt3.getText().toString();
						}
						Map<String, String> aList4 = new HashMap<String, String>();
						aList4.put("BEFORE_TIME", beforeTime3);
						aList4.put("BEFORE_KM", beforeKm3);
						alarmList.add(aList4);

						if(alertMinuteEdt4.getText().toString().equals("")){
							beforeTime4 = "00:00:00";
						}else{
							int minute = Integer.parseInt(alertMinuteEdt4.getText().toString());
							int hour = 60;
							beforeTime4 = AbsUtil.calMinute(minute*hour*1000);
						}
						if(alertKmEdt4.getText().toString().equals("")){
							beforeKm4 = "0";
						}else{
							beforeKm4 = alertKmEdt4.getText().toString();
						}
						Map<String, String> aList5 = new HashMap<String, String>();
						aList5.put("BEFORE_TIME", beforeTime4);
						aList5.put("BEFORE_KM", beforeKm4);
						alarmList.add(aList5);

						if(alertMinuteEdt5.getText().toString().equals("")){
							beforeTime5 = "00:00:00";
						}else{
							int minute = Integer.parseInt(alertMinuteEdt5.getText().toString());
							int hour = 60;
							beforeTime5 = AbsUtil.calMinute(minute*hour*1000);
						}
						if(alertKmEdt5.getText().toString().equals("")){
							beforeKm5 = "0";
						}else{
							beforeKm5 = alertKmEdt5.getText().toString();
						}
						Map<String, String> aList6 = new HashMap<String, String>();
						aList6.put("BEFORE_TIME", beforeTime5);
						aList6.put("BEFORE_KM", beforeKm5);
						alarmList.add(aList6);

						JSONObject dataObj = new JSONObject();
						try {
							// The chosen student's worker ID is sent as M_VEHICLE_ID.
							dataObj.put("M_VEHICLE_ID", studentList.get(Integer.parseInt(mPosition)).getWorkerID());
							dataObj.put("START_DATE", startDate);
							// Without a source waypoint, it shows text "65" and returns before
							// saving, so the dialog stays open.
							if(wayPoint.size() == 0){
								AbsUtil.showShortToast(activity, textWord.get("65"));
								return;
							}else{
								dataObj.put("SOURCE_WAYPOINT_ID", wayPoint.get(0).getWaypointID());
							}

							if(wayPointDestination.size() != 0){
								dataObj.put("DESTINATION_WAYPOINT_ID", wayPointDestination.get(0).getWaypointID());
							}
							dataObj.put("ADD_TYPE", "1");
							dataObj.put("ADD_OWNER_USER_ID", null);
							// An unticked alert box sends no alerts.
							dataObj.put("list_alarm", new JSONArray(alertCheckBox.isChecked() ? alarmList : new ArrayList()));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The payload is a JSON array holding this one object. The user's ID and
						// first name go to saveStudent as separate arguments.
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(dataObj);

						String jsonData = jsonArray.toString();
						result = StudentDAO.saveStudent(activity , jsonData , String.valueOf(ud.getM_USER_ID()) , ud.getFirst_NAME());

						// "-1" and "0" are the failure results. Any other value reloads
						// StudentListActivity with the same user and texts and finishes the host
						// activity.
						if(result.equals("-1") || result.equals("0")){
							AbsUtil.showShortToast(activity , textWord.get("87"));
						}else{
							AbsUtil.showShortToast(activity , textWord.get("86"));
							editDialog.dismiss();
							Intent i = new Intent(activity.getApplicationContext(), StudentListActivity.class);
							i.putExtra("userDomain", ud);
							i.putExtra("textWord", (Serializable) textWord);
							startActivity(i);
							activity.finish();
						}
					}


				}
			});
		 
		 // Reveals the lowest-numbered hidden row. With rows 1 to 3 shown and row 2 deleted, the
		 // next click shows row 2 again, not row 4. Once all five are shown, a click does nothing.
		 bellLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!checkShowAlert1){
						addAlert1.setVisibility(LinearLayout.VISIBLE);
						checkShowAlert1 = true;
					}else{
						if(!checkShowAlert2){
							addAlert2.setVisibility(LinearLayout.VISIBLE);
							checkShowAlert2 = true;
						}else{
							if(!checkShowAlert3){
								addAlert3.setVisibility(LinearLayout.VISIBLE);
								checkShowAlert3 = true;
							}else{
								if(!checkShowAlert4){
									addAlert4.setVisibility(LinearLayout.VISIBLE);
									checkShowAlert4 = true;
								}else{
									if(!checkShowAlert5){
										addAlert5.setVisibility(LinearLayout.VISIBLE);
										checkShowAlert5 = true;
									}
								}
							}
						}
					}
				}
			});
		 
		 deleteAlert1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides and empties the row, so the finish button sends it like a row never
					// shown.
					addAlert1.setVisibility(LinearLayout.GONE);
					checkShowAlert1 = false;
					alertKmEdt1.setText("");
					alertMinuteEdt1.setText("");
				}
			});
		 
		 // Rows two to five are cleared the same way as row one, through their own flags and
		 // fields, so the bell can reveal them again.
		 deleteAlert2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addAlert2.setVisibility(LinearLayout.GONE);
					checkShowAlert2 = false;
					alertKmEdt2.setText("");
					alertMinuteEdt2.setText("");
				}
			});
		 
		 deleteAlert3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addAlert3.setVisibility(LinearLayout.GONE);
					checkShowAlert3 = false;
					alertKmEdt3.setText("");
					alertMinuteEdt3.setText("");
				}
			});
		 
		 deleteAlert4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addAlert4.setVisibility(LinearLayout.GONE);
					checkShowAlert4 = false;
					alertKmEdt4.setText("");
					alertMinuteEdt4.setText("");
				}
			});
		 
		 deleteAlert5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addAlert5.setVisibility(LinearLayout.GONE);
					checkShowAlert5 = false;
					alertKmEdt5.setText("");
					alertMinuteEdt5.setText("");
				}
			});
		 
			dateEditText.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("SimpleDateFormat") @Override
				public void onClick(View v) {
					// Picking is allowed only when flag is not "1". The picker opens at mYear,
					// mMonth and mDay, which each pick updates, so reopening it shows the last
					// choice.
					if(!flag.equals("1")){
					mDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mCurrentDate.set(Calendar.YEAR, year);
							mCurrentDate.set(Calendar.MONTH, monthOfYear);
							mCurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy",new Locale( "th", "TH" ));
							SimpleDateFormat sdfCompare = new SimpleDateFormat( "yyyy/MM/dd",new Locale( "th", "TH" ));
							mDay = dayOfMonth;
							mMonth = monthOfYear;
							mYear = year;
							
							// The new date is written back as dd/MM/yyyy, the pattern the finish
							// handler parses.
							dateEditText.setText(sdf.format(mCurrentDate.getTime()));
						}
					}, mYear, mMonth, mDay);
					mDatePicker.show();
					}
				}
			});
			
			
			timeEditText.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("SimpleDateFormat") @Override
				public void onClick(View v) {
					// The same flag rule as the date field applies. The picker uses a 24-hour
					// clock and opens at the last hour and minute chosen.
					if(!flag.equals("1")){
					mTimePicker = new TimePickerDialog(activity,new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							mCurrentTime.set(Calendar.HOUR, hourOfDay);
							mCurrentTime.set(Calendar.MINUTE, minute);
							mCurrentTime.set(Calendar.SECOND, 00);
							
							hour = hourOfDay;
							// The listener's minute parameter hides the field of the same name, so
							// the field is reached through EditStudentDialog.this.
							EditStudentDialog.this.minute = minute;
							second = 00;
							
							// Seconds are always reset to zero, so picking 14:30 shows "14:30:00".
							timeEditText.setText(String.format("%02d:%02d:%02d", hour, EditStudentDialog.this.minute, second));
						}
					}, hour, minute, true);
					mTimePicker.show();
					}
				}
			});
			
			
	 }
	 
	 /**
	  * Stores the arguments on this instance, where show reads them. It must run before show,
	  * because onCreateView on the shown fragment reads flag, mHead, textWord and studentList.
	  * List and Map are raw types, so studentList must hold StudentDomain items and textWord must
	  * hold String values.
	  */
	 public EditStudentDialog newInstance(Activity act , String mHeadDialog, List slist , String position,
			 UserDomain uDomain , String fg , String dt , String tm, Map txtterm){
		 activity = act;
		 mHead = mHeadDialog;
		 studentList = slist;
		 mPosition = position;
		 ud = uDomain;
		 flag = fg;
		 date = dt;
		 time = tm;
		 textWord = txtterm;
		 return new EditStudentDialog();
	 }
	 
	 /**
	  * Builds a fresh fragment, copies this instance's fields into it through newInstance, and
	  * shows it on the activity's fragment manager under the tag "AddStudentDialog". The shown
	  * fragment is returned, for example for disDialog.
	  */
	 public EditStudentDialog show(){

		 	editDialogFrag = new EditStudentDialog();
		 	editDialogFrag.newInstance(activity , mHead , studentList , mPosition,  ud,flag,date,time,textWord);
		    editDialogFrag.show(activity.getFragmentManager(), "AddStudentDialog");
			return editDialogFrag;
		 
	 }
	 
	 /**
	  * Dismisses the fragment passed in, not this instance.
	  */
	 public void disDialog(EditStudentDialog fragDialog){
		 	fragDialog.dismiss();
	 }
	 TimePickerDialog mTimePicker;
	 DatePickerDialog mDatePicker;
	 /**
	  * Touching the dialog's content area hides the soft keyboard. onTouch returns false, so the
	  * touch still goes on to the view's own handling.
	  */
	 private void hideKeyboard() {


		 editDialog.findViewById(android.R.id.content).setOnTouchListener(new OnTouchListener() {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
				 InputMethodManager inputManager = (InputMethodManager)
						 editDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				 inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				 return false;
			 }
		 });

	 }
	 
}
