/*
 * Shows a spinner-style date picker inside an OK/Cancel layout, and on OK writes the picked date
 * into the calling activity. `from` chooses the target: "1" fills `RegisterActivity`'s birth day
 * fields, "2" fills `EditProfileActivity`'s, and any other value only closes the dialog. Two
 * strings follow the picker: `date`, day/month/year split by slashes for display, and `bd`,
 * year-month-day split by dashes for the stored value. Callers call `newInstance` on one instance
 * and then `show()`, which builds and displays a second, configured instance.
 */
package com.evronia.smilekidschoolbus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.EditProfileActivity;
import com.evronia.smilekidschoolbus.controller.RegisterActivity;
import com.evronia.smilekidschoolbus.util.AbsUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateDialog extends DialogFragment{
    private Map<String,String> textWord = new HashMap<>();
    private Activity activity;
    /**
     * `bd` holds the year-month-day text. `mHead` is saved and restored but not placed in any
     * view.
     */
    private String mHead,bd;
    public Button mOkBt;
    private Button mCancelBt;
    private Dialog dialog;
    private DatePicker datePicker;
    private RelativeLayout datePickerLayout;
    /**
     * `date` holds the day/month/year text; `from` selects the activity that receives it.
     */
    private String date,from;

    public DateDialog(){

    }

    /**
     * Fills this instance and returns a blank one. `activity` must be a `RegisterActivity` when
     * `from` is "1" and an `EditProfileActivity` when it is "2", or the cast on OK throws
     * `ClassCastException`.
     */
    public DateDialog newInstance(Activity act,String head,String from,Map text){
        this.activity = act;
        this.mHead = head;
        this.from = from;
        this.textWord = text;
        return new DateDialog();
    }

    /** A dialog that the system recreates, as on rotation, takes back what the first one had. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bundle only when the system rebuilt this fragment and `newInstance` never ran
        // on it.
        if (activity == null && savedInstanceState != null) {
            activity = getActivity();
            mHead = savedInstanceState.getString("head");
            from = savedInstanceState.getString("from");
            textWord = (Map<String, String>) savedInstanceState.getSerializable("textWord");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("head", mHead);
        outState.putString("from", from);
        outState.putSerializable("textWord", (Serializable) textWord);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Create a new Dialog instance
        dialog = super.onCreateDialog(savedInstanceState);
        //NO MORE TITLE
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable drawable = new GradientDrawable();
        // The window gets a grey background with corners rounded by 8 dp.
        drawable.setCornerRadius(AbsUtil.dpToPx(activity,8));
        drawable.setColor(Color.parseColor("#8e8e8e"));
        dialog.getWindow().setBackgroundDrawable(drawable);
        //can't cancel when touching on the outside screen
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The two-button layout is the frame, and the separately inflated date layout is added
        // into its `data_dialog_two_btn` area.
        View rootView = inflater.inflate(R.layout.dialog_detail_two_btn, container);
        RelativeLayout ok_cancel_input_Layout = (RelativeLayout) rootView.findViewById(R.id.data_dialog_two_btn);
        ViewGroup datePickerView = (ViewGroup) inflater.inflate(R.layout.dialog_date, container);
        GradientDrawable radius2 = new GradientDrawable();
        // This radius is 8 raw pixels, unlike the window's 8 dp.
        radius2.setCornerRadius(8f);
        radius2.setColor(Color.WHITE);
        AbsUtil.setBgView(datePickerView, radius2);
        datePickerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ok_cancel_input_Layout.addView(datePickerView);
        datePickerLayout = (RelativeLayout) datePickerView.findViewById(R.id.only_date_picker_layout);

        // Built in code with a Holo light theme, which gives the spinner layout that
        // `setSpinnersShown` and `setCalendarViewShown` act on.
        datePicker = new DatePicker(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);

        int currentYear = datePicker.getYear();
        // The start date is today from a `Calendar` for the th_TH locale. The month is 0-based, so
        // March gives 2.
        Calendar calendar = Calendar.getInstance(new Locale("th","TH"));
        int currentYear1 = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The listener rebuilds both strings on every change. `getMonth()` is 0-based, so 1 is
        // added: March reads 2 from the picker and is written as 3. `setDigit` is applied with
        // width 2 to day and month in both strings.
        datePicker.init(currentYear1, currentMonth,currentDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                date = AbsUtil.setDigit(""+datePicker.getDayOfMonth(),2)+"/"+AbsUtil.setDigit(""+(datePicker.getMonth()+1),2) + "/"
                        + datePicker.getYear();
                bd = ""+datePicker.getYear()+"-"+AbsUtil.setDigit(""+(datePicker.getMonth()+1),2)+"-"+AbsUtil.setDigit(""+datePicker.getDayOfMonth(),2);
            }
        });
        // The picker is fixed at 250 dp tall and centred horizontally in
        // `only_date_picker_layout`.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,AbsUtil.dpToPx(activity,250));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        datePickerLayout.addView(datePicker);
        datePicker.setLayoutParams(layoutParams);

        // Both strings are set once from the starting date because the listener runs only on
        // change, so OK without touching the picker returns today.
        date = AbsUtil.setDigit(""+datePicker.getDayOfMonth(),2)+"/"+AbsUtil.setDigit(""+(datePicker.getMonth()+1),2) + "/"
                + datePicker.getYear();
        bd = ""+datePicker.getYear()+"-"+AbsUtil.setDigit(""+(datePicker.getMonth()+1),2)+"-"+AbsUtil.setDigit(""+datePicker.getDayOfMonth(),2);

        mOkBt = (Button) rootView.findViewById(R.id.ok_dialog_two_btn);
        mOkBt.setBackground(activity.getResources().getDrawable(R.drawable.bt_orange));
        mOkBt.setTextColor(Color.WHITE);
        mOkBt.setText(textWord.get("17"));

        mOkBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // `from` must be non-null or `equals` throws. Each branch writes the display text
                // into the activity's field and the year-month-day text into its `birthDay`.
                if(from.equals("1")){
                    ((RegisterActivity)activity).birthDayEditText.setText(date);
                    ((RegisterActivity)activity).birthDay = bd;
                }else if(from.equals("2")){
                    ((EditProfileActivity)activity).birthDayEdtTxt.setText(date);
                    ((EditProfileActivity)activity).birthDay = bd;
                }
                // Dismisses in every case, so an unmatched `from` just closes the dialog.
                dialog.dismiss();
            }
        });
        mCancelBt = (Button) rootView.findViewById(R.id.cancel_dialog_two_btn);
        // Cancel closes the dialog without writing anything back.
        mCancelBt.setText(textWord.get("16"));
        mCancelBt.setTextColor(Color.WHITE);
        mCancelBt.setBackground(activity.getResources().getDrawable(R.drawable.bt_blue));
        mCancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return rootView;
    }

    /**
     * Displays a second instance configured from this one under the tag "monthYearDialog";
     * `activity` must already be set.
     */
    public DateDialog show(){
        DateDialog dateDialog = new DateDialog();
        dateDialog.newInstance(activity, mHead,from,textWord);
        dateDialog.show(activity.getFragmentManager(), "monthYearDialog");

        return dateDialog;
    }

    /**
     * Dismisses the given fragment, such as the one returned by `show()`.
     */
    public void disDialog(DateDialog frag){

        frag.dismiss();
    }
}
