/*
 * Runs the login screen: it loads the label texts for the current language, tries a silent login
 * with saved credentials, and otherwise waits for the user to log in. Labels live in the textWord
 * map, keyed by numeric string IDs and read from the local database for the "langID" preference
 * (default "2"). Each login runs LoginDAO.doLogin on a worker thread and handles the result on the
 * UI thread. A successful login saves the phone, password and the web address, port and name, then
 * toNextPage picks the next screen from the "NotiFriend" preference. The MY_PREFERENCE
 * preferences, textWord, uds and dialogFrag are shared by all these steps.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.LoginDAO;
import com.evronia.smilekidschoolbus.dao.TextWordDAO;
import com.evronia.smilekidschoolbus.dialog.ForgetPassDialog;
import com.evronia.smilekidschoolbus.dialog.LoadingDialog;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.evronia.smilekidschoolbus.util.NotificationUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    /**
     * Alias of this, used as the Context for utility calls and inside the anonymous classes below.
     */
    Activity activity = this;
    private Button loginButton,regButton;
    private TextView forgetPassTxt;
    private EditText userEdt,passEdt;
    private ImageView changeLangImg;
    private SharedPreferences sharedpreferences;
    private String username, password;
    /**
     * Holds the dialog returned by ld.show(). Each path that ends a login or text load passes it
     * to ld.disDialog, so it must be set before those paths run.
     */
    private LoadingDialog dialogFrag;
    private UserDomain uds = new UserDomain();
    AlertDialog.Builder alertDialog;
    private boolean checkInternet;
    /**
     * True only during the 2-second window after a first back press.
     */
    boolean doubleBackToExitPressedOnce = false;
    private String TAG = "LoginActivity";
    private LoadingDialog ld = new LoadingDialog();
    /**
     * Label texts in the current language, such as "3" for the login button. Each load replaces
     * the whole map, and the map is handed to the next activities as a Serializable extra.
     */
    private Map<String, String> textWord = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // MainActivity uses the same file name, so values it writes here, such as "NotiFriend",
        // are visible to this screen.
        sharedpreferences = getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
        NotificationUtil.createNotificationChannelId(activity);

        AbsUtil.checkPermissions(activity);
        bindWidget();
        // Must run before loadTextWord, because that task's onPreExecute calls ld.show().
        ld.newInstance(activity, "");
        // setText, which the loading task runs, writes to the widgets bound just above.
        loadTextWord();
        setOnClick();
        setImg();
        hideKeyboard();
    }

    private void loadTextWord() {
        checkInternet = AbsUtil.checkInternet(activity);
        // Offline path: reads only the local database and shows a toast with word "120", or the
        // built-in Thai text when the map is null or empty. It neither calls setText nor tries the
        // stored login.
        if (!checkInternet) {
            textWord = TextWordDAO.getTextWordDB(activity, sharedpreferences.getString("langID", "2"));
            String message = "ไม่สามารถเชื่อมต่ออินเทอร์เน็ตได้";
            if (textWord != null && textWord.size() != 0) {
                message = textWord.get("120");
            }
            AbsUtil.showShortToast(activity, message);
        } else {
            // Online path: the loading dialog opens in onPreExecute and the database work runs off
            // the UI thread. Then setText and skipLogin run on the UI thread, and skipLogin is
            // what closes the dialog.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    dialogFrag = ld.show();
                }

                @Override
                protected String doInBackground(Void... params) {
                    textWord = TextWordDAO.getTextWordDB(activity, sharedpreferences.getString("langID", "2"));
                    if (textWord == null || textWord.size() == 0)
                        TextWordDAO.getTextWord(activity);
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    setText();
                    skipLogin();
                }
            }.execute();
        }
    }


    private void bindWidget(){
        changeLangImg = (ImageView) findViewById(R.id.changeLangImg);
        userEdt = (EditText) findViewById(R.id.userEdt);
        passEdt = (EditText) findViewById(R.id.passEdt);
        loginButton = (Button) findViewById(R.id.loginBtn);
        regButton = (Button) findViewById(R.id.regBtn);
        forgetPassTxt = (TextView) findViewById(R.id.forgetPassTxt);
    }

    /**
     * Reads the words for whatever langID is saved at call time, so callers must commit a language
     * change before calling.
     */
    private void setText(){
        textWord = TextWordDAO.getTextWordDB(activity, sharedpreferences.getString("langID", "2"));
        // The words may still be on their way into SQLite, so wait for them up to 3 s; when none
        // come (no server, no network) the screen goes on with what it has instead of freezing.
        for (long end = System.currentTimeMillis() + 3000; textWord.size() < 15 && System.currentTimeMillis() < end; ){
            textWord = TextWordDAO.getTextWordDB(activity, sharedpreferences.getString("langID", "2"));
        }
        // Word IDs: "51" user hint, "2" password hint, "3" login, "4" register, "5"
        // forgot-password link.
        userEdt.setHint(textWord.get("51"));
        passEdt.setHint(textWord.get("2"));
        loginButton.setText(textWord.get("3"));
        regButton.setText(textWord.get("4"));
        // String concatenation turns a missing word "5" into the text "null ".
        forgetPassTxt.setText(textWord.get("5") + "" +" ");
    }

    /**
     * Langid "1" shows united_states_txt and "2" shows thailand_txt; any other value leaves the
     * image as it is.
     */
    private void setImg(){
        if(sharedpreferences.getString("langID","2").equals("1"))
            changeLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.united_states_txt));
        else if (sharedpreferences.getString("langID","2").equals("2"))
            changeLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.thailand_txt));
    }

    /**
     * Auto-login using the "us" and "ps" values saved by an earlier successful login.
     */
    private void skipLogin(){
        username = sharedpreferences.getString("us", "");
        password = sharedpreferences.getString("ps", "");
        // If either saved value is blank, the dialog closes and the form stays empty for manual
        // entry.
        if(sharedpreferences.getString("us", "").equals("") || sharedpreferences.getString("ps", "").equals("")){
            ld.disDialog(dialogFrag);
        } else {
            userEdt.setText(username);
            passEdt.setText(password);
            // The saved server fields are blanked before the attempt; only the success branch
            // below writes and commits new ones.
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("urlWebAddress", "");
            editor.putString("urlWebPort", "");
            editor.putString("urlWebName", "");
            editor.commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a plain thread; the result is stored in the uds field and read back
                    // on the UI thread through runOnUiThread.
                    uds = LoginDAO.doLogin(activity, username, password, sharedpreferences);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (uds == null) {
                                ld.disDialog(dialogFrag);
                                // A null result shows word "43".
                                showAlert("", textWord.get("43"));
                            } else if (uds != null && !"".equals(uds.getPhone()) && !"".equals(uds.getStatus_LOGIN())) {
                                editor.putString("us", uds.getPhone());
                                editor.putString("ps", uds.getPassword());
                                Log.d(TAG, "uds.getStatus() : " + uds.getStatus_LOGIN());
                                // A status of 0 shows word "45" and stays on this screen. The "us"
                                // and "ps" puts above are only committed in the other branch.
                                if (uds.getStatus_LOGIN() == 0) {
                                    ld.disDialog(dialogFrag);
                                    showAlert("", textWord.get("45"));
                                } else {
                                    editor.putString("urlWebAddress", uds.getWebAddress());
                                    editor.putString("urlWebPort", uds.getWebPort());
                                    editor.putString("urlWebName", uds.getWebName());
                                    editor.commit();
                                    ld.disDialog(dialogFrag);
                                    toNextPage();
                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }

    private void setOnClick(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline clicks do nothing and show no message. An empty user or password field
                // shows word "45", the same word as a status-0 login.
                username = userEdt.getText().toString();
                password = passEdt.getText().toString();
                checkInternet = AbsUtil.checkInternet(activity);
                if(checkInternet == true) {
                    if(passEdt.getText().toString().equals("") || userEdt.getText().toString().equals("")) {
                        showAlert("", textWord.get("45"));
                    }else
                        doLogin();
                }

            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                // The register screen receives the current map, so its labels match the chosen
                // language.
                i.putExtra("textWord", (Serializable) textWord);
                startActivity(i);
            }
        });

        forgetPassTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPassDialog forgetPassDialog = new ForgetPassDialog();
                forgetPassDialog.newInstance(activity, "", textWord);
                forgetPassDialog.show();
            }
        });

        changeLangImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles "2" to "1", or otherwise "1" to "2", then commits before setText so that
                // setText reads the new language.
                if(sharedpreferences.getString("langID","2").equals("2")) {
                    changeLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.united_states_txt));
                    sharedpreferences.edit().putString("langID", "1").commit();
                    textWord = TextWordDAO.getTextWordDB(activity, sharedpreferences.getString("langID", "1"));
                    setText();
                }else if(sharedpreferences.getString("langID","1").equals("1")) {
                    changeLangImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.thailand_txt));
                    sharedpreferences.edit().putString("langID", "2").commit();
                    textWord = TextWordDAO.getTextWordDB(activity, sharedpreferences.getString("langID", "2"));
                    setText();
                }
            }
        });

    }

    /**
     * Same result handling as skipLogin, but it uses the typed username and password set by the
     * click handler and opens its own loading dialog.
     */
    private void doLogin() {
        dialogFrag = ld.show();
        final SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("urlWebAddress", "");
        editor.putString("urlWebPort", "");
        editor.putString("urlWebName", "");
        editor.commit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                uds = LoginDAO.doLogin(activity, username, password, sharedpreferences);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (uds == null) {
                            ld.disDialog(dialogFrag);
                            showAlert("", textWord.get("43"));
                        } else if (uds != null && !"".equals(uds.getPhone()) && !"".equals(uds.getStatus_LOGIN())) {
                            editor.putString("us", uds.getPhone());
                            editor.putString("ps", uds.getPassword());
                            Log.d(TAG, "uds.getStatus() : " + uds.getStatus_LOGIN());
                            if (uds.getStatus_LOGIN() == 0) {
                                ld.disDialog(dialogFrag);
                                showAlert("", textWord.get("45"));
                            } else {
                                editor.putString("urlWebAddress", uds.getWebAddress());
                                editor.putString("urlWebPort", uds.getWebPort());
                                editor.putString("urlWebName", uds.getWebName());
                                editor.commit();
                                ld.disDialog(dialogFrag);
                                toNextPage();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * An empty or "S" NotiFriend opens StudentListActivity, and "F" opens FriendListActivity. Both
     * reset the value to "" so the next login uses the default screen. Any other value starts
     * nothing and this screen stays. For example, "F" saved by MainActivity from a notification
     * link opens the friend list once.
     */
    private void toNextPage(){
        String getNotiFriend = sharedpreferences.getString("NotiFriend", "");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Intent i ;
        Log.d("NotiFriend", getNotiFriend);
        if(getNotiFriend.equals("") || getNotiFriend.equals("S")){
            editor.putString("NotiFriend", "");
            editor.commit();
            i = new Intent(getApplicationContext(), StudentListActivity.class);
            i.putExtra("userDomain", uds);
            i.putExtra("textWord", (Serializable) textWord);
            startActivity(i);
            // Finishing removes the login screen, so back from the next screen does not return
            // here.
            finish();
        }else if(getNotiFriend.equals("F")){
            editor.putString("NotiFriend", "");
            editor.commit();
            i = new Intent(getApplicationContext(), FriendListActivity.class);
            i.putExtra("userDomain", uds);
            i.putExtra("textWord", (Serializable) textWord);
            startActivity(i);
            finish();
        }
    }

    /**
     * The single button's listener is empty; pressing it only closes the dialog.
     */
    private void showAlert(String title, String body){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(body)
                .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    private void hideKeyboard(){
        // Returning false leaves the touch unconsumed, so it still reaches the views after the
        // keyboard hides.
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AbsUtil.hideKeyboard(activity);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first press arms the flag and shows word "134"; a second press within 2000 ms
        // performs the normal back action.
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
