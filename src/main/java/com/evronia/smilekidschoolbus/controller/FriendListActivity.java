/*
 * Shows a signed-in user's friends in three collapsible sections: current friends in a
 * RecyclerView, and two ListViews for the pending-acceptance and request lists. onCreate reads the
 * user and a table of display strings from the launching intent, then getFriend fetches all three
 * lists on a worker thread. Back on the UI thread it builds the adapters before setText, which
 * reads their item counts for the button labels. Swiping a friend row offers Delete, which asks
 * for confirmation and calls deleteFriend; the row is removed only when the DAO call reports
 * success. A connectivity receiver stays registered from onCreate until onDestroy.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import com.evronia.smilekidschoolbus.adapter.FriendRecyclerAdapter;
import com.evronia.smilekidschoolbus.adapter.FriendRequestAdapter;
import com.evronia.smilekidschoolbus.adapter.WaitAcceptFriendAdapter;
import com.evronia.smilekidschoolbus.dao.FriendDAO;
import com.evronia.smilekidschoolbus.dialog.AddFriendDialog;
import com.evronia.smilekidschoolbus.dialog.LoadingDialog;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.evronia.smilekidschoolbus.util.NetworkStatusReceiver;
import com.evronia.smilekidschoolbus.util.SwipeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListActivity extends AppCompatActivity {
    /**
     * Kept as a Context for listeners and runnables, where `this` would mean the anonymous class
     * instead of the activity.
     */
    private Activity activity = FriendListActivity.this;
    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * One dialog object is reused for every Add Friend tap; newInstance reconfigures it each time
     * before it is shown.
     */
    private final AddFriendDialog dialog = new AddFriendDialog();
    private TextView pageTxt,addFriendTxt;
    private RelativeLayout mDrawerList;
    private DrawerLayout mDrawerLayout;
    private UserDomain ud;
    private ImageView menuImage,refreshImage;
    private MenuTabActivity menuTabActivity;
    private LoadingDialog dialogFragLoading;
    private Button addFriendButton,myFriendButton,waitAcceptButton,requestFriendButton;
    private ImageView arrowImageFriend,arrowImageWaitAcceptFriend,arrowImageRequestFriend;
    /**
     * Each hide flag is true while its section is collapsed; the matching button click flips the
     * flag, the arrow and the section's visibility together.
     */
    boolean hideListViewFriend = true;
    boolean hideListViewWaitAccept = true;
    boolean hideListViewRequestFriend = true;
    private RecyclerView recyclerView;
    private ListView listViewWaitAcceptFriend,listViewRequestFriend,listViewFriend;

    private FriendRecyclerAdapter myFriendRecyclerAdapter;
    private WaitAcceptFriendAdapter adapterWaitAcceptFriend;
    private FriendRequestAdapter adapterRequestFriend;

    /**
     * Holds the DAO result, where "0" is the wait-accept list, "1" the request list and "2" the
     * friend list.
     */
    Map<String, String> result = new HashMap<String, String>();

    /**
     * Each wrapper list receives one entry per getFriend run and is read back at index 0, so the
     * code relies on getFriend running once per activity instance.
     */
    List resultFriend = new ArrayList();
    List resultWaitAccept = new ArrayList();
    List resultRequest = new ArrayList();

    /**
     * These are the lists the adapters display; deleteFriend also removes entries from
     * getFromResultFriend in place, so it must stay the same list the friend adapter holds.
     */
    List<Map> getFromResultFriend = new ArrayList<Map>();
    List<Map> getFromResultWaitAccept = new ArrayList<Map>();
    List<Map> getFromResultRequest = new ArrayList<Map>();

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    BroadcastReceiver networkStatusReceiver = NetworkStatusReceiver.getInstance();
    private LoadingDialog ld = new LoadingDialog();
    /**
     * Display strings looked up by numeric keys such as "92"; resetTextWord replaces the whole
     * map.
     */
    private Map<String, String> textWord = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendlist);
        bindWidget();
        prepareDataFromLoginPage(getIntent());
        // ld must be set up before getFriend, because getFriend calls ld.show() straight away.
        ld.newInstance(activity, "");
        setOnClick();
        // Starts the only load of the three lists; a refresh restarts the activity rather than
        // calling this again.
        getFriend();

        registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStatusReceiver);
        super.onDestroy();
    }

    /**
     * Both extras are needed: getFriend reads the user id from ud on the worker thread, and every
     * label and toast reads from textWord.
     */
    private void prepareDataFromLoginPage(Intent intent){
        ud = (UserDomain) intent.getSerializableExtra("userDomain");
        textWord = (Map<String, String>) intent.getSerializableExtra("textWord");
    }

    /**
     * Pushes a new string table to the labels and all three adapters. It assumes getFriend's UI
     * callback has already run, because the adapters are created there and are null before it. The
     * friend adapter also gets the current friend list, so any rows deleted so far stay deleted.
     */
    public void resetTextWord(Map newTextWord){
        this.textWord = newTextWord;

        setText();
        myFriendRecyclerAdapter.setNewData(newTextWord, getFromResultFriend);
        myFriendRecyclerAdapter.notifyDataSetChanged();

        adapterWaitAcceptFriend.setNewData(newTextWord);
        adapterWaitAcceptFriend.notifyDataSetChanged();

        adapterRequestFriend.setNewData(newTextWord);
        adapterRequestFriend.notifyDataSetChanged();
    }

    private void bindWidget() {
        pageTxt = (TextView) findViewById(R.id.pageTxt);
        addFriendTxt = (TextView) findViewById(R.id.addFriendTxt);
        menuImage = (ImageView) findViewById(R.id.menuFriendListImg);
        refreshImage = (ImageView) findViewById(R.id.refreshFriendImg);

        mDrawerList = (RelativeLayout) findViewById(R.id.left_drawer_friendList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_friendList);
        // Starts with the side menu shut; the menu image opens it on demand.
        mDrawerLayout.closeDrawer(mDrawerList);

        //Friend
        addFriendButton = (Button) findViewById(R.id.addFriendBtn);
        arrowImageFriend = (ImageView)findViewById(R.id.arrowImg);
        myFriendButton = (Button) findViewById(R.id.myFriendBtn);
        recyclerView = (RecyclerView) findViewById(R.id.friendRecycleView);

        //WaitAccept
        waitAcceptButton = (Button) findViewById(R.id.waitAcceptBtn);
        arrowImageWaitAcceptFriend = (ImageView)findViewById(R.id.arrowImgWaitAccept);
        listViewWaitAcceptFriend = (ListView)findViewById(R.id.ListViewWaitAccept);

        //Request
        requestFriendButton = (Button) findViewById(R.id.friendRequestBtn);
        arrowImageRequestFriend = (ImageView) findViewById(R.id.arrowImgFriendRequest);
        listViewRequestFriend = (ListView) findViewById(R.id.ListViewFriendRequest);

    }

    /**
     * Each button label gets its section's row count, so a label text with three friends becomes
     * "<text> (3)". This reads recyclerView.getAdapter(), so it may only run after
     * setDataFriendList has set the adapter.
     */
    private void setText(){
        addFriendTxt.setText(textWord.get("92")+" ");
        pageTxt.setText(textWord.get("48"));

        myFriendButton.setText(textWord.get("89")+" ("+recyclerView.getAdapter().getItemCount()+")");
        waitAcceptButton.setText(textWord.get("91")+" ("+listViewWaitAcceptFriend.getCount()+")");
        requestFriendButton.setText(textWord.get("90")+" ("+listViewRequestFriend.getCount()+")");
    }

    /**
     * Fetches all three lists with one blocking DAO call off the UI thread and shows a loading
     * dialog until the views are filled.
     */
    private void getFriend(){
        //show loading
        dialogFragLoading = ld.show();
        new Thread(new Runnable() {
            public void run() {
                result = FriendDAO.getFriendAll(activity, ud.getM_USER_ID());
                resultWaitAccept.add(result.get("0"));
                resultRequest.add(result.get("1"));
                resultFriend.add(result.get("2"));
                // The casts assume each map value is a list of row maps; element 0 is taken
                // because each wrapper list got exactly one entry just above.
                getFromResultFriend = (List<Map>) resultFriend.get(0);
                getFromResultWaitAccept = (List<Map>) resultWaitAccept.get(0);
                getFromResultRequest = (List<Map>) resultRequest.get(0);
                // Adapters and views are only touched from the UI thread; setText comes last
                // because it counts rows in the adapters set by the three calls before it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        setDataFriendList();
                        setDataAcceptList();
                        setDataRequest();
                        setText();
                        //disable loading
                        ld.disDialog(dialogFragLoading);
                    }
                });
            }
        }).start();
    }

    //แสดง Data มิตรสหาย
    private void setDataFriendList() {
        //set ให้ adapter สำหรับ listview
        myFriendRecyclerAdapter = new FriendRecyclerAdapter(activity, getFromResultFriend,listViewFriend,ud,textWord);
        //set ให้แสดง data เป็น grid มี 1 แถว ลำดับแนวตั้ง
        GridLayoutManager manager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        // A grid with a span count of 1 lays the friends out as a single vertical column.
        recyclerView.setLayoutManager(manager);
        //ใส่ data
        recyclerView.setAdapter(myFriendRecyclerAdapter);

        // Added after the adapter is in place, so the swipe handling works on rows that already
        // exist.
        swipeDelete();
    }

    private void swipeDelete(){
        // The helper is built over recyclerView and asks this subclass for the buttons under a
        // swiped row; each row gets one red Delete button.
        SwipeHelper swipeHelper = new SwipeHelper(this, recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        "Delete",
                        0,
                        Color.parseColor("#FF3C30"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                alertDialog.setMessage(textWord.get("70")+" "+getFromResultFriend.get(pos).get("FRIEND_NICKNAME")+" "+textWord.get("71"));
                                alertDialog.setPositiveButton(textWord.get("131"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteFriend(pos);
                                    }
                                });

                                // The negative button adds no action of its own and only lets the
                                // dialog close.
                                alertDialog.setNegativeButton(textWord.get("74"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                ));
            }
        };

    }

    /**
     * Deletes the friend at pos through the DAO on a worker thread, then updates the list on the
     * UI thread. pos must still point at the same row in getFromResultFriend when the callback
     * runs.
     */
    private void deleteFriend(final int pos){
        //show loading
        dialogFragLoading = ld.show();

        new Thread(new Runnable() {
            public void run() {
                // Both ids come from the row's map; concatenating with "" turns the values into
                // strings, and a null value becomes the text "null".
                final String resultDelete = FriendDAO.deleteFriend(activity, "" + getFromResultFriend.get(pos).get("M_USER_ID"), "" + getFromResultFriend.get(pos).get("M_USER_ID_FRIEND"));
                runOnUiThread(new Runnable() {
                    public void run() {
                        //disable loading
                        ld.disDialog(dialogFragLoading);
                        //เช็คว่าลบได้ไหม ถ้าได้ลบข้อมูลไปแสดงผลใหม่ พร้อมบอกว่าลบสำเร็จ
                        if (Integer.parseInt(resultDelete) > 0) {
                            // The entry is removed from the list before notifyItemRemoved, so the
                            // adapter's count already matches the animation; setText then updates
                            // the label count, for example from (5) to (4).
                            getFromResultFriend.remove(pos);
                            myFriendRecyclerAdapter.setNewData(textWord, getFromResultFriend);
                            myFriendRecyclerAdapter.notifyItemRemoved(pos);
                            setText();
                            AbsUtil.showShortToast(activity, textWord.get("86"));
                        } else {
                            AbsUtil.showShortToast(activity, textWord.get("87"));
                        }
                    }
                });
            }
        }).start();

    }

    //แสดง Data ที่รอการยอมรับ
    private void setDataAcceptList() {
        adapterWaitAcceptFriend = new WaitAcceptFriendAdapter(this, getFromResultWaitAccept, listViewFriend, textWord);
        listViewWaitAcceptFriend.setAdapter(adapterWaitAcceptFriend);
    }

    //แสดง มิตรสหายที่รอยอมรับ
    private void setDataRequest() {
        // Unlike the wait-accept adapter, the request adapter is also given ud.
        adapterRequestFriend = new FriendRequestAdapter(this, getFromResultRequest, listViewFriend, ud, textWord);
        listViewRequestFriend.setAdapter(adapterRequestFriend);
    }
    //dial
    public void Tel(String telNumber){
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself, so it needs no CALL_PHONE permission.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telNumber));
        activity.startActivity(dial);
    }

    private void setOnClick(){
        menuImage.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // A new menu object is built on each tap, tagged
                                             // "friendList", and the friend entry is painted
                                             // orange to mark the current page.
                                             menuTabActivity = new MenuTabActivity(activity,mDrawerList,ud,textWord,"friendList");
                                             mDrawerLayout.openDrawer(mDrawerList);
                                             menuTabActivity.friendMenuButton.setBackground(activity.getResources().getDrawable(R.drawable.bt_menu_orange));
                                         }
                                     }
        );

        addFriendButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   // The dialog is reconfigured with title string "92"
                                                   // and the current user and strings before every
                                                   // show.
                                                   dialog.newInstance(activity,textWord.get("92"),ud,textWord);
                                                   dialog.setCancelable(true);
                                                   dialog.show();

                                               }
                                           }
        );

        myFriendButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  // First tap after creation shows the friend list and
                                                  // turns the arrow up; the next tap hides it again.
                                                  if (hideListViewFriend == true) {
                                                      arrowImageFriend.setImageResource(R.drawable.up_arrow);
                                                      recyclerView.setVisibility(View.VISIBLE);
                                                      hideListViewFriend = false;

                                                  } else {
                                                      arrowImageFriend.setImageResource(R.drawable.down_arrow);
                                                      recyclerView.setVisibility(View.GONE);
                                                      hideListViewFriend = true;
                                                  }

                                              }
                                          }
        );

        waitAcceptButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Same toggle as the friend section, applied to the
                                                    // wait-accept list.
                                                    if (hideListViewWaitAccept == true) {
                                                        arrowImageWaitAcceptFriend.setImageResource(R.drawable.up_arrow);
                                                        listViewWaitAcceptFriend.setVisibility(View.VISIBLE);
                                                        hideListViewWaitAccept = false;

                                                    } else {
                                                        arrowImageWaitAcceptFriend.setImageResource(R.drawable.down_arrow);
                                                        listViewWaitAcceptFriend.setVisibility(View.GONE);
                                                        hideListViewWaitAccept = true;
                                                    }

                                                }
                                            }
        );

        requestFriendButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       // Same toggle, applied to the request list.
                                                       if (hideListViewRequestFriend == true) {
                                                           arrowImageRequestFriend.setImageResource(R.drawable.up_arrow);
                                                           listViewRequestFriend.setVisibility(View.VISIBLE);
                                                           hideListViewRequestFriend = false;

                                                       } else {
                                                           arrowImageRequestFriend.setImageResource(R.drawable.down_arrow);
                                                           listViewRequestFriend.setVisibility(View.GONE);
                                                           hideListViewRequestFriend = true;
                                                       }

                                                   }
                                               }
        );

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh only happens with a connection; otherwise toast "119" is shown and the
                // current data stays.
                if (AbsUtil.isInternetAvailable(activity)==false) {
                    AbsUtil.showShortToast(activity, textWord.get("119"));
                }else {
                    // Finishing and restarting with the same intent runs onCreate again, so all
                    // three lists load afresh with the same extras.
                    finish();
                    startActivity(getIntent());
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // The second press within the window exits normally.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        AbsUtil.showShortToast(activity, textWord.get("134"));

        // The Handler is created on the UI thread, so the reset runs there 2000 ms after the first
        // press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
