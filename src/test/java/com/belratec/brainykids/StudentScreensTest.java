/*
 * Drives the student screens end to end under Robolectric against the Backend test double, which
 * is reset before every test and signed in where a test needs it. A test builds its screen through
 * open(), waits on Backend.await until the asynchronous load shows up in a view, and then checks
 * rendered text, toasts, the next started intent and the requests Backend has logged. Spinner
 * choices go through select(), which advances the main looper so selection callbacks run before
 * the next click. Tests that skip signing in expect the screen to give up with a toast and finish.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Activities.ChangeCourseActivity;
import com.belratec.brainykids.Activities.LaunchSoonActivity;
import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Activities.NotiListActivity;
import com.belratec.brainykids.Activities.QuizActivity_GenQuiz;
import com.belratec.brainykids.Activities.ResultsActivity;
import com.belratec.brainykids.Activities.SignInActivity_GenQuiz;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.chatuser_doubt.ChatUserDoubtActivity;
import com.belratec.brainykids.initsdk.LiveclassActivity;
import com.belratec.brainykids.initsdk.ZoomActivity;
import com.belratec.brainykids.payment.PaymentActivity;
import com.belratec.brainykids.premium.PremiumActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudentScreensTest {
    /**
     * Application context used to build intents and to read the app's shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets the backend before each test so no sign-in, logged request or stored value
        // carries over. The tests that never call signIn() rely on this reset state to reach the
        // empty-result paths.
        Backend.fresh();
    }

    private void signIn() {
        Backend.signIn("tok-student-asha", 1, 0, 1);
    }

    /**
     * A null intent falls back to a bare intent for the class. setup() takes the activity through
     * create, start, resume and visible before it is returned.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
    }

    /**
     * Finds the text view by searching from the window's decor view, so any view in the activity's
     * window can be read.
     */
    private static String text(Activity a, int id) {
        return Backend.text(a.getWindow().getDecorView(), id);
    }


    /**
     * The selection listener runs on the main looper rather than inside setSelection. The clock is
     * therefore advanced 100 ms so the listener runs before the caller clicks anything.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void doubtIsSentToTheChosenTeacher() {
        signIn();
        ChatUserDoubtActivity a = open(ChatUserDoubtActivity.class,
                new Intent(app, ChatUserDoubtActivity.class).putExtra("message", "Why is 0.5 a half?"));
        Spinner users = a.findViewById(R.id.spn_users);
        Backend.await("users", () -> users.getAdapter() != null);
        assertEquals(2, users.getCount());
        assertEquals("Ravi Menon", users.getItemAtPosition(1));
        EditText et = a.findViewById(R.id.et_message);
        assertEquals("Why is 0.5 a half?", et.getText().toString());

        // A message of only spaces must be rejected with a field error and no request, which shows
        // the text is trimmed before the empty check.
        et.setText("  ");
        a.findViewById(R.id.btn_send).performClick();
        assertNotNull(et.getError());
        assertFalse(Backend.logged("send_new_private_message"));

        et.setText("Why is 0.5 a half?");
        // Choosing position 1 ("Ravi Menon") makes the request carry receiver=3, so the spinner
        // position is mapped to a user id rather than sent as is.
        select(users, 1);
        a.findViewById(R.id.btn_send).performClick();
        Backend.await("sent", a::isFinishing);
        assertEquals("Message sent..", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.logged("send_new_private_message {message=Why is 0.5 a half?, userID=1, receiver=3}"));
    }

    @Test
    public void paymentShowsPricesAndOnlyASuccessfulPaymentIsSaved() throws Exception {
        signIn();
        PaymentActivity a = open(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("videoID", "10007").putExtra("videoTitle", "Large numbers"));
        // Prices are read only once the scroll view holding them becomes visible, which marks the
        // plans response as applied.
        Backend.await("plans", () -> a.findViewById(R.id.sv_data).getVisibility() == View.VISIBLE);
        assertEquals("Mathematics", text(a, R.id.tv_pay_item_subject));
        assertEquals("₹ 999", text(a, R.id.tv_amount_full_subject));
        assertEquals("You save 10%", text(a, R.id.tv_amount_save_subject));
        assertEquals("₹ 900", text(a, R.id.tv_pay_amount_subject));
        assertEquals("Class 5 CBSE", text(a, R.id.tv_pay_item_course));
        assertEquals("₹ 4000", text(a, R.id.tv_pay_amount_course));

        // Pressing pay for the subject starts the checkout screen once the looper advances. No
        // payment record is saved at this point.
        a.findViewById(R.id.btn_pay_subject).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // The checkout options carry the ₹ 900 subject price in hundredths, so 900 × 100 gives the
        // string "90000".
        assertEquals("90000", new JSONObject(checkout.getStringExtra("OPTIONS")).getString("amount"));
        assertFalse(Backend.logged("save_payment_info"));

        // The success callback is called directly in place of the checkout returning. The payment
        // id passed here must reach save_payment_info.
        a.onPaymentSuccess("pay_test_1");
        // The condition advances the main looper 200 ms on each check. This lets the work posted
        // after the save run until an activity start is queued.
        Backend.await("back to main", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Backend.logged("save_payment_info {auth_token=tok-student-asha, course_id=1, lesson_file_id=10007, type=1, razorpayPaymentID=pay_test_1}"));
    }

    @Test
    public void paymentWithoutPlansCloses() {
        // There is no signIn() here, so the reset backend returns no plans and the screen must
        // close with a toast.
        PaymentActivity a = open(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtra("videoID", "10007"));
        Backend.await("closed", a::isFinishing);
        assertEquals("No plans fetched..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsAreListedAndMarkedSeen() {
        signIn();
        NotiListActivity a = open(NotiListActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerViewForNotifications);
        Backend.await("notifications", () -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Measuring and laying out the list by hand creates its child views; without this,
        // getChildAt(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals("Holiday", Backend.text(rv.getChildAt(0), R.id.title));
        // Opening the list must also clear the unread flag by storing "new_noti_no" under
        // new_noti.
        assertEquals("new_noti_no", app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).getString("new_noti", null));
    }

    @Test
    public void noNotificationsCloses() {
        NotiListActivity a = open(NotiListActivity.class, null);
        Backend.await("closed", a::isFinishing);
        assertEquals("No notifications..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveClassTapOpensTheMeeting() {
        signIn();
        LiveclassActivity a = open(LiveclassActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerViewForLiveclasses);
        Backend.await("classes", () -> rv.getAdapter() != null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View row = rv.getChildAt(0);
        assertEquals("Numbers live", Backend.text(row, R.id.liveTitle));
        assertEquals("Mathematics", Backend.text(row, R.id.liveSubject));
        assertEquals("2030-01-10 10:00", Backend.text(row, R.id.liveFrom));
        assertEquals("2030-01-10 11:00", Backend.text(row, R.id.liveTo));
        assertEquals("Upcoming", Backend.text(row, R.id.liveStatus));

        row.performClick();
        // The row click starts its activity through the application context, so the intent is
        // taken from the application's shadow rather than the activity's.
        Intent zoom = shadowOf(app).getNextStartedActivity();
        // The meeting screen is built from that intent and must pass the meeting link straight on
        // as an ACTION_VIEW intent.
        ZoomActivity z = Robolectric.buildActivity(ZoomActivity.class, zoom).setup().get();
        Intent view = shadowOf(z).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://zoom.us/j/81234567890?pwd=abc123", view.getDataString());
    }

    @Test
    public void noLiveClassesCloses() {
        LiveclassActivity a = open(LiveclassActivity.class, null);
        Backend.await("closed", a::isFinishing);
        assertEquals("No live classes now..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeCourseEnrolsAndMainStoresIt() {
        signIn();
        ChangeCourseActivity a = open(ChangeCourseActivity.class, null);
        Spinner courses = a.findViewById(R.id.spn_course);
        Backend.await("courses", () -> courses.getAdapter() != null);
        // Three courses are listed, and the test picks position 2, "Class 6 CBSE".
        assertEquals(3, courses.getCount());
        assertEquals("Class 5 CBSE", courses.getItemAtPosition(0).toString());
        assertEquals("Class 6 CBSE", courses.getItemAtPosition(2).toString());
        select(courses, 2);
        a.findViewById(R.id.updateButton).performClick();
        Backend.awaitToast("Successfully enrolled..");
        Intent main = shadowOf(a).getNextStartedActivity();
        // Starting MainActivity from the intent the enrol screen queued is what stores the chosen
        // course. The stored mycourseID of 3 is the id behind spinner position 2.
        open(MainActivity.class, main);
        Backend.await("course stored", () -> app.getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE)
                .getInt("mycourseID", 0) == 3);
    }

    @Test
    public void changeCourseNeedsSignIn() {
        signIn();
        // Sets the stored validity flag to 0 after signing in, so the refusal below turns on that
        // flag alone.
        app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit().putInt("userValidity", 0).apply();
        ChangeCourseActivity a = open(ChangeCourseActivity.class, null);
        Spinner courses = a.findViewById(R.id.spn_course);
        Backend.await("courses", () -> courses.getAdapter() != null);
        a.findViewById(R.id.updateButton).performClick();
        assertEquals("Log In First", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.logged("enrol_new"));
    }

    @Test
    public void examResults() {
        ResultsActivity a = open(ResultsActivity.class, null);
        EditText reg = a.findViewById(R.id.et_reg_no);
        View check = a.findViewById(R.id.btn_check);
        // With the register-number field empty, the click must be refused locally with a toast.
        check.performClick();
        assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());

        reg.setText("R9999");
        check.performClick();
        // An unknown number produces a toast and keeps the results block hidden.
        Backend.awaitToast("No result found for register number R9999");
        assertEquals(View.GONE, a.findViewById(R.id.ll_results).getVisibility());

        reg.setText("R1001");
        check.performClick();
        Backend.await("result", () -> a.findViewById(R.id.ll_results).getVisibility() == View.VISIBLE);
        assertEquals("Asha K", text(a, R.id.tv_name));
        assertEquals("Reg. No : R1001", text(a, R.id.tv_reg_number));
        assertEquals("2", text(a, R.id.tv_rank));
        assertEquals("Marks Obtained : 88/100", text(a, R.id.tv_mark));
    }

    /**
     * Takes a controller so the caller decides how far through its lifecycle the activity has
     * gone. It waits until both spinners are filled, then checks the first quiz name and the
     * second branch name, the positions the register path later selects.
     */
    private SignInActivity_GenQuiz openGenQuiz(ActivityController<SignInActivity_GenQuiz> c) {
        SignInActivity_GenQuiz a = c.get();
        Spinner courses = a.findViewById(R.id.spn_class);
        Spinner branches = a.findViewById(R.id.spn_branch);
        Backend.await("lists", () -> courses.getAdapter() != null && branches.getAdapter() != null);
        assertEquals("Talent Quiz 2024", courses.getItemAtPosition(0).toString());
        assertEquals("Kozhikode", branches.getItemAtPosition(1).toString());
        return a;
    }

    /**
     * The quiz screen loads a web page whose address is the general-quiz base URL followed by the
     * quiz id and the user id. For example, quiz 1 for user 2 gives the base followed by "1/2".
     */
    private void assertQuizOpened(Activity a, String quizId, String userId) {
        Intent quiz = shadowOf(a).getNextStartedActivity();
        assertEquals(QuizActivity_GenQuiz.class.getName(), quiz.getComponent().getClassName());
        QuizActivity_GenQuiz q = open(QuizActivity_GenQuiz.class, quiz);
        assertEquals(Api.GENERAL_QUIZ_BASE_URL + quizId + "/" + userId,
                shadowOf((android.webkit.WebView) q.findViewById(R.id.quizWebView)).getLastLoadedUrl());
    }

    @Test
    public void genQuizKnownPhoneOpensQuiz() {
        // A phone number the backend already knows skips registration and goes straight to the
        // quiz as user 1.
        SignInActivity_GenQuiz a = openGenQuiz(Robolectric.buildActivity(SignInActivity_GenQuiz.class).setup());
        ((EditText) a.findViewById(R.id.et_phone)).setText("9000000001");
        a.findViewById(R.id.btn_check).performClick();
        Backend.await("quiz", a::isFinishing);
        assertQuizOpened(a, "1", "1");
    }

    @Test
    public void genQuizNewPhoneRegistersWithOtp() {
        // shown but not yet laid out, so neither spinner has reported a choice
        ActivityController<SignInActivity_GenQuiz> c = Robolectric.buildActivity(SignInActivity_GenQuiz.class).create().start().resume();
        SignInActivity_GenQuiz a = openGenQuiz(c);
        ((EditText) a.findViewById(R.id.et_phone)).setText("9000000009");
        a.findViewById(R.id.btn_check).performClick();
        Backend.await("form", () -> a.findViewById(R.id.ll_name_course).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.et_name)).setText("Nila");
        View signUp = a.findViewById(R.id.btn_signUp);
        signUp.performClick();
        // Sign-up is refused even with a name typed, because neither spinner has reported a
        // selection yet.
        assertEquals("Choose a Course", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.logged("general_register"));

        // Making the activity visible lays it out, after which the spinner selections are
        // reported.
        c.visible();
        select(a.findViewById(R.id.spn_class), 0);
        select(a.findViewById(R.id.spn_branch), 1);
        // The OTP is looked up under the number with 91 in front, so 9000000009 becomes
        // 919000000009.
        String otp = Backend.lastOtp("919000000009");
        ((EditText) a.findViewById(R.id.et_otp)).setText(otp + "1");
        signUp.performClick();
        Backend.awaitToast("Wrong OTP Credentials..");

        ((EditText) a.findViewById(R.id.et_otp)).setText(otp);
        signUp.performClick();
        Backend.await("quiz", a::isFinishing);
        // The new registrant shows up as user 2, while the quiz id stays 1.
        assertQuizOpened(a, "1", "2");
    }

    @Test
    public void premiumPlans() {
        signIn();
        PremiumActivity a = open(PremiumActivity.class, null);
        Backend.await("plans", () -> a.findViewById(R.id.sv_data).getVisibility() == View.VISIBLE);
        assertEquals("₹ 1500", text(a, R.id.plan_total));
        assertEquals("One Year", text(a, R.id.plan_duration));
        RecyclerView picker = a.findViewById(R.id.item_picker);
        // More than one child must be attached before the picker's rows can be searched by name.
        Backend.await("picker laid out", () -> picker.getChildCount() > 1);
        View next = null;
        // Only attached children are scanned; if several rows read "Subject Plan", the last one
        // wins.
        for (int i = 0; i < picker.getChildCount(); i++)
            if (Backend.text(picker.getChildAt(i), R.id.plan_name).equals("Subject Plan")) next = picker.getChildAt(i);
        assertNotNull(next);
        // Scrolling the picker to that row selects its plan. Once the looper runs, the total
        // changes from ₹ 1500 to ₹ 2500.
        picker.scrollToPosition(picker.getChildAdapterPosition(next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("₹ 2500", text(a, R.id.plan_total));
        a.findViewById(R.id.btn_talk).performClick();
        assertEquals("We will contact you soon..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchSoonLabelsBlink() throws InterruptedException {
        ActivityController<LaunchSoonActivity> ctl = Robolectric.buildActivity(LaunchSoonActivity.class).setup();
        LaunchSoonActivity a = ctl.get();
        assertEquals("Version 1.5", text(a, R.id.tv_app_version));
        View launch = a.findViewById(R.id.launch), date = a.findViewById(R.id.date);
        // Both labels must be seen hidden and then shown again, which proves at least one full
        // toggle.
        Backend.await("hidden", () -> launch.getVisibility() == View.INVISIBLE && date.getVisibility() == View.INVISIBLE);
        Backend.await("shown", () -> launch.getVisibility() == View.VISIBLE && date.getVisibility() == View.VISIBLE);

        ctl.pause().stop().destroy(); // the blinking ends with the screen
        Thread.sleep(2000); // the cycle under way hands its toggle over
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1200);
        // Once the toggle already under way has been drained, nothing more may be queued on the
        // main looper, so no further blink cycle was scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
