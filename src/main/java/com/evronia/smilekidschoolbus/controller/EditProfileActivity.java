/*
 * Shows and edits a user's profile held in a UserDomain passed by intent, with labels looked up by
 * key in a word map. Tapping email, first or last name opens EditDataActivity, the password row
 * opens ResetPasswordActivity, and gender and birthday open dialogs; the profile image opens a
 * chooser whose result arrives in onActivityResult. The finish button checks connectivity, then
 * getDataFromTxt validates the fields and encodes any new image, toSaveEdit fills in a missing
 * birthday, and saveEdit sends everything through RegisterDAO on a worker thread. The values sent
 * are kept in fields so that setUserDomain can copy them into the user object after a successful
 * save.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.RegisterDAO;
import com.evronia.smilekidschoolbus.dialog.DateDialog;
import com.evronia.smilekidschoolbus.dialog.GenderDialog;
import com.evronia.smilekidschoolbus.dialog.LoadingDialog;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.evronia.smilekidschoolbus.util.NetworkStatusReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
    public Activity activity = this;
    private String resultEdit;
    /**
     * Image picked in onActivityResult; it is compressed and encoded only when the finish button
     * is pressed.
     */
    private Bitmap selectedImage;
    /**
     * Public and only read here; if it is still null at save time, toSaveEdit uses the birthday
     * already stored in ud.
     */
    public String birthDay;
    public String password = "";
    private String firstName;
    private String lastName;
    private String email;
    private String userName;
    private static Bitmap profileBitmap;
    /**
     * Sex code as text, filled in setText from ud.getSex() and parsed back to an int by
     * setUserDomain after a save.
     */
    public String gender;
    /**
     * Upper bound in bytes (2^20) for the JPEG sent as the profile image; a larger encoding is
     * recompressed once at a lower quality.
     */
    private Integer maximumSize = 1048576;
    private Integer percentReduce = 100;

    public TextView emailEdtTxt ;
    public TextView birthDayEdtTxt;

    private MenuTabActivity menuTabActivity;
    private Map<String,String> textWord = new HashMap<String,String>();

    private ImageView profileImage;
    private ImageView takePicImage;
    private TextView editProfileTxt;
    private ImageView menuImage;
    private TextView userNameTxt;
    private TextView userNameEdtTxt;
    private TextView resetPassTxt;
    private TextView resetPassEdtTxt;
    private TextView emailTxt;

    private TextView genderTxt;
    public TextView genderEdtTxt;

    private TextView firstNameTxt;
    private TextView firstNameEdtTxt;

    private TextView lastNameTxt;
    private TextView lastNameEdtTxt;

    private TextView birthDayTxt;
    private Button editFinishBtn;
    /**
     * Base64 of the new JPEG; it stays empty unless an image was picked, and empty means the
     * stored image is kept.
     */
    private String profileImageDecode = "";

    DatePickerDialog mDatePicker;
    private int mYear;
    private int mDay;
    private int mMonth;

    private UserDomain ud;

    private LoadingDialog dialogFrag;
    private LoadingDialog ld = new LoadingDialog();

    /**
     * Request code passed to startActivityForResult for the image chooser.
     */
    private static final int FCR = 1;

    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it is active only while this
     * activity exists.
     */
    BroadcastReceiver networkStatusReceiver = NetworkStatusReceiver.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Extras are read first because bindWidget already reads a label from textWord and
        // setMenuTab needs ud.
        prepareDataFromLoginPage(getIntent());
        bindWidget();
        ld.newInstance(activity,"");
        // Needs mDrawerList, so it must run after bindWidget.
        setMenuTab();
        hideKeyboard();
        setOnClick();
        setData();
        setText();
        registerReceiver(networkStatusReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkStatusReceiver);
        super.onDestroy();
    }

    private void prepareDataFromLoginPage(Intent intent){
        ud = (UserDomain) intent.getSerializableExtra("userDomain");
        textWord = (Map<String,String>)intent.getSerializableExtra("textWord");
    }
    private void bindWidget(){
        editProfileTxt = findViewById(R.id.editProfileTxt);
        profileImage = findViewById(R.id.profileEditImg);
        takePicImage = findViewById(R.id.takePicEditImg);
        editFinishBtn = findViewById(R.id.editFinishBtn);
        userNameTxt = findViewById(R.id.userNameTxt);
        userNameEdtTxt = findViewById(R.id.userNameEdtTxt);
        resetPassTxt = findViewById(R.id.resetPassTxt);
        resetPassEdtTxt = findViewById(R.id.resetPassEdtTxt);
        emailTxt = findViewById(R.id.emailTxt);
        emailEdtTxt = findViewById(R.id.emailEdtTxt);
        genderTxt = findViewById(R.id.sexTxt);
        genderEdtTxt = findViewById(R.id.sexEdtTxt);
        firstNameTxt = findViewById(R.id.firstNameTxt);
        firstNameEdtTxt = findViewById(R.id.firstNameEdtTxt);
        lastNameTxt = findViewById(R.id.lastNameTxt);
        lastNameEdtTxt = findViewById(R.id.lastNameEdtTxt);
        birthDayTxt = findViewById(R.id.birthDayTxt);
        birthDayEdtTxt = findViewById(R.id.birthDayEdtTxt);
        menuImage = findViewById(R.id.menuImgEditView);
        mDrawerLayout = findViewById(R.id.drawer_layoutEditView);
        mDrawerList = findViewById(R.id.left_drawer_edit);
        mDrawerLayout.closeDrawer(mDrawerList);

        editFinishBtn.setText(textWord.get("124"));
    }

    private void setData(){
        try {
            String base64Image=ud.getProfile_ENCODE();
            // Drops any header up to the first comma, such as a data-URI prefix; with no comma,
            // indexOf gives -1, so decoding starts at index 0 and uses the whole string.
            String byteCode=base64Image.substring(base64Image.indexOf(",")+1);
            byte[] decodedBytes = Base64.decode(byteCode,Base64.DEFAULT);
            Bitmap setPhotoAsBitmap = BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);
            double hBitmap = setPhotoAsBitmap.getHeight();
            double wBitmap = setPhotoAsBitmap.getWidth();

            // Scales to 512 pixels wide while keeping the aspect ratio: a 1024 x 768 photo gives
            // ratio 0.5 and a 512 x 384 bitmap.
            double ratio = 512 / wBitmap;

            int low = (int) (hBitmap * ratio);

            profileBitmap = Bitmap.createScaledBitmap(setPhotoAsBitmap,512, low, true);
            profileImage.setImageBitmap(profileBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setText(){
        editProfileTxt.setText(textWord.get("50"));

        userNameEdtTxt.setText(ud.getPhone());
        // The password row shows no text; it serves only as the button to ResetPasswordActivity.
        resetPassEdtTxt .setText("");
        emailEdtTxt .setText(ud.getEmail());
        firstNameEdtTxt .setText(ud.getFirst_NAME());
        lastNameEdtTxt .setText(ud.getLast_NAME());
        birthDayEdtTxt .setText(ud.getBirthday());
        // Sex codes 0 and 1 each have their own label; any other value shares a third one.
        gender = ud.getSex() + "";
        if(ud.getSex() == 0){
            genderEdtTxt .setText(textWord.get("26"));
        }else if(ud.getSex() == 1){
            genderEdtTxt .setText(textWord.get("27"));
        }else {
            genderEdtTxt .setText(textWord.get("28"));
        }


        userNameTxt.setText(textWord.get("51"));
        resetPassTxt.setText(textWord.get("52"));
        emailTxt.setText(textWord.get("7"));
        genderTxt.setText(textWord.get("8"));
        firstNameTxt.setText(textWord.get("9"));
        lastNameTxt.setText(textWord.get("10"));
        birthDayTxt.setText(textWord.get("11"));
        editFinishBtn.setText(textWord.get("124"));
    }
    /**
     * Swaps in another word map and redraws every label and field from ud.
     */
    public void resetTextWord(Map m ){

        this.textWord = m;
        setText();

    }
    private void setMenuTab(){
        menuTabActivity = new MenuTabActivity(activity,mDrawerList,ud,textWord,"editProfile");
    }

    private void saveEdit(){
        // The dialog handle is kept so each result branch can dismiss it.
        dialogFrag = ld.show();

                // The profile call runs on a new thread so the UI thread stays free; its result
                // goes into resultEdit and is read back inside runOnUiThread, where views may be
                // changed.
                new Thread(new Runnable() {
                    public void run() {
                        // a potentially time consuming task
                        resultEdit = RegisterDAO.doEditProfile(activity,String.valueOf(ud.getM_USER_ID()),userName,password,email,gender,firstName,lastName,birthDay,profileImageDecode);
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Codes 0 and 3 keep the user here with a message; code 2 is the
                                // success path.
                                if(resultEdit.equals("0")){
                                    ld.disDialog(dialogFrag);
                                    AbsUtil.showShortToast(activity, textWord.get("87"));
                                }else if(resultEdit.equals("2")){
                                    ld.disDialog(dialogFrag);
                                    // ud takes the sent values before it is passed on, so the next
                                    // screen sees the saved profile.
                                    setUserDomain();
                                    Intent callMenuIntent = new Intent(getApplicationContext(),StudentListActivity.class);
                                    callMenuIntent.putExtra("userDomain",ud);
                                    callMenuIntent.putExtra("textWord", (Serializable) textWord);
                                    startActivity(callMenuIntent);
                                    finish();
                                    AbsUtil.showShortToast(activity, textWord.get("86"));
                                }else if(resultEdit.equals("3")){
                                    ld.disDialog(dialogFrag);
                                    AbsUtil.showShortToast(activity, textWord.get("36"));
                                }
                            }
                        });
                    }
                }).start();

    }

    private void setOnClick(){

        resetPassEdtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so going back from the reset screen returns to
                // it.
                Intent callResetPasswordIntent = new Intent(activity,ResetPasswordActivity.class);
                callResetPasswordIntent.putExtra("userDomain",ud);
                callResetPasswordIntent.putExtra("textWord", (Serializable) textWord);
                startActivity(callResetPasswordIntent);
            }
        });
        emailEdtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screen edits the one field named by from and then starts a new
                // EditProfileActivity with the changed ud.
                Intent callEmailIntent = new Intent(activity,EditDataActivity.class);
                callEmailIntent.putExtra("from","email");
                callEmailIntent.putExtra("userDomain",ud);
                callEmailIntent.putExtra("textWord", (Serializable) textWord);
                startActivity(callEmailIntent);
            }
        });
        firstNameEdtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callfirstNameIntent = new Intent(activity,EditDataActivity.class);
                callfirstNameIntent.putExtra("from","firstName");
                callfirstNameIntent.putExtra("userDomain",ud);
                callfirstNameIntent.putExtra("textWord", (Serializable) textWord);
                startActivity(callfirstNameIntent);
            }
        });
        lastNameEdtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callLastNameIntent = new Intent(activity,EditDataActivity.class);
                callLastNameIntent.putExtra("from","lastName");
                callLastNameIntent.putExtra("userDomain",ud);
                callLastNameIntent.putExtra("textWord", (Serializable) textWord);
                startActivity(callLastNameIntent);
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without camera permission the tap only requests it; the user has to tap again
                // once it is granted.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AbsUtil.checkPermissions(activity);
                } else {
                    // The chooser lists content pickers for any type as the main choices and
                    // camera capture as an extra entry; both results come back under FCR.
                    Intent pickPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    galleryIntent.setType("*/*");
                    Intent[] intentArray =  {pickPhoto};
                    Intent photoChooser = new Intent(Intent.ACTION_CHOOSER);
                    photoChooser.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                    photoChooser.putExtra(Intent.EXTRA_TITLE, "เลือกรูปภาพ");
                    photoChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    startActivityForResult(photoChooser, FCR);
                }


            }
        });

        editFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any field is read, so a tap while offline changes
                // nothing.
                if(AbsUtil.isInternetAvailable(activity)) {
                    getDataFromTxt();
                }else{
                    AbsUtil.showShortToast(activity, textWord.get("119"));
                }

            }
        });

        genderEdtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenderDialog registerDialog = new GenderDialog();
                registerDialog.newInstance(activity,"","2",textWord);
                registerDialog.show();
            }
        });

        birthDayEdtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog dateDialog = new DateDialog();
                dateDialog.newInstance(activity,"","2",textWord);
                dateDialog.show();
            }
        });

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerList);
                AbsUtil.hideKeyboard(activity);
            }
        });

    }

    /**
     * Called only from the success branch of saveEdit, copying the values last sent into ud;
     * parseInt needs gender to hold a digit string such as the one setText writes.
     */
    private void setUserDomain(){
        ud.setPhone(userName);
        ud.setPassword(password);
        ud.setEmail(email);
        ud.setFirst_NAME(firstName);
        ud.setLast_NAME(lastName);
        ud.setBirthday(birthDay);
        ud.setSex(Integer.parseInt(gender));

        // An empty profileImageDecode means no new image, so the stored encoding is kept.
        if(!profileImageDecode.equals("")) {
            ud.setProfile_ENCODE(profileImageDecode);
        }
    }
    private void getDataFromTxt(){
        // Phone and password come from ud rather than from the screen, so this screen sends them
        // unchanged.
        userName = ud.getPhone();
        password = ud.getPassword();
        email = emailEdtTxt.getText().toString();
        firstName = firstNameEdtTxt.getText().toString();
        lastName = lastNameEdtTxt.getText().toString();

        // Checks run in the order first name, last name, email, and only the first empty one is
        // reported; nothing is sent until all three are filled.
        if(firstName.equals("")){
            AbsUtil.showShortToast(activity, textWord.get("32"));
        }else if(lastName.equals("")){
            AbsUtil.showShortToast(activity, textWord.get("33"));
        }else if(email.equals("")){
            AbsUtil.showShortToast(activity, textWord.get("34"));
        }else{
            // With no picked image, profileImageDecode stays empty and the stored picture is kept.
            if(selectedImage != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The first attempt uses quality 100, and its size decides whether a smaller
                // encoding is needed.
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] bytesImg = byteArrayOutputStream.toByteArray();
                long bytesSize = bytesImg.length;
                if(bytesSize > this.maximumSize){
                    // The quality drops in proportion to the excess: 3,500,000 bytes at quality
                    // 100 are recompressed at quality ceil(100 * 1,048,576 / 3,500,000) = 30.
                    percentReduce = (int)Math.ceil(100.0 * this.maximumSize / bytesSize);
                    // A fresh stream is needed, because otherwise the second JPEG would be
                    // appended to the bytes of the first.
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, percentReduce, byteArrayOutputStream);
                    bytesImg = byteArrayOutputStream.toByteArray();
                }

                // NO_WRAP keeps the Base64 text on a single line.
                profileImageDecode = Base64.encodeToString(bytesImg, Base64.NO_WRAP);

            }
            toSaveEdit();
        }
    }
    private void toSaveEdit(){
        // Null means no date was chosen on this screen, so the birthday already stored in ud is
        // sent.
        if(birthDay == null){
            birthDay = ud.getBirthday();
        }
        saveEdit();
    }
    private void hideKeyboard(){
        findViewById(R.id.inScrollEditLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide keyboard
                AbsUtil.hideKeyboard(activity);
                // Returning false lets the scroll layout still handle the touch after the keyboard
                // is hidden.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // A second press within two seconds of the first goes through the default back handling;
        // the first press only shows a hint and sets the flag.
        if (doubleBackToExitPressedOnce)
        {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any result with data is handled as an image, and a null
        // data intent does nothing.
        if (data != null) {
            // An intent without an action is read as a content URI from a picker; one with an
            // action is read as a camera result carrying a Bitmap under the "data" extra.
            if (data.getAction() == null) {
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImageUri = data.getData();
                        // The stream is decoded into a full bitmap and shown at once; encoding
                        // waits until the finish button is pressed.
                        InputStream stream = getContentResolver().openInputStream(selectedImageUri);
                        selectedImage = BitmapFactory.decodeStream(stream);
                        stream.close();
                        profileImage.setImageBitmap(selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AbsUtil.showShortToast(activity, textWord.get("87"));
                    }
                }
            } else if (resultCode == RESULT_OK) {// for camera
                selectedImage = (Bitmap) data.getExtras().get("data");
                profileImage.setImageBitmap(selectedImage);
            } else {
                AbsUtil.showShortToast(activity, textWord.get("87"));
            }
        }
    }
}
