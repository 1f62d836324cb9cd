/*
 * Walks the sign-in, OTP, password-reset and sign-up screens against Backend's server, whose log
 * records requests and outgoing SMS lines. Tests read that log to learn the OTP the server issued
 * and to prove that a request was or was not made. They use failNext to make one call fail, so the
 * retry after it can be checked. signInWith and otpScreen chain the screens the way a user would:
 * the intent one activity starts is fed to Robolectric to build the next.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Activities.OTPActivity;
import com.belratec.brainykids.Activities.SignInActivity;
import com.belratec.brainykids.Activities.SignUpActivity;
import com.belratec.brainykids.Activities.SignUpActivity_course;
import com.belratec.brainykids.Utils.Helpers;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    /**
     * The registered student phone number; SMS log lines and lastOtp look it up with the 91
     * country code in front.
     */
    private static final String ASHA = "9876543210";

    @Before
    public void setUp() {
        Backend.fresh();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Depth-first search of a view tree for a TextView whose whole text equals the given string.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Types the number and taps sign in on a freshly set-up SignInActivity, leaving the caller to
     * wait for what follows.
     */
    private static SignInActivity signInWith(String phone) {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phoneNumberForLogin)).setText(phone);
        a.findViewById(R.id.signInButton).performClick();
        return a;
    }

    /** Signs in Asha by phone and returns the OTP screen that sign-in opens. */
    private static OTPActivity otpScreen() {
        Intent i = Backend.next(signInWith(ASHA), OTPActivity.class);
        return Robolectric.buildActivity(OTPActivity.class, i).setup().get();
    }

    /** Waits for an SMS to Asha logged after log line {@code from}; returns its OTP. */
    private static String awaitNewOtp(int from) {
        // Only log lines after index from count, so an SMS sent before the resend cannot end the
        // wait; the OTP is then read from the latest SMS.
        String sms = "SMS to +91" + ASHA + ": ";
        Backend.await("new otp", () -> Backend.server().log().stream().skip(from).anyMatch(l -> l.startsWith(sms)));
        return Backend.lastOtp("91" + ASHA);
    }

    private static String wrong(String otp) {
        // Returns a code that differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        return "0000".equals(otp) ? "1111" : "0000";
    }

    @Test
    public void registeredNumberOpensOtp() {
        Intent i = Backend.next(signInWith(ASHA), OTPActivity.class);
        assertEquals(ASHA, i.getStringExtra("pn"));
        // The country code travels in its own extra, apart from the ten-digit number.
        assertEquals("91", i.getStringExtra("code"));
    }

    @Test
    public void unregisteredNumberAsksToRegisterThenListsClasses() {
        SignInActivity a = signInWith("9000000001");
        Backend.await("register dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please Register.."));
        // Right after the dialog nothing has started yet; the class list opens only after the 2 s
        // of looper time idled below.
        assertNull(shadowOf(a).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpActivity_course.class.getName(), i.getComponent().getClassName());
        assertEquals("9000000001", i.getStringExtra("pn"));

        SignUpActivity_course c = Robolectric.buildActivity(SignUpActivity_course.class, i).setup().get();
        RecyclerView list = c.findViewById(R.id.recyclerViewForSubCategories);
        Backend.await("class list", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void shortNumberIsRefusedWithoutRequest() {
        int before = Backend.server().log().size();
        // 9876 is too short, so the app refuses it locally.
        signInWith("9876");
        assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged log size proves that no request reached the server after the refusal.
        assertEquals(before, Backend.server().log().size());
    }

    @Test
    public void otpFromServerSignsIn() {
        OTPActivity a = otpScreen();
        ((EditText) a.findViewById(R.id.et_otp)).setText(Backend.lastOtp("91" + ASHA));
        // Only the next verify_otp call fails with HTTP 500. The first tap therefore toasts an
        // error and stays, and the second tap, with the same code, signs in.
        Backend.server().failNext("verify_otp", 500);
        a.findViewById(R.id.OTPButton).performClick();
        Backend.awaitToast("An Error Occured");
        assertNull(shadowOf(a).peekNextStartedActivity());
        a.findViewById(R.id.OTPButton).performClick();
        Backend.next(a, MainActivity.class);
        // A successful verify stores the token, userValidity 1 and the user id in shared
        // preferences; userValidity 1 is what LauncherActivityTest uses to skip sign-in.
        assertEquals("tok-student-asha", prefs().getString("userToken", null));
        assertEquals(1, prefs().getInt("userValidity", 0));
        assertEquals(1, prefs().getInt("userId", 0));
    }

    @Test
    public void wrongOtpIsRefusedAndResendMakesANewOne() {
        OTPActivity a = otpScreen();
        String first = Backend.lastOtp("91" + ASHA);
        EditText otp = a.findViewById(R.id.et_otp);
        otp.setText(wrong(first));
        a.findViewById(R.id.OTPButton).performClick();
        Backend.awaitToast("Wrong OTP Credentials..");
        assertNull(shadowOf(a).peekNextStartedActivity());

        // The log size before the resend marks where awaitNewOtp starts looking, so the new code
        // is not confused with the first.
        int sent = Backend.server().log().size();
        a.findViewById(R.id.resentButton).performClick();
        otp.setText(awaitNewOtp(sent));
        a.findViewById(R.id.OTPButton).performClick();
        Backend.next(a, MainActivity.class);
    }

    @Test
    public void forgotPasswordResetsAndKeepsSession() {
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.phoneNumberForLogin)).setText(ASHA);
        s.findViewById(R.id.forgotPasswordButton).performClick();
        Intent start = Backend.next(s, OTPActivity.class);
        // The fgt extra puts OTPActivity into password-reset mode, which shows the password field
        // checked below.
        assertEquals("fgt", start.getStringExtra("fgt"));
        assertEquals(ASHA, start.getStringExtra("pn"));
        assertTrue(Backend.last("login_forgot").contains("device_id=" + Backend.DEVICE_ID));
        assertNotNull(Backend.lastOtp("91" + ASHA)); // the server's OTP for the reset

        OTPActivity a = Robolectric.buildActivity(OTPActivity.class, start).setup().get();
        EditText pw = a.findViewById(R.id.et_pw);
        assertEquals(View.VISIBLE, pw.getVisibility());
        int sent = Backend.server().log().size();
        a.findViewById(R.id.resentButton).performClick();
        ((EditText) a.findViewById(R.id.et_otp)).setText(awaitNewOtp(sent));

        // Three characters are one short of the four-character minimum, so only a toast follows
        // and no screen opens.
        pw.setText("abc");
        a.findViewById(R.id.OTPButton).performClick();
        assertEquals("Password must have at least 4 characters", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).peekNextStartedActivity());

        pw.setText("newpass");
        // As with verify_otp, one failed forgot_password call must leave the user on this screen,
        // and a plain retry must succeed.
        Backend.server().failNext("forgot_password", 500);
        a.findViewById(R.id.OTPButton).performClick();
        Backend.awaitToast("An Error Occured");
        assertNull(shadowOf(a).peekNextStartedActivity());
        a.findViewById(R.id.OTPButton).performClick();
        Intent main = Backend.next(a, MainActivity.class);
        assertEquals("Password Reset Successfully...", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.last("forgot_password").startsWith("POST ")); // the password is not in the URL
        assertTrue(Backend.last("forgot_password").contains("password=newpass"));
        assertEquals("tok-student-asha", prefs().getString("userToken", null));

        // After MainActivity starts from the reset's intent, the session is still valid and
        // device_id holds the id sent with login_forgot.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(1, prefs().getInt("userValidity", 0));
        assertEquals(Backend.DEVICE_ID, prefs().getString("device_id", null));
    }

    @Test
    public void forgotPasswordRefusesUnknownNumber() {
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.phoneNumberForLogin)).setText("9000000001");
        s.findViewById(R.id.forgotPasswordButton).performClick();
        // An unknown number gets a toast and no OTP screen.
        Backend.awaitToast("This number is not registered");
        assertNull(shadowOf(s).peekNextStartedActivity());
    }

    @Test
    public void availableCoursesOpensClassList() {
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within 1 s of boot are ignored
        s.findViewById(R.id.availableCoursesButton).performClick();
        // The class list opens with category id 1 as a string extra.
        assertEquals("1", Backend.next(s, SignUpActivity_course.class).getStringExtra("category_id"));
    }

    @Test
    public void smsConsentFillsOtpWithFirstFourDigits() {
        OTPActivity a = otpScreen();
        // The consent intent names the Play services package; the app starts it for a result, as
        // the next assertions check.
        Intent consent = new Intent("consent").setPackage("com.google.android.gms");
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        // Broadcasting SMS_RETRIEVED_ACTION with a success status reaches the app's SMS receiver
        // once the looper is idled.
        a.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("consent", asked.getAction());
        // Returning RESULT_OK with the SMS text stands for the user's consent. The app keeps only
        // the first four digits, so 573921 gives 5739.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your BrainyKids code is 573921"));
        assertEquals("5739", ((EditText) a.findViewById(R.id.et_otp)).getText().toString());
    }

    private static SignUpActivity signUpForm() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.spn_class);
        // The course spinner fills asynchronously, so the form is returned only after its adapter
        // is set.
        Backend.await("courses", () -> spinner.getAdapter() != null);
        return a;
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpFillsCoursesAndRefusesEmptyFields() {
        SignUpActivity a = signUpForm();
        Spinner spinner = a.findViewById(R.id.spn_class);
        // Three courses come back, the first labelled Class 5 CBSE.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Class 5 CBSE", spinner.getAdapter().getItem(0).toString());

        int[] ids = {R.id.tv_f_name, R.id.tv_l_name, R.id.tv_phone, R.id.tv_password};
        // Each tap flags the first empty field. Tap 1 flags first name, which is then filled with
        // x0, so tap 2 flags last name, and so on through phone and password.
        for (int k = 0; k < ids.length; k++) {
            a.findViewById(R.id.signUpBtn).performClick();
            EditText field = a.findViewById(ids[k]);
            assertEquals("Please fill this field..", String.valueOf(field.getError()));
            field.setText("x" + k);
        }
    }

    @Test
    public void newPhoneRegistersAndOpensSignIn() {
        SignUpActivity a = signUpForm();
        fill(a, R.id.tv_f_name, "Nila");
        fill(a, R.id.tv_l_name, "V");
        fill(a, R.id.tv_phone, "9123456780");
        fill(a, R.id.tv_password, "pass1");
        // The first signup_mobile call fails with 500 and toasts a retry message; the second tap
        // registers the number.
        Backend.server().failNext("signup_mobile", 500);
        a.findViewById(R.id.signUpBtn).performClick();
        Backend.awaitToast("Please try again..");
        a.findViewById(R.id.signUpBtn).performClick();
        Intent i = Backend.next(a, SignInActivity.class);
        assertEquals("Sign Up Successful..Please Login..", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.last("signup_mobile").startsWith("POST ")); // the password is not in the URL

        // The new number can then sign in and reach the OTP screen, which shows the registration
        // took.
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class, i).setup().get();
        ((EditText) s.findViewById(R.id.phoneNumberForLogin)).setText("9123456780");
        s.findViewById(R.id.signInButton).performClick();
        Backend.next(s, OTPActivity.class);
    }

    @Test
    public void registeredPhoneIsRefused() {
        SignUpActivity a = signUpForm();
        fill(a, R.id.tv_f_name, "Asha");
        fill(a, R.id.tv_l_name, "K");
        fill(a, R.id.tv_phone, ASHA);
        fill(a, R.id.tv_password, "pass1");
        a.findViewById(R.id.signUpBtn).performClick();
        // Signing up with a number that is already registered toasts and starts nothing.
        Backend.awaitToast("This phone number is already registered..");
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
