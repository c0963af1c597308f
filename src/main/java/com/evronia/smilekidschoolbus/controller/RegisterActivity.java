/*
 * Runs the sign-up screen: it fills hints and button labels from the textWord map received from
 * the login screen, and collects the form fields and an optional profile photo. The photo comes
 * from the camera or a file picker and arrives in onActivityResult. Pressing register checks
 * connectivity, then getDataFromEdt validates the fields and encodes the photo, toRegister
 * compares the two passwords, and saveRegister calls RegisterDAO on a worker thread. The result
 * comes back to the UI thread, which shows a toast and either returns to LoginActivity or stays on
 * the form. A connectivity receiver is registered for the activity's lifetime.
 */
package com.evronia.smilekidschoolbus.controller;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.RegisterDAO;
import com.evronia.smilekidschoolbus.dialog.DateDialog;
import com.evronia.smilekidschoolbus.dialog.GenderDialog;
import com.evronia.smilekidschoolbus.dialog.LoadingDialog;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.evronia.smilekidschoolbus.util.NetworkStatusReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Written by the worker thread in saveRegister and read on the UI thread afterwards; "1" leads
     * to the login screen, "3" shows its own message, and any other value shows the generic
     * failure toast.
     */
    private String resultRegister = "";

    private String userName = "" ;
    private String password = "" ;
    private String passwordAgain  = "" ;
    private String email = "" ;
    private String firstName = "" ;
    private String lastName = "" ;
    /**
     * Public, and this class only reads it when registering, so it is sent as it stands, empty
     * unless assigned from outside.
     */
    public String birthDay = "" ;
    /**
     * Base64 JPEG of the chosen photo; it stays empty when no photo is picked and keeps the
     * previous encoding across repeated register attempts.
     */
    private String profileImageDecode = "" ;
    public String sex = "" ;

    /**
     * 1,048,576 bytes; a quality-100 JPEG larger than this is re-encoded at lower quality in
     * getDataFromEdt.
     */
    Integer maximumSize = 1 * 1024 * 1024; //1MB
    /**
     * JPEG quality used for the second encode; it is only recomputed, and only matters, when the
     * first encode is over maximumSize.
     */
    Integer percentReduce = 100;

    /**
     * Replaced wholesale by the intent's map in prepareDataFromLoginPage; every hint, label and
     * toast text is looked up from it by string key.
     */
    private Map<String, String>textWord = new HashMap<>();

    // Loading Dialog
    private LoadingDialog ld = new LoadingDialog();
    /**
     * Handle returned by ld.show() in saveRegister and handed back to ld.disDialog to close the
     * same dialog.
     */
    private LoadingDialog dialogFrag ;

    /**
     * Lets the anonymous listeners and runnables below pass the activity without qualifying this.
     */
    private Activity activity = this;

    private ImageView profileImage;
    private Button regButton,backButton;
    private EditText phoneEditText ;
    private EditText passEditText ;
    private EditText pass2EditText ;
    private EditText emailEditText ;
    private EditText firstNameEditText ;
    private EditText lastNameEditText ;
    public EditText birthDayEditText ;

    public EditText genderACP;

    private RelativeLayout regLayout;

    private RelativeLayout inScrollLayout;

    /**
     * Request code for the image chooser; onActivityResult does not compare against it.
     */
    private static final int FCR = 1;

    private DatePickerDialog mDatePicker;

    /**
     * Null until onActivityResult decodes a picked or captured image; a non-null value makes
     * getDataFromEdt attach the photo.
     */
    Bitmap selectedImage;

    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Views must be bound before anything uses them, and textWord must be loaded before setText
     * and before any listener shows a toast from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        bindWidget();

        // Prepares the loading dialog that saveRegister later shows with ld.show().
        ld.newInstance(activity, "");

        prepareDataFromLoginPage(getIntent());

        setGenderACP();

        setText();

        setOnClick();

        hideKeyboard();

        // Paired with unregisterReceiver in onDestroy so the receiver lives exactly as long as the
        // activity.
        registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Holds the shared instance returned by NetworkStatusReceiver.getInstance(), registered and
     * unregistered by this activity.
     */
    BroadcastReceiver networkStatusReceiver = NetworkStatusReceiver.getInstance();

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStatusReceiver);
        super.onDestroy();
    }

    private void prepareDataFromLoginPage(Intent intent){
        textWord = (Map<String, String>) intent.getSerializableExtra("textWord");
    }

    private void bindWidget(){
        profileImage = (ImageView)findViewById(R.id.profileRegImg);
        regButton = (Button)findViewById(R.id.regFinishBtn);
        backButton = (Button)findViewById(R.id.regBackBtn);
        phoneEditText = (EditText)findViewById(R.id.phoneRegEdt);
        passEditText = (EditText)findViewById(R.id.passRegEdt);
        pass2EditText = (EditText)findViewById(R.id.pass2RegEdt);
        emailEditText = (EditText)findViewById(R.id.emailRegEdt);
        firstNameEditText = (EditText)findViewById(R.id.nameRegEdt);
        lastNameEditText = (EditText)findViewById(R.id.sureRegNameEdt);
        birthDayEditText = (EditText)findViewById(R.id.birthDayRegEdt);
        genderACP = (EditText)findViewById(R.id.genderRegACP);

        regLayout = (RelativeLayout)findViewById(R.id.regLayout);
        // Replaces regLayout's layout params with wrap-content DrawerLayout params and zero
        // margins.
        DrawerLayout.LayoutParams p = new DrawerLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, 0);
        regLayout.setLayoutParams(p);
    }

    private void setText(){
        phoneEditText.setHint(textWord.get("51"));
        passEditText.setHint(textWord.get("2"));
        pass2EditText.setHint(textWord.get("6"));
        emailEditText.setHint(textWord.get("7"));
        firstNameEditText.setHint(textWord.get("9"));
        lastNameEditText.setHint(textWord.get("10"));
        birthDayEditText.setHint(textWord.get("11"));
        genderACP.setHint(textWord.get("8"));

        regButton.setText(textWord.get("14"));
        backButton.setText(textWord.get("15"));
    }

    /**
     * Making the field unfocusable stops the keyboard from opening, so a tap only triggers the
     * click listener that opens GenderDialog.
     */
    private void setGenderACP(){
        genderACP.setFocusable(false);
        genderACP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenderDialog genderDialog = new GenderDialog();
                genderDialog.newInstance(activity,"","1",textWord);
                genderDialog.show();
            }
        });
    }

    /**
     * Shows the loading dialog, runs the blocking RegisterDAO call off the main thread, then posts
     * the outcome back with runOnUiThread because toasts and starting activities need the UI
     * thread; every branch dismisses the dialog first.
     */
    private void saveRegister(){

        dialogFrag = ld.show();

        new Thread(new Runnable() {
            public void run() {

                resultRegister = RegisterDAO.doRegister(
                        activity,
                        userName,
                        password,
                        email,
                        sex,
                        firstName,
                        lastName,
                        birthDay,
                        profileImageDecode
                );

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On "1" the user is sent to LoginActivity and this activity finishes, so
                        // Back does not return to the filled form.
                        if(resultRegister.equals("1")){
                            ld.disDialog(dialogFrag);
                            AbsUtil.showShortToast(activity,textWord.get("86"));
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        }else if(resultRegister.equals("3")){
                            ld.disDialog(dialogFrag);
                            AbsUtil.showShortToast(activity,textWord.get("36"));
                        }else {
                            ld.disDialog(dialogFrag);
                            AbsUtil.showShortToast(activity,textWord.get("87"));
                        }
                    }
                });
            }
        }).start();
    }

    private void setOnClick(){
        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without CAMERA permission, a tap only asks for permissions, and the user must
                // tap again afterwards to get the chooser.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    AbsUtil.checkPermissions(activity);
                }else{
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Intent gallIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    gallIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    gallIntent.setType("*/*");

                    // The chooser's main option is the file picker for any openable content of any
                    // MIME type, and the camera capture is added as an extra initial choice.
                    Intent[] arrIntent = new Intent[1];
                    arrIntent[0]= cameraIntent;
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

                    chooserIntent.putExtra(Intent.EXTRA_INTENT,gallIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE,"เลือกรูปภาพ");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,arrIntent);
                    startActivityForResult(chooserIntent,FCR);
                }
            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When offline, only a toast is shown and no form field is read or validated.
                boolean internetAvailble = AbsUtil.isInternetAvailable(activity);

                if(!internetAvailble){
                    AbsUtil.showShortToast(activity,textWord.get("119"));
                }else {
                    getDataFromEdt();
                }
            }
        });

        birthDayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DateDialog dateDialog = new DateDialog();
                dateDialog.newInstance(activity,"","1",textWord);
                dateDialog.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Fields are checked in a fixed order and only the first empty one produces a toast; email is
     * never checked, and password equality is left to toRegister.
     */
    private void getDataFromEdt(){
        userName = phoneEditText.getText().toString();
        password = passEditText.getText().toString();
        passwordAgain = pass2EditText.getText().toString();
        email = emailEditText.getText().toString();
        firstName = firstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();

        if(userName.equals("")){
            AbsUtil.showShortToast(activity,textWord.get("29"));
        }else if(password.equals("")){
            AbsUtil.showShortToast(activity,textWord.get("30"));
        }else if(passwordAgain.equals("")){
            AbsUtil.showShortToast(activity,textWord.get("31"));
        }else if(firstName.equals("")){
            AbsUtil.showShortToast(activity,textWord.get("32"));
        }else if(lastName.equals("")){
            AbsUtil.showShortToast(activity,textWord.get("33"));
        }else{

            // Compression runs on the UI thread at quality 100 first; only if that exceeds
            // maximumSize is it redone once at a reduced quality.
            if(selectedImage != null){
                long imageSize;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bb = bos.toByteArray();
                imageSize = bb.length;
                if(imageSize > maximumSize){
                    // Quality is scaled in proportion to the overshoot: a 4,194,304-byte first
                    // encode gives ceil(100 × 1,048,576 / 4,194,304) = 25. The double arithmetic
                    // avoids int overflow, and the second result is sent without re-checking its
                    // size.
                    percentReduce = (int) Math.ceil(100.0 * maximumSize / imageSize);
                    bos = new ByteArrayOutputStream();
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, percentReduce, bos);
                    bb = bos.toByteArray();
                }
                // NO_WRAP keeps the Base64 on one line with no inserted newlines.
                profileImageDecode = Base64.encodeToString(bb, Base64.NO_WRAP);
            }

            toRegister();
        }
    }

    /**
     * Runs after validation; the DAO call and loading dialog start only when both password fields
     * match exactly.
     */
    private void toRegister(){
        if(password.equals(passwordAgain)){
            saveRegister();
        }else{
            AbsUtil.showShortToast(activity,textWord.get("59"));
        }
    }

    /**
     * Returning false from the touch listener hides the keyboard without consuming the event, so
     * scrolling and child views still receive the touch.
     */
    private void hideKeyboard(){
        View hideKeyBoard = findViewById(R.id.inScrollRegLayout);
        hideKeyBoard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AbsUtil.hideKeyboard(activity);
                return false;
            }
        });
    }

    /**
     * Only acts when a result intent is present; a cancelled chooser with no intent is silently
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent != null) {
            // A result with no action is treated as the file picker: the image is decoded from the
            // returned content URI. A non-OK result here shows nothing.
            if (intent.getAction() == null) {
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = intent.getData();
                    try {
                        InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                        selectedImage = BitmapFactory.decodeStream(stream);
                        stream.close();
                        profileImage.setImageBitmap(selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AbsUtil.showShortToast(activity,textWord.get("87"));
                    }
                }
            } else {
                // Otherwise it is treated as a camera capture, whose bitmap is read from the
                // "data" extra; a non-OK result shows the generic failure toast.
                if (resultCode == RESULT_OK) {
                    selectedImage =(Bitmap) intent.getExtras().get("data");
                    profileImage.setImageBitmap(selectedImage);
                }else{
                    AbsUtil.showShortToast(activity,textWord.get("87"));
                }
            }
        }
    }
}
