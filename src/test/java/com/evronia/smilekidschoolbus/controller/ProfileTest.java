/*
 * Drives the profile screen end to end against the test server from AppTest. openProfile logs in
 * and opens the profile from the list menu, and editData saves one field through the edit screen
 * and returns the profile screen it reopens. The first test changes names, email, password,
 * gender, birthday and photo, then checks them on the list, on the reopened profile and in the
 * server's login reply. The second test checks that each blank required field is refused with its
 * own toast.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Editing the profile. */
public class ProfileTest extends AppTest {

    /**
     * Always logs in with the password secret, so the account must have been created with it.
     */
    private static EditProfileActivity openProfile(String phone) {
        StudentListActivity list = logIn(phone, "secret");
        click(list.findViewById(R.id.menuStudentImg));
        click(list.findViewById(R.id.profileImg));
        return next(list, EditProfileActivity.class);
    }

    /** Edits one field through EditDataActivity and returns the profile screen it reopens. */
    private static EditProfileActivity editData(EditProfileActivity profile, int field, String value) {
        // Tapping a field leaves the profile screen; the saved value comes back on a new
        // EditProfileActivity, which is why callers must use the returned screen and drop the old
        // one.
        click(profile.findViewById(field));
        EditDataActivity edit = next(profile, EditDataActivity.class);
        type(edit, R.id.editDataEdt, value);
        click(edit.findViewById(R.id.saveEditDataTxt));
        return next(edit, EditProfileActivity.class);
    }

    /**
     * Reads from the window's decor view, so any view on the screen can be found by its id.
     */
    private static String text(EditProfileActivity profile, int id) {
        return text(profile.getWindow().getDecorView(), id);
    }

    /**
     * Robolectric's native graphics encode bitmaps for real, so the saved photo's byte size
     * checked at the end is meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fieldsPasswordGenderBirthdayAndPhotoAreSavedAndThePupilListFollows() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        EditProfileActivity profile = openProfile("0811111111");
        profile = editData(profile, R.id.emailEdtTxt, "nok@school.example");
        profile = editData(profile, R.id.firstNameEdtTxt, "Noknoi");
        profile = editData(profile, R.id.lastNameEdtTxt, "Deedee");
        assertEquals("nok@school.example", text(profile, R.id.emailEdtTxt));

        // Each password change step submits with the same button: a wrong current password, then
        // the right one, then a mismatched confirmation, then a matching one.
        click(profile.findViewById(R.id.resetPassEdtTxt));
        ResetPasswordActivity reset = next(profile, ResetPasswordActivity.class);
        View newPassword = reset.findViewById(R.id.newPassLO);
        type(reset, R.id.currentPasswordEdt, "wrong");
        click(reset.findViewById(R.id.resetPasswordBtn));
        // With the wrong current password the new password fields stay hidden.
        assertEquals(View.GONE, newPassword.getVisibility());
        type(reset, R.id.currentPasswordEdt, "secret");
        click(reset.findViewById(R.id.resetPasswordBtn));
        assertEquals(View.VISIBLE, newPassword.getVisibility());
        type(reset, R.id.newPasswordEdt, "fresh");
        type(reset, R.id.confirmNewPasswordEdt, "frash");
        click(reset.findViewById(R.id.resetPasswordBtn));
        // The mismatch of fresh and frash is refused with the passwords-do-not-match toast, and
        // the screen stays open.
        waitForToast("รหัสผ่านไม่ตรงกัน");
        type(reset, R.id.confirmNewPasswordEdt, "fresh");
        click(reset.findViewById(R.id.resetPasswordBtn));
        // Only the matching pair closes the reset screen, and the profile comes back as a new
        // activity.
        profile = next(reset, EditProfileActivity.class);

        click(profile.findViewById(R.id.sexEdtTxt));
        // The gender choice is shown in the dialog tagged forgetPassDialog; picking the women's
        // entry writes หญิง into the field.
        click(dialog(profile, "forgetPassDialog", R.id.womenTxt).findViewById(R.id.womenTxt));
        assertEquals("หญิง", text(profile, R.id.sexEdtTxt));
        click(profile.findViewById(R.id.birthDayEdtTxt));
        // Accepts the month and year dialog as it opens; the date itself is not checked.
        click(dialog(profile, "monthYearDialog", R.id.ok_dialog_two_btn).findViewById(R.id.ok_dialog_two_btn));

        // Granting the camera permission first lets the photo tap go straight on to start an
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(profile.findViewById(R.id.profileEditImg));
        // The chooser the app started is answered as a camera capture would be, with the bitmap in
        // the data extra.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("data", noisyPhoto());
        shadowOf(profile).receiveResult(chooser, android.app.Activity.RESULT_OK, camera);

        // Finishing saves everything and opens a fresh pupil list, which must show the success
        // toast.
        click(profile.findViewById(R.id.editFinishBtn));
        StudentListActivity list = loaded(next(profile, StudentListActivity.class));
        waitForToast("บันทึกสำเร็จ");
        click(list.findViewById(R.id.menuStudentImg));
        assertEquals("Noknoi Deedee", text(list.getWindow().getDecorView(), R.id.nameUserTxt));
        click(list.findViewById(R.id.profileImg));
        assertEquals("หญิง", text(next(list, EditProfileActivity.class), R.id.sexEdtTxt));
        // Logging in on the server with the new password fresh proves the password changed, and
        // its reply holds the saved profile.
        String saved = post("loginAjax", "PHONE", "0811111111", "PASSWORD", "fresh");
        // The reply text is the failure message; the three fields must appear in this order as one
        // run, and the women's choice is stored as sex 1.
        assertTrue(saved, saved.contains("\"first_NAME\":\"Noknoi\",\"last_NAME\":\"Deedee\",\"email\":\"nok@school.example\"")
                && saved.contains("\"sex\":1"));
        // Over 1 MiB at full quality, the photo is recompressed in proportion, not to a sliver.
        assertTrue(savedPhotoSize("0811111111", "fresh") > 1048576 / 4);
    }

    @Test
    public void anEmptyFirstNameLastNameOrEmailIsNamedAndNothingIsSaved() throws Exception {
        // Each case is phone, first name, last name, email and the expected toast, with its own
        // phone so the three accounts stay apart.
        String[][] cases = {{"0811111111", "", "Dee", "n@example.com", "กรุณากรอกชื่อ"},
                {"0822222222", "Nok", "", "n@example.com", "กรุณากรอกนามสกุล"},
                {"0833333333", "Nok", "Dee", "", "กรุณากรอกอีเมล"}};
        for (String[] c : cases) {
            account(c[0], "secret", c[1], c[2], c[3]);
            // Empties the us and ps preferences before each case logs in, so nothing from the
            // previous case's account is kept there.
            prefs().edit().putString("us", "").putString("ps", "").commit();
            EditProfileActivity profile = openProfile(c[0]);
            click(profile.findViewById(R.id.editFinishBtn));
            waitForToast(c[4]);
            // No started activity means the refusal kept the profile screen open and nothing went
            // on to the list.
            assertEquals(null, shadowOf(profile).getNextStartedActivity());
        }
    }
}
