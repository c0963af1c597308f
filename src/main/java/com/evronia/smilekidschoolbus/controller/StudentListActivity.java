/*
 * Shows the logged-in user's students in a one-column RecyclerView. onCreate reads the user and a
 * text map from the launching Intent, binds views, fills labels, builds the drawer menu, wires
 * clicks and then loads students on a background thread through StudentDAO. When the load
 * finishes, setDataList builds the adapter and attaches swipe-to-delete. A successful delete and
 * the refresh button both relaunch this activity with the same "userDomain" and "textWord" extras,
 * and the map button and goToMap open MapViewActivity with them. A network-status receiver is
 * registered for the activity's lifetime.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.adapter.StudentRecyclerAdapter;
import com.evronia.smilekidschoolbus.dao.StudentDAO;
import com.evronia.smilekidschoolbus.dialog.AddStudentDialog;
import com.evronia.smilekidschoolbus.dialog.LoadingDialog;
import com.evronia.smilekidschoolbus.domain.StudentDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.evronia.smilekidschoolbus.util.NetworkStatusReceiver;
import com.evronia.smilekidschoolbus.util.SwipeHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentListActivity extends AppCompatActivity {

    /**
     * Set true by the first back press and reset by a Handler after 2000 ms, so a second press
     * inside that window leaves the page.
     */
    boolean doubleBackToExitPressedOnce = false;
    private Activity activity;
    private TextView pageTxt,checkNetServerText;
    private TextView addStudentTxtBtn, viewMapTxtBtn;
    private Button addStudentButton, viewMapButton;
    private ImageView menuImage, refreshImage;
    /**
     * One dialog instance is reused for every add-student click; onActivityResult writes scan
     * results into AddStudentDialog's static studentNoEditText.
     */
    private final AddStudentDialog dialog = new AddStudentDialog();
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
    private MenuTabActivity menuTabActivity;
    private UserDomain ud;
    /**
     * Replaced as a whole by each load; swipe positions and goToMap positions index into it, so
     * they match the adapter only while it holds the list the adapter was built from.
     */
    List<StudentDomain> studentList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ListView listView;
    private StudentRecyclerAdapter myStudentRecyclerAdapter;
    private LoadingDialog ld = new LoadingDialog();
    /**
     * Maps numeric string keys to display texts; a key that is absent yields null from get, which
     * then reaches setText or dialog builders.
     */
    private Map<String, String> textWord = new HashMap<>();
    private LoadingDialog dialogFragLoading;
    /**
     * Written on the worker thread in deleteStudent and read in the UI-thread runnable that
     * follows; "1" means the delete succeeded.
     */
    private String resultDelete="";

    /**
     * Registered in onCreate and unregistered in onDestroy, so each registration has a matching
     * removal.
     */
    BroadcastReceiver networkStatusReceiver = NetworkStatusReceiver.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentlist);

        activity = StudentListActivity.this;
        AbsUtil.setActivity(activity);

        // Must run before setText, setMenuTab and getStudent, which read textWord and ud; both
        // extras must be present, since setText dereferences textWord and the load dereferences
        // ud.
        prepareDataFromLoginPage(getIntent());
        // Views are bound before setText writes labels into them.
        bindWidget();

        // The loading dialog is prepared here because getStudent, called below, calls ld.show().
        ld.newInstance(activity,"");
        setText();
        setMenuTab();
        setOnClick();
        getStudent();

        //NetworkStatus
        registerReceiver(networkStatusReceiver , new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onDestroy()
    {

        unregisterReceiver(networkStatusReceiver);

        super.onDestroy();
    }

    private void prepareDataFromLoginPage(Intent intent) {
        ud = (UserDomain) intent.getSerializableExtra("userDomain");
        // Unchecked cast of the Serializable extra; the sender puts a Map<String, String> under
        // this key.
        textWord = (Map<String, String>) intent.getSerializableExtra("textWord");
    }

    private void bindWidget() {
        pageTxt = (TextView) findViewById(R.id.pageTxt);

        menuImage = (ImageView) findViewById(R.id.menuStudentImg);
        refreshImage = (ImageView) findViewById(R.id.refreshStudentImg);

        addStudentButton = (Button) findViewById(R.id.addStudentBtn);
        addStudentTxtBtn = (TextView) findViewById(R.id.addStudentTxtBtn);
        viewMapButton = (Button) findViewById(R.id.viewMapBtn);
        viewMapTxtBtn = (TextView) findViewById(R.id.viewMapTxtBtn);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_studentList);
        mDrawerList = (RelativeLayout) findViewById(R.id.left_drawer_studentList);
        recyclerView = (RecyclerView) findViewById(R.id.studentRecycleView);

    }


    //Applies a new set of texts to the page and the list
    public void resetTextWord(Map<String,String> textWord){
        // Only valid after setDataList has created myStudentRecyclerAdapter; before the first load
        // completes the adapter field is still null.
        this.textWord = textWord;
        setText();
        myStudentRecyclerAdapter.setNewData(textWord);
        myStudentRecyclerAdapter.notifyDataSetChanged();
    }

    private void setText() {
        addStudentTxtBtn.setText(textWord.get("66"));
        // The map label gets a trailing space appended after the looked-up text.
        viewMapTxtBtn.setText(textWord.get("67") + " ");
        pageTxt.setText(textWord.get("46"));
    }

    private void setMenuTab() {
        // The "studentList" argument names this page for the menu; its button is then highlighted
        // orange and the drawer is closed so the page starts with it hidden.
        menuTabActivity = new MenuTabActivity(activity, mDrawerList, ud, textWord, "studentList");
        menuTabActivity.studentListMenuButton.setBackground(AbsUtil.setImageInDrawableFromString(activity,"bt_menu_orange"));
        mDrawerLayout.closeDrawer(mDrawerList);
    }


    //This function is use to show Student Infomation on the List
    public void getStudent() {

            // The loading dialog is shown before the thread starts and dismissed in the UI
            // callback only after the list is set.
            dialogFragLoading = ld.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The DAO call runs off the main thread; the field it assigns is read
                    // afterwards on the UI thread.
                    studentList = StudentDAO.getStudent(activity, ud.getM_USER_ID());

                    //Set Data List in main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be touched on the UI thread, which is why the adapter
                            // is set inside runOnUiThread.
                            setDataList();

                            ld.disDialog(dialogFragLoading);
                        }
                    });
                }
            }).start();

    }


    private void setDataList() {

        // A new adapter is built on every load instead of updating an existing one.
        myStudentRecyclerAdapter = new StudentRecyclerAdapter(this, studentList, listView, ud, textWord);

        // Span count 1 with vertical orientation makes the grid behave as a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(myStudentRecyclerAdapter);

        swipeDelete();

    }



    private void swipeDelete() {

        // The anonymous SwipeHelper supplies one red delete button per swiped row; its label is
        // text "76".
        new SwipeHelper(this, recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        textWord.get("76"),
                        0,
                        Color.parseColor("#FF3C30"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                // pos is the swiped row's index in studentList; the message is
                                // text "70", first name, last name and text "71" joined by spaces.
                                builder.setMessage(textWord.get("70") + " " + studentList.get(pos).getFirstName() + " " + studentList.get(pos).getLastName() + " " + textWord.get("71"));

                                builder.setPositiveButton(textWord.get("131"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletion happens only after confirmation; pos is
                                        // captured from the swipe, so the list must be unchanged
                                        // until the user confirms.
                                        deleteStudent(pos);
                                    }
                                });

                                // The negative button has an empty handler, so it only closes the
                                // dialog.
                                builder.setNegativeButton(textWord.get("74"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                                builder.show();

                            }
                        }
                ));
            }
        };
    }

    private void deleteStudent(final int pos) {

        dialogFragLoading = ld.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The student's user id and worker id identify the record to delete; the DAO
                // returns a status string.
                resultDelete = StudentDAO.deleteStudent(activity, studentList.get(pos).getM_user_id(),studentList.get(pos).getWorkerID());

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        ld.disDialog(dialogFragLoading);

                        // On success the page is relaunched with the same extras, which reloads
                        // the list from the DAO instead of removing the row locally; any other
                        // result shows text "87".
                        if(resultDelete.equals("1")){
                            AbsUtil.showShortToast(activity, textWord.get("86"));

                            Intent intent = new Intent(activity.getApplicationContext(), StudentListActivity.class);
                            intent.putExtra("textWord", (Serializable) textWord);
                            intent.putExtra("userDomain", ud);

                            activity.startActivity(intent);
                            // Finishing this instance keeps only the relaunched copy on the back
                            // stack.
                            activity.finish();

                        }else{
                            AbsUtil.showShortToast(activity, textWord.get("87"));
                        }

                    }

                });
            }
        }).start();


    }


    //This function is use to Click when you touch any button
    private void setOnClick() {

        menuImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                }
        );

        addStudentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // newInstance re-initialises the shared dialog on each click, titled with text
                // "66".
                dialog.newInstance(activity,textWord.get("66"),ud, textWord);
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        viewMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //open the map if Internet Enabled
                if(AbsUtil.isInternetAvailable(activity) == true) {
                    Intent intent = new Intent(getApplicationContext(), MapViewActivity.class);
                    intent.putExtra("textWord", (Serializable) textWord);
                    intent.putExtra("userDomain", ud);

                    startActivity(intent);
                    // finish() removes this page, so going back from the map does not return here.
                    finish();

                }else{
                    AbsUtil.showShortToast(activity, textWord.get("119"));
                }

            }
        });

        //Refresh the Page
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //refresh if Internet Enabled
                if(AbsUtil.isInternetAvailable(activity) == true) {
                    //Refresh Page
                    finish();
                    // Relaunching with the original Intent reruns onCreate with the same extras,
                    // which reloads the students.
                    startActivity(getIntent());
                }else{
                    AbsUtil.showShortToast(activity, textWord.get("119"));
                }
            }
        });


    }

    /**
     * Does nothing when either coordinate is an empty string. For latitude "13.75" and longitude
     * "100.50" the map gets LatLng(13.75, 100.50) under "latLngSetCamera". A non-numeric value
     * makes parseDouble throw NumberFormatException.
     */
    public void goToMap(Integer position){

        if(!studentList.get(position).getLatitude().equals("") && !studentList.get(position).getLongitude().equals("")){
            LatLng latLngSetCamera = new LatLng(Double.parseDouble(studentList.get(position).getLatitude()),Double.parseDouble(studentList.get(position).getLongitude()));
            Bundle args = new Bundle();
            args.putParcelable("latLngSetCamera", latLngSetCamera);
            Intent intent = new Intent(getApplicationContext(), MapViewActivity.class);

            intent.putExtra("textWord", (Serializable) textWord);
            intent.putExtra("userDomain", ud);
            intent.putExtras(args);
            startActivity(intent);
            finish();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanningResult != null) {
            // Null contents means the scan was cancelled, which is reported with text "16".
            if (scanningResult.getContents() == null) {
                AbsUtil.showShortToast(activity, textWord.get("16"));
            } else {
                String scanContent = scanningResult.getContents();

                // Writes into AddStudentDialog's static field, so the add-student dialog must
                // already have created that field.
                AddStudentDialog.studentNoEditText.setText(scanContent);
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            // A second press inside the window falls through to the default back behaviour.
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;

            AbsUtil.showShortToast(activity, textWord.get("134"));

            // After 2000 ms the flag resets, so a later single press only shows the text "134"
            // hint again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

}
