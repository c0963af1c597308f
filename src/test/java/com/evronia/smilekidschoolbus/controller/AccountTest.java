/*
 * Drives the log-in screen's forgotten-password dialog and the sign-up screen against the server
 * AppTest starts. It checks results through toasts, the server's own answers and the screens each
 * step opens. Accounts a test needs beforehand are posted straight to the server with account(),
 * and fill() types the five sign-up fields that validation checks.
 */
package com.evronia.smilekidschoolbus.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evronia.smilekidschoolbus.AppTest;
import com.evronia.smilekidschoolbus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The forgotten password and signing up. */
public class AccountTest extends AppTest {

    @Test
    public void forgottenPasswordTellsUnknownAccountsAndMismatchesAndClosesWhenTheMailIsSent() throws Exception {
        // The account exists before launch, so the last attempt below can match both its email and
        // its phone.
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        LoginActivity login = launch();
        click(login.findViewById(R.id.forgetPassTxt));
        View dialog = dialog(login, "forgetPassDialog", R.id.forgetEmailEdt);
        EditText email = dialog.findViewById(R.id.forgetEmailEdt);
        EditText phone = dialog.findViewById(R.id.forgetTelEdt);
        View send = dialog.findViewById(R.id.ok_dialog_two_btn);

        // Neither the email nor the phone belongs to any account.
        email.setText("nobody@example.com");
        phone.setText("0899999999");
        click(send);
        waitForToast("ไม่พบข้อมูล");

        // The email now matches the account, but the phone still does not.
        email.setText("nok@example.com");
        click(send);
        waitForToast("อีเมลและเบอร์โทรศัพท์ไม่ตรงกัน");

        phone.setText("0811111111");
        click(send);
        waitForToast("ส่งรหัสผ่านใหม่ไปที่อีเมลแล้ว");
        // After the mail is sent, the dialog fragment is removed, so nothing is left under its
        // tag.
        assertNull(login.getFragmentManager().findFragmentByTag("forgetPassDialog"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUserSignsUpWithGenderBirthdayAndPhotoThenLogsInToThePupilList() throws Exception {
        LoginActivity login = launch();
        click(login.findViewById(R.id.regBtn));
        RegisterActivity register = next(login, RegisterActivity.class);
        fill(register, "0822222222", "pw1", "pw1", "Ploy", "Jai");
        type(register, R.id.emailRegEdt, "ploy@example.com");

        click(register.findViewById(R.id.genderRegACP));
        // The gender picker is shown under the same tag as the password dialog. The helper waits
        // until the women option is on it.
        click(dialog(register, "forgetPassDialog", R.id.womenTxt).findViewById(R.id.womenTxt));
        assertEquals("หญิง", ((TextView) register.findViewById(R.id.genderRegACP)).getText().toString());

        click(register.findViewById(R.id.birthDayRegEdt));
        // Confirming the month-year picker with its default selection must still fill the birthday
        // field.
        click(dialog(register, "monthYearDialog", R.id.ok_dialog_two_btn).findViewById(R.id.ok_dialog_two_btn));
        assertFalse(((TextView) register.findViewById(R.id.birthDayRegEdt)).getText().toString().isEmpty());

        // The permission is granted first, because the next started activity, checked below, must
        // be the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(register.findViewById(R.id.profileRegImg));
        Intent chooser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A 1000 x 1000 noise image saved as a PNG serves as the picked photo.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noisyPhoto().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands the chooser's result back to the screen, as if the user had picked
        // this file.
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        click(register.findViewById(R.id.regFinishBtn));
        waitForToast("บันทึกสำเร็จ");
        LoginActivity again = next(register, LoginActivity.class);
        // Asking the server directly confirms that the woman option chosen above was stored as sex
        // 1.
        String answer = post("loginAjax", "PHONE", "0822222222", "PASSWORD", "pw1", "LANG_ID", "2");
        assertTrue(answer, answer.contains("\"sex\":1"));
        // Over 1 MiB at full quality, the photo is recompressed in proportion, not to a sliver.
        assertTrue(savedPhotoSize("0822222222", "pw1") > 1048576 / 4);

        // The new log-in screen sets its hints asynchronously, so waiting for them shows it has
        // loaded before typing.
        waitUntil(() -> ((EditText) again.findViewById(R.id.userEdt)).getHint() != null);
        type(again, R.id.userEdt, "0822222222");
        type(again, R.id.passEdt, "pw1");
        click(again.findViewById(R.id.loginBtn));
        next(again, StudentListActivity.class);
    }

    @Test
    public void signUpNamesEachEmptyFieldUnequalPasswordsAndATakenPhone() throws Exception {
        account("0811111111", "secret", "Nok", "Dee", "nok@example.com");
        LoginActivity login = launch();
        click(login.findViewById(R.id.regBtn));
        RegisterActivity register = next(login, RegisterActivity.class);
        // Each row holds phone, password, confirmation, first name, last name and the expected
        // toast. Each of the first six rows blanks or changes one field. The last row is fully
        // valid but reuses the phone of the account made above.
        String[][] cases = {
                {"", "a", "a", "F", "L", "กรุณากรอกเบอร์โทรศัพท์"},
                {"0811111111", "", "a", "F", "L", "กรุณากรอกรหัสผ่าน"},
                {"0811111111", "a", "", "F", "L", "กรุณายืนยันรหัสผ่าน"},
                {"0811111111", "a", "a", "", "L", "กรุณากรอกชื่อ"},
                {"0811111111", "a", "a", "F", "", "กรุณากรอกนามสกุล"},
                {"0811111111", "a", "b", "F", "L", "รหัสผ่านไม่ตรงกัน"},
                {"0811111111", "a", "a", "F", "L", "เบอร์โทรศัพท์นี้ถูกใช้งานแล้ว"},
        };
        // All cases share one screen. Each fill overwrites all five fields, so no earlier case's
        // values carry over.
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3], c[4]);
            click(register.findViewById(R.id.regFinishBtn));
            waitForToast(c[5]);
        }
    }

    @Test
    public void theBirthdayDialogGoesOnWorkingAfterTheScreenTurns() {
        LoginActivity login = launch();
        click(login.findViewById(R.id.regBtn));
        // Built from the intent the log-in screen started, through an ActivityController, so the
        // screen can be recreated the way a rotation does.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class,
                next(login, RegisterActivity.class).getIntent()).setup();
        click(screen.get().findViewById(R.id.birthDayRegEdt));
        dialog(screen.get(), "monthYearDialog", R.id.ok_dialog_two_btn);
        // recreate destroys the screen and builds a new one from saved state. The picker must come
        // back attached to the new instance and still write into its field.
        RegisterActivity turned = screen.recreate().get();
        click(dialog(turned, "monthYearDialog", R.id.ok_dialog_two_btn).findViewById(R.id.ok_dialog_two_btn));
        assertFalse(((TextView) turned.findViewById(R.id.birthDayRegEdt)).getText().toString().isEmpty());
    }

    /**
     * Sets only these five fields, and other fields such as email keep whatever was typed earlier.
     */
    private static void fill(RegisterActivity register, String phone, String password, String again, String first, String last) {
        type(register, R.id.phoneRegEdt, phone);
        type(register, R.id.passRegEdt, password);
        type(register, R.id.pass2RegEdt, again);
        type(register, R.id.nameRegEdt, first);
        type(register, R.id.sureRegNameEdt, last);
    }
}
