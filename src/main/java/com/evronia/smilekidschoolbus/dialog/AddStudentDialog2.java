/*
 * Lists the students from a search as radio buttons and passes the chosen one on. Each button's
 * tag holds its index into `studentList`, and a click stores that index as text in `position`.
 * Next hands `position` and the whole list to `AddStudentDialog3`, while Back opens a new search
 * dialog through `dialog1` and closes this one. As with the other dialogs, `newInstance` fills
 * this instance and `show()` builds, fills and displays a second one. The heading, list, user and
 * `textWord` are saved to and restored from the bundle.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.domain.StudentSearchDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddStudentDialog2 extends DialogFragment{
    private Dialog dialog2;
    private AddStudentDialog2 dialogFrag;
    private String mHead;
    private Activity activity;
    private ImageView cancelImage;
    private TextView headDialog;
    private Button addStudentNextButton,addStudentBackButton;
    private List<StudentSearchDomain> studentList = new ArrayList<StudentSearchDomain>();
    private LinearLayout linearInScroll;
    private RadioGroup groupStudentSearch;
    /**
     * Index of the chosen button as text; empty means nothing has been chosen yet, which Next
     * checks.
     */
    String position = "";
    UserDomain ud = new UserDomain();
    private Map<String,String> textWord = new HashMap<>();
    /**
     * Used only by Back, which calls `newInstance` and `show()` on it to display a new search
     * dialog.
     */
    AddStudentDialog dialog1 = new AddStudentDialog();
    /** A dialog that the system recreates, as on rotation, takes back what the first one had. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bundle only when the system rebuilt this fragment and `newInstance` never ran
        // on it.
        if (activity == null && savedInstanceState != null) {
            activity = getActivity();
            mHead = savedInstanceState.getString("head");
            // Unchecked cast; it relies on the list stored by `onSaveInstanceState`.
            studentList = (List<StudentSearchDomain>) savedInstanceState.getSerializable("studentList");
            ud = (UserDomain) savedInstanceState.getSerializable("ud");
            textWord = (Map<String, String>) savedInstanceState.getSerializable("textWord");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("head", mHead);
        // The cast needs the list given to `newInstance` to be `Serializable`, as `ArrayList` is,
        // or `ClassCastException` is thrown.
        outState.putSerializable("studentList", (Serializable) studentList);
        outState.putSerializable("ud", ud);
        outState.putSerializable("textWord", (Serializable) textWord);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Create a new Dialog instance
        dialog2 = super.onCreateDialog(savedInstanceState);
        //NO MORE TITLE
        dialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable drawable = new GradientDrawable();
        dialog2.getWindow().setBackgroundDrawable(drawable);
        //can cancel when touching on the outside screen
        dialog2.setCanceledOnTouchOutside(true);
        return dialog2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_addstudent2, container);
        headDialog = (TextView)rootView.findViewById(R.id.titleAddBusDialogTxt);
        cancelImage = (ImageView)rootView.findViewById(R.id.cancelAddStudentDialogImg2);
        addStudentNextButton = (Button)rootView.findViewById(R.id.addStudent2NextBtn);
        addStudentBackButton = (Button)rootView.findViewById(R.id.addStudentBack2Btn);
        linearInScroll = (LinearLayout)rootView.findViewById(R.id.linearInScroll);
        groupStudentSearch = (RadioGroup)rootView.findViewById(R.id.groupStudentSearch);
        headDialog.setText(mHead+" ");
        addStudentNextButton.setText(textWord.get("133"));
        addStudentBackButton.setText(textWord.get("15"));
        // Adds one radio button per result, in list order, and tag `j` ties each button to
        // `studentList.get(j)`; for three results the tags are 0, 1 and 2.
        for (int j=0; j < studentList.size(); j++){
            final RadioButton radioButton = new RadioButton(activity);
            radioButton.setTextColor(getResources().getColor(R.color.softBlue));
            radioButton.setBackgroundResource(R.color.checkboxColorBG);
            radioButton.setSingleLine(true);
            radioButton.setTag(j);
            // The label is the first and last name joined by one space, kept to one line by
            // `setSingleLine`.
            radioButton.setText(studentList.get(j).getFirstName_temp()+" "+studentList.get(j).getLastName_temp());
            radioButton.setTextSize(15);
            radioButton.setPadding(10,0,0,0);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            // Each row is full width and 40 dp tall (converted by `AbsUtil.dpToPx`), with a top
            // margin of 5 raw pixels.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsUtil.dpToPx(activity,40));
            params.setMargins(AbsUtil.dpToPx(activity,0),5,0,0);
            radioButton.setLayoutParams(params);
            // Adding every button to one `RadioGroup` keeps at most one checked at a time.
            groupStudentSearch.addView(radioButton);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping the second row stores "1".
                    position = radioButton.getTag().toString();
                }
            });
        }
        setOnClick();
        return rootView;
    }

    private void setOnClick(){
        cancelImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog2.dismiss();
            }
        });
        addStudentNextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The network check comes before the choice check, so while offline only the toast
                // appears.
                if(!AbsUtil.isInternetAvailable(activity)){
                    AbsUtil.showShortToast(activity,textWord.get("119"));
                }else{
                    // With nothing chosen, an alert with a do-nothing OK button appears and this
                    // dialog stays open.
                    if(position.equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("").setMessage(textWord.get("20"))
                                .setPositiveButton(textWord.get("17"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.show();
                    }else{
                        // Passes the full list plus the chosen index so `AddStudentDialog3` can
                        // find the student. Here this dialog is dismissed before the next is
                        // shown.
                        AddStudentDialog3 Dialog3 = new AddStudentDialog3();
                        Dialog3.newInstance(activity,textWord.get("66"),studentList,position,ud,"","","",textWord);
                        Dialog3.setCancelable(true);
                        dialog2.dismiss();
                        Dialog3.show();
                    }
                }
            }
        });
        addStudentBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // `show()` builds a new `AddStudentDialog` with a fresh view, so the earlier
                // search inputs are not carried back.
                dialog1.newInstance(activity,textWord.get("66"),ud,textWord);
                dialog1.setCancelable(true);
                dialog1.show();
                dialog2.dismiss();
            }
        });
    }
    /**
     * Stores the arguments on this instance; the returned fragment has none set. `studentList1` is
     * a raw `List` that is used as `StudentSearchDomain` items.
     */
    public AddStudentDialog2 newInstance(Activity act,String head1,List studentList1,UserDomain ud, Map text){
        this.activity = act;
        this.mHead = head1;
        this.studentList = studentList1;
        this.ud = ud;
        this.textWord = text;
        AddStudentDialog2 frag = new AddStudentDialog2();
        return frag;
    }
    /**
     * Displays a second instance configured from this one under the tag "AddStudentDialog2";
     * `activity` must already be set.
     */
    public AddStudentDialog2 show(){
        dialogFrag = new AddStudentDialog2();
        dialogFrag.newInstance(activity,mHead,studentList,ud,textWord);
        dialogFrag.show(activity.getFragmentManager(), "AddStudentDialog2");
        return dialogFrag;
    }
    /**
     * Dismisses the given fragment, such as the one returned by `show()`.
     */
    public void disDialog(AddStudentDialog2 frag){
        frag.dismiss();
    }
}
