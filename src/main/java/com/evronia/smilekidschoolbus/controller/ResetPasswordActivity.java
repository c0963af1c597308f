/*
 * Changes the password in two presses of the same button. The first press compares the typed
 * current password with the one in the UserDomain from the intent, and on a match reveals the
 * new-password fields. Later presses compare the new and confirmation fields; when they match, the
 * new password is set on the UserDomain, which is passed with textWord to EditProfileActivity
 * before this activity finishes. Nothing is saved here beyond updating that object.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends AppCompatActivity {
    private Activity activity = this;

    // Domain
    private UserDomain ud;
    /**
     * Replaced by the intent's map in prepareData; all texts and the mismatch toast are read from
     * it by key.
     */
    private Map<String, String>textWord = new HashMap<>();

    // Widget
    private TextView resetPasswordTxt;
    private EditText currentPasswordEdt;
    private LinearLayout newPassLO;
    private EditText newPasswordEdt;
    private EditText confirmNewPasswordEdt;
    private Button resetPasswordBtn;

    private String currentPassword;
    /**
     * Selects which step the button performs; once set to true it is never reset, so the current
     * password is not asked again.
     */
    private boolean checkCurrentPassword = false;
    private String newPassword;
    private String confirmNewPassword;

    /**
     * prepareData must run before setText, which reads textWord, and before any click reads ud.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        bindWidget();

        prepareData(getIntent());

        setOnClick();

        setText();

        hideKeyboard();
    }

    private void bindWidget(){
        resetPasswordTxt = (TextView)findViewById(R.id.resetPasswordTxt);
        currentPasswordEdt = (EditText)findViewById(R.id.currentPasswordEdt);

        newPassLO = (LinearLayout)findViewById(R.id.newPassLO);

        newPasswordEdt = (EditText)findViewById(R.id.newPasswordEdt);
        confirmNewPasswordEdt = (EditText)findViewById(R.id.confirmNewPasswordEdt);
        resetPasswordBtn = (Button)findViewById(R.id.resetPasswordBtn);
    }

    private void setText(){
        resetPasswordTxt.setText(textWord.get("52"));
        currentPasswordEdt.setHint(textWord.get("58"));
        newPasswordEdt.setHint(textWord.get("2"));
        confirmNewPasswordEdt.setHint(textWord.get("6"));
        resetPasswordBtn.setText(textWord.get("124"));
    }

    private void prepareData(Intent intent){
        ud = (UserDomain)intent.getSerializableExtra("userDomain");
        textWord = (Map<String, String>) intent.getSerializableExtra("textWord");
    }

    private void setOnClick(){
        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPassword = currentPasswordEdt.getText().toString();
                // A wrong current password leaves the step unchanged and gives no feedback.
                if(!checkCurrentPassword){
                    if(currentPassword.equals(ud.getPassword())){
                        checkCurrentPassword = true;
                        newPassLO.setVisibility(LinearLayout.VISIBLE);
                    }
                }else{
                    newPassword = newPasswordEdt.getText().toString();
                    confirmNewPassword = confirmNewPasswordEdt.getText().toString();
                    if(newPassword.equals(confirmNewPassword)){
                        // The updated object is passed on to EditProfileActivity instead of being
                        // stored here.
                        ud.setPassword(newPassword);
                        Intent editProfileIntent = new Intent(activity,EditProfileActivity.class);
                        editProfileIntent.putExtra("textWord", (Serializable) textWord);
                        editProfileIntent.putExtra("userDomain", ud);
                        startActivity(editProfileIntent);
                        finish();
                    }else{
                        Toast.makeText(activity, textWord.get("59"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Attached to the content root and returns false, so touches still reach the fields and button
     * after the keyboard is hidden.
     */
    private void hideKeyboard(){
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AbsUtil.hideKeyboard(activity);
                return false;
            }
        });
    }
}
