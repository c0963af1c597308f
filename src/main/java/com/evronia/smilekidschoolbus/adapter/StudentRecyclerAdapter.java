package com.evronia.smilekidschoolbus.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evronia.smilekidschoolbus.R;
import com.evronia.smilekidschoolbus.controller.StudentListActivity;
import com.evronia.smilekidschoolbus.dialog.EditStudentDialog;
import com.evronia.smilekidschoolbus.domain.StudentDomain;
import com.evronia.smilekidschoolbus.domain.UserDomain;

import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over the user's pupils. Each row shows the pupil's name, the bus licence and
 * its address; tapping a row opens the map on that bus, and the edit image opens the trip's edit
 * dialog. The activity must be a StudentListActivity, because row taps cast it to one.
 */
public class StudentRecyclerAdapter extends RecyclerView.Adapter<StudentRecyclerAdapter.Holder> {
    private Activity activity;
    private List<StudentDomain> data;
    private UserDomain ud;
    private Map<String, String> textWord;

    public StudentRecyclerAdapter(Activity a, List<StudentDomain> d, ListView lv, UserDomain u, Map t) {
        activity = a;
        data = d;
        ud = u;
        textWord = t;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, licenseText, addressText;
        ImageView editImage;

        Holder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameStudentTxt);
            licenseText = view.findViewById(R.id.licenseStudentTxt);
            addressText = view.findViewById(R.id.addressStudentTxt);
            editImage = view.findViewById(R.id.editStudentImg);
            view.setOnClickListener(this);
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editStudent(getAdapterPosition());
                }
            });
        }

        void setData(int index) {
            StudentDomain student = data.get(index);
            nameText.setText(student.getFirstName() + " " + student.getLastName());
            licenseText.setText(textWord.get("101") + " : " + student.getLicenseNo());
            addressText.setText(textWord.get("102") + " : " + student.getTextAddressName());
        }

        @Override
        public void onClick(View v) {
            ((StudentListActivity) activity).goToMap(getAdapterPosition());
        }
    }

    /**
     * Opens the edit dialog with the trip's fixed date (dd/MM/yyyy) and time (HH:mm:ss), the two
     * parts of start_date.
     */
    private void editStudent(int position) {
        StudentDomain student = data.get(position);
        String[] startDate = student.getStart_date().split(" ");
        EditStudentDialog editStudentDialog = new EditStudentDialog();
        editStudentDialog.newInstance(activity, student.getFirstName() + " " + student.getLastName(), data,
                String.valueOf(position), ud, "1", startDate[0], startDate[1], textWord);
        editStudentDialog.setCancelable(true);
        editStudentDialog.show();
    }

    @Override
    @NonNull
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_student, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Nothing is notified here. The caller must refresh the adapter for the new words to show.
     */
    public void setNewData(Map t) {
        textWord = t;
    }
}
