/*
 * Edits one profile field chosen by the caller: the intent names the field in "from" and carries
 * the user object and the word map. onCreate binds the views, reads those extras and shows the
 * field name and a localized save label. It then wires the save click and a touch listener that
 * hides the keyboard. Saving writes non-empty input into the matching field of the user object and
 * passes it, with the word map, to a new EditProfileActivity before this screen finishes.
 */
package com.evronia.smilekidschoolbus.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EditDataActivity extends AppCompatActivity {
    /**
     * Kept so the anonymous listeners below can refer to the activity, since inside them this
     * would mean the listener itself.
     */
    private Activity activity = this;
    /**
     * Replaced in prepareDataFromLoginPage by the map from the intent, which supplies the
     * localized labels by string key.
     */
    private Map<String,String> textWord = new HashMap<String,String>();
    private UserDomain ud;
    private TextView saveEditDataTxt;
    private TextView fromTxt;
    private EditText editDataEdt;
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        // Views are bound and extras read before setText, which needs both.
        bindWidget();
        prepareDataFromLoginPage(getIntent());
        setText();
        eventListener();

        hideKeyboard();
    }
    private void bindWidget(){
        saveEditDataTxt = findViewById(R.id.saveEditDataTxt);
        fromTxt = findViewById(R.id.fromTxt);
        editDataEdt = findViewById(R.id.editDataEdt);
    }
    private void prepareDataFromLoginPage(Intent intent){
        from = intent.getStringExtra("from");
        ud = (UserDomain) intent.getSerializableExtra("userDomain");
        textWord = (Map<String,String>)intent.getSerializableExtra("textWord");
    }
    private void setText(){
        fromTxt.setText(from);
        saveEditDataTxt.setText(textWord.get("61"));
    }
    private void eventListener(){

        saveEditDataTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only email, firstName and lastName are handled; any other value of from makes
                // the click do nothing.
                switch (from){
                    case "email":
                        // Empty input leaves the field unchanged, but the screen still returns to
                        // the profile editor, so a blank save works like a cancel.
                        if(!editDataEdt.getText().toString().equals("")) {
                            ud.setEmail(editDataEdt.getText().toString());
                        }
                        // The edited user object travels in the new intent, and the new profile
                        // screen fills its fields from it, so it shows the new value.
                        Intent callEmailIntent = new Intent(activity,EditProfileActivity.class);
                        callEmailIntent.putExtra("userDomain",ud);
                        callEmailIntent.putExtra("textWord", (Serializable) textWord);
                        startActivity(callEmailIntent);
                        finish();
                        break;

                    case "firstName":
                        if(!editDataEdt.getText().toString().equals("")) {
                            ud.setFirst_NAME(editDataEdt.getText().toString());
                        }
                        Intent callfirstNameIntent = new Intent(activity,EditProfileActivity.class);
                        callfirstNameIntent.putExtra("userDomain",ud);
                        callfirstNameIntent.putExtra("textWord", (Serializable) textWord);
                        startActivity(callfirstNameIntent);
                        finish();
                        break;

                    case "lastName":
                        if(!editDataEdt.getText().toString().equals("")) {
                            ud.setLast_NAME(editDataEdt.getText().toString());
                        }
                        Intent callLastNameIntent = new Intent(activity,EditProfileActivity.class);
                        callLastNameIntent.putExtra("userDomain",ud);
                        callLastNameIntent.putExtra("textWord", (Serializable) textWord);
                        startActivity(callLastNameIntent);
                        finish();
                        break;
                }
            }
        });

    }
    private void hideKeyboard(){
        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide keyboard
                AbsUtil.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
    }
}
