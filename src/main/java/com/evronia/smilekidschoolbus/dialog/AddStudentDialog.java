/*
 * Collects a student number, first name and surname, then searches with `StudentDAO.checkStudent`
 * using those values and the user's id. The result count decides the next step: one match opens
 * `AddStudentDialog3` at index "0", several open `AddStudentDialog2` so the user can pick one, and
 * none shows an alert. Callers call `newInstance` on one instance and then `show()`, which creates
 * a second fragment, copies the activity, heading, user and `textWord` into it, and attaches it to
 * the activity's fragment manager. `onSaveInstanceState` and `onCreate` carry the heading, user
 * and `textWord` across recreation, and `onCreateView` reads them to fill the views.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.dao.StudentDAO;
import com.evronia.smilekidschoolbus.domain.StudentSearchDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;
import com.evronia.smilekidschoolbus.util.AbsUtil;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddStudentDialog extends DialogFragment{
    private Dialog dialog1;
    private AddStudentDialog dialogFrag;
    private String mHead;
    private Activity activity;
    private ImageView cancelImage, qrCodeImage;
    private TextView headDialog;
    /**
     * Static, so it refers to the field from the most recently inflated view across all instances;
     * other classes can reach it without holding the dialog.
     */
    public static EditText studentNoEditText;
    private EditText studentNameEditText;
    private EditText studentSureNameText;
    private Button addStudentNextButton;
    private ScrollView scrollViewLO;
    /**
     * Replaced on each Next press, first by an empty list and then by the DAO result.
     */
    private List<StudentSearchDomain> studentList = new ArrayList<StudentSearchDomain>();
    /**
     * Texts read from the three inputs on each Next press.
     */
    private String workerNo = "", firstName = "", lastName = "";
    private RelativeLayout qrCodeLayout;
    /**
     * User passed in through `newInstance`; its id goes with the search and the object is handed
     * on to the next dialog.
     */
    UserDomain ud = new UserDomain();
    /**
     * Display texts keyed by numeric strings; a key that is not present gives null, which then
     * shows as an empty hint or label.
     */
    private Map<String,String> textWord = new HashMap<>();
    /** A dialog that the system recreates, as on rotation, takes back what the first one had. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `activity` is null here only when this fragment was rebuilt without `newInstance`
        // running, so the saved bundle has to supply every field; a fragment from `show()` keeps
        // the values `newInstance` set.
        if (activity == null && savedInstanceState != null) {
            activity = getActivity();
            mHead = savedInstanceState.getString("head");
            ud = (UserDomain) savedInstanceState.getSerializable("ud");
            // Unchecked cast; it relies on the map stored by `onSaveInstanceState`.
            textWord = (Map<String, String>) savedInstanceState.getSerializable("textWord");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("head", mHead);
        outState.putSerializable("ud", ud);
        // The cast needs the map given to `newInstance` to be `Serializable`, as `HashMap` is; any
        // other map type throws `ClassCastException` here.
        outState.putSerializable("textWord", (Serializable) textWord);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Create a new Dialog instance
        dialog1 = super.onCreateDialog(savedInstanceState);
        //NO MORE TITLE
        dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A `GradientDrawable` with no colour set draws nothing, so the window's default
        // background is replaced and only the inflated layout shows.
        GradientDrawable drawable = new GradientDrawable();
        dialog1.getWindow().setBackgroundDrawable(drawable);
        //can cancel when touching on the outside screen
        dialog1.setCanceledOnTouchOutside(true);
        return dialog1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_addstudent, container);
        scrollViewLO = (ScrollView)rootView.findViewById(R.id.scrollViewLO);
        headDialog = (TextView)rootView.findViewById(R.id.titleAddBusDialogTxt);
        cancelImage = (ImageView)rootView.findViewById(R.id.cancelAddStudentDialogImg);
        qrCodeImage = (ImageView)rootView.findViewById(R.id.qrCodeImg);
        studentNoEditText = (EditText)rootView.findViewById(R.id.studentNoEdt);
        studentNameEditText = (EditText)rootView.findViewById(R.id.studentNameEdt);
        studentSureNameText = (EditText)rootView.findViewById(R.id.studentSureNameEdt);
        addStudentNextButton = (Button)rootView.findViewById(R.id.addStudentNextBtn);
        qrCodeLayout = (RelativeLayout)rootView.findViewById(R.id.qrCodeLayout);
        // A space is appended to the heading; if `mHead` is null the title reads "null ".
        headDialog.setText(mHead+" ");
        // Hints and the button label are looked up in `textWord` by key.
        studentNoEditText.setHint(textWord.get("77"));
        studentNameEditText.setHint(textWord.get("78"));
        studentSureNameText.setHint(textWord.get("79"));
        addStudentNextButton.setText(textWord.get("133"));
        // Listeners are attached only after every `findViewById` above, because they use these
        // fields.
        setOnClick();
        hideKeyboard();
        return rootView;
    }

    private void setOnClick(){
        cancelImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Closes the `Dialog` built in `onCreateDialog`.
                dialog1.dismiss();
            }
        });

        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan is started from the activity, so the scan result goes back to the
                // activity rather than to this fragment. It uses camera 0 with the beep off and
                // the barcode image kept with the result.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("Scan");
                integrator.setCameraId(0);
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan(); // initial scanner
            }
        });

        addStudentNextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Values are cleared first, so a press that fails the network check leaves nothing
                // from the previous search.
                workerNo = "";
                firstName = "";
                lastName = "";
                studentList = new ArrayList<StudentSearchDomain>();
                // When offline, only a toast is shown and no query runs.
                if(!AbsUtil.isInternetAvailable(activity)){
                    AbsUtil.showShortToast(activity,textWord.get("119"));
                }else{
                    workerNo = studentNoEditText.getText().toString();
                    firstName = studentNameEditText.getText().toString();
                    lastName = studentSureNameText.getText().toString();
                    // At least one field must be non-empty; with all three blank, the message for
                    // key "38" is shown and no query runs.
                    if(workerNo.equals("") && firstName.equals("") && lastName.equals("")){
                        AbsUtil.showShortToast(activity,textWord.get("38"));
                    }else{
                        // The DAO call runs synchronously inside the click listener. A null result
                        // ends the press with this dialog still open.
                        studentList = StudentDAO.checkStudent(activity,workerNo,firstName,lastName,String.valueOf(ud.getM_USER_ID()));
                        if(studentList == null){
                            return;
                        }
                        if(studentList.size()!=0) {
                            // Exactly one match skips the choice list: `AddStudentDialog3` gets
                            // index "0" and three empty strings. This dialog is dismissed after
                            // the next one is shown.
                            if(studentList.size()==1){
                                AddStudentDialog3 Dialog3 = new AddStudentDialog3();
                                Dialog3.newInstance(activity,textWord.get("66"),studentList,"0",ud,"","","",textWord);
                                Dialog3.setCancelable(true);
                                Dialog3.show();
                                dialog1.dismiss();
                            }else{
                                // Two or more matches open `AddStudentDialog2` with the whole list
                                // so one can be chosen.
                                AddStudentDialog2 Dialog2 = new AddStudentDialog2();
                                Dialog2.newInstance(activity,textWord.get("66"),studentList,ud,textWord);
                                Dialog2.setCancelable(true);
                                Dialog2.show();
                                dialog1.dismiss();
                            }

                        }else{
                            // Zero matches show an alert whose OK button only closes it; this
                            // dialog stays open for another search.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("").setMessage(textWord.get("80"))
                                    .setPositiveButton(textWord.get("17"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.show();
                        }
                    }

                }
            }
        });

    }
    /**
     * Stores the arguments on this instance, not on the returned fragment, which has none of them
     * set; `show()` on this instance produces the configured fragment.
     */
    public AddStudentDialog newInstance(Activity act,String head1,UserDomain ud, Map text){
        this.activity = act;
        this.mHead = head1;
        this.ud = ud;
        this.textWord = text;
        AddStudentDialog frag = new AddStudentDialog();
        return frag;
    }
    /**
     * Builds the fragment that is actually displayed, copies this instance's fields into it, and
     * adds it under the tag "AddStudentDialog". `activity` must already be set, or
     * `getFragmentManager` is called on null.
     */
    public AddStudentDialog show(){
        dialogFrag = new AddStudentDialog();
        dialogFrag.newInstance(activity,mHead,ud,textWord);
        dialogFrag.show(activity.getFragmentManager(), "AddStudentDialog");
        return dialogFrag;
    }
    /**
     * Dismisses the given fragment, such as the one returned by `show()`.
     */
    public void disDialog(AddStudentDialog frag){
        frag.dismiss();
    }

    private  void hideKeyboard(){

        // Touching the scroll area hides the soft keyboard. Returning false leaves the touch to
        // the `ScrollView`, so scrolling still works.
        scrollViewLO.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)dialog1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
    }
}
