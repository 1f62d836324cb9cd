/*
 * Robolectric tests that drive the app's screens against the stub server from Backend, checking
 * both what the screens show and what the server logged. Each test begins with Backend.fresh or
 * Backend.signIn, which reset the seed data; signIn also writes a signed-in user's preferences.
 * Network answers arrive on the main looper, so the tests pump it through Backend.await and
 * Backend.next instead of reading results right after a click, and they move its clock with idle
 * for delayed work such as tap guards and turning notices. Robolectric never opens started
 * screens, so each test builds the next activity from the recorded intent.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Activities.ChangeCourseActivity;
import com.belratec.brainykids.Activities.CoursesActivity;
import com.belratec.brainykids.Activities.LaunchSoonActivity;
import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Activities.NotiListActivity;
import com.belratec.brainykids.Activities.ResultsActivity;
import com.belratec.brainykids.Activities.OTPActivity;
import com.belratec.brainykids.Activities.SignInActivity;
import com.belratec.brainykids.Activities.SignInActivity_GenQuiz;
import com.belratec.brainykids.Activities.SignUpActivity_Board;
import com.belratec.brainykids.Activities.SignUpActivity_course;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.initsdk.LiveclassActivity;
import com.belratec.brainykids.premium.PremiumActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Moves the main looper's clock forward by ms and runs everything due by then; idle(0) runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Both children: Robolectric's ViewAnimator shadow keeps its own index, so setText always fills one child. */
    private static String texts(TextSwitcher ts) {
        return ((TextView) ts.getChildAt(0)).getText() + "|" + ((TextView) ts.getChildAt(1)).getText();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void signUpByClassAndCourse() {
        Backend.fresh();
        // The extras carry the picked category and the phone, split into dial code 91 and the
        // number; later screens pass these forward.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity_course.class)
                .putExtra("category_id", "1").putExtra("code", "91").putExtra("pn", "9123456780");
        SignUpActivity_course classes = Robolectric.buildActivity(SignUpActivity_course.class, start).setup().get();
        RecyclerView rv = classes.findViewById(R.id.recyclerViewForSubCategories);
        // Classes load asynchronously, so the test waits for both the adapter and a laid-out first
        // row before touching it.
        Backend.await("classes", () -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        MaterialCardView card = first.itemView.findViewById(R.id.categoryCardView);
        // Binding row 1's data into row 0's holder and then back shows that the card colour is set
        // from the position on every bind, not carried over from an earlier bind.
        rv.getAdapter().bindViewHolder(first, 1); // as when a scrolled row is reused
        assertEquals(Color.parseColor("#F65053"), card.getCardBackgroundColor().getDefaultColor());
        rv.getAdapter().bindViewHolder(first, 0);
        assertEquals(Color.parseColor("#594CF5"), card.getCardBackgroundColor().getDefaultColor());
        idle(2000); // the row ignores taps within 2 s of boot
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        // next asserts that the started intent targets CoursesActivity, and the activity is built
        // with that intent so its extras arrive.
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class, Backend.next(classes, CoursesActivity.class)).setup().get();
        ListView list = courses.findViewById(R.id.listViewForCourses);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Class 5 CBSE", list.getAdapter().getItem(0).toString());
        // The second course is picked, which is why course_id "2" is expected below and course=2
        // must appear in the server log.
        shadowOf(list).performItemClick(1);

        Intent toBoard = Backend.next(courses, SignUpActivity_Board.class);
        assertEquals("2", toBoard.getStringExtra("course_id"));
        SignUpActivity_Board board = Robolectric.buildActivity(SignUpActivity_Board.class, toBoard).setup().get();
        TextView phone = board.findViewById(R.id.tv_phone);
        assertEquals("9123456780", phone.getText().toString());
        board.findViewById(R.id.signUpBtn).performClick();
        // An empty name is rejected on the form with a toast, and no sign-up request reaches the
        // server.
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.logged("signup_mobile_new"));

        ((TextView) board.findViewById(R.id.tv_name)).setText("Kiran P");
        ((CountryCodePicker) board.findViewById(R.id.ccp1)).setCountryForNameCode("AE"); // dial code 971
        board.findViewById(R.id.signUpBtn).performClick();
        Intent otp = Backend.next(board, OTPActivity.class);
        assertEquals("9123456780", otp.getStringExtra("pn"));
        assertTrue(Backend.logged("course=2"));
        // The dial code sent is the picker's 971, not the 91 extra.
        assertTrue(Backend.last("signup_mobile_new").contains("code=971, country=1"));
        // The server logs the OTP under the dial code joined to the number, so finding one shows
        // that the picker's code was used.
        assertNotNull(Backend.lastOtp("9719123456780"));

        // failNext makes only the next login_with_phone answer a 500; a board screen built from
        // the same intent must then toast the error and start nothing.
        Backend.server().failNext("login_with_phone", 500);
        SignUpActivity_Board again = Robolectric.buildActivity(SignUpActivity_Board.class, toBoard).setup().get();
        ((TextView) again.findViewById(R.id.tv_name)).setText("Devi R");
        ((TextView) again.findViewById(R.id.tv_phone)).setText("9123456781");
        again.findViewById(R.id.signUpBtn).performClick();
        Backend.awaitToast("An Error Occured");
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void teacherDashboard() {
        // The seed's teacher is user 2 with u_type 1 and no stored course, so the course id 1
        // awaited below must come from the server.
        Backend.signIn("tok-teacher-meera", 2, 1, 0);
        // With this version set on the server, the dashboard shows the update dialog that is
        // checked further down.
        Backend.server().setAppVersion("1.6", 6);
        // The referral update fails once with a 500; the later checks need only the request to
        // appear in the log.
        Backend.server().failNext("update_referal_code", 500);
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        TextView name = main.findViewById(R.id.userName);
        RecyclerView subjects = main.findViewById(R.id.recyclerViewForCategories);
        Backend.await("profile and subjects", () -> name.getText().toString().equals("Meera Nair")
                && subjects.getAdapter() != null);
        assertEquals("Instructor", ((TextView) main.findViewById(R.id.courseName)).getText().toString());
        assertEquals(1, subjects.getAdapter().getItemCount());
        Backend.await("my course", () -> prefs(Helpers.SHARED_mycourse).getInt("mycourseID", 0) == 1);
        assertEquals("Class 5 CBSE", prefs(Helpers.SHARED_mycourse).getString("mycourseName", ""));

        TextSwitcher notice = main.findViewById(R.id.simpleTextSwitcher_subject);
        // The notice switcher starts on the notice holding Exams, and Mathematics appears only
        // after the 4 s turn.
        Backend.await("notices", () -> texts(notice).contains("Exams"));
        assertFalse(texts(notice).contains("Mathematics"));
        idle(4000);
        assertTrue(texts(notice).contains("Mathematics"));

        Backend.await("push token and invite link", () -> Backend.logged("add_notification_token")
                && Backend.logged("update_referal_code"));
        // The push token sent must be the one stored in the Firebase instance-id preferences,
        // paired with the user's auth token.
        assertTrue(Backend.logged("token=" + prefs("com.google.firebase.iid").getString("token", "?") + ", auth_token=tok-teacher-meera"));
        String link = prefs(Helpers.SHARED_PREF).getString("com.belratec.brainykidslink", "");
        // Only the short link's last part is stored, made of word characters and hyphens, and the
        // same value is sent as mylink.
        assertTrue(link, link.matches("[\\w-]+")); // the short link's last part
        assertTrue(Backend.logged("mylink=" + link));

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertEquals("Update", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Dismissing the update restarts MainActivity with a cancel extra.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Backend.next(main, MainActivity.class).hasExtra("cancel"));

        main.findViewById(R.id.report_problem).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Please provide the issue in detail..", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.report_problem).performClick();
        report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(R.id.et_new_msg)).setText("Video 2 does not load");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the request in the log and the thank-you toast, because the toast follows
        // the server's answer.
        Backend.await("report", () -> Backend.logged("send_flag_error") && ShadowToast.getTextOfLatestToast().startsWith("We have received"));
        assertTrue(Backend.logged("message=Video 2 does not load"));

        ctl.pause().stop().destroy(); // the notices stop turning with the dashboard
        String shown = texts(notice);
        idle(4000);
        assertEquals(shown, texts(notice));
    }

    /** Runs the drawer's slide frame by frame: nothing draws here, and drawing is what moves it. */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms, about one second of simulated time, each followed by
        // computeScroll to step the slide.
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
        idle(0);
    }

    @Test
    public void drawerOpensEachScreen() {
        Backend.signIn("tok-student-asha", 1, 0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.menuButton).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        Class<?>[] screens = {NotiListActivity.class, LiveclassActivity.class, ResultsActivity.class,
                ChangeCourseActivity.class, PremiumActivity.class, SignInActivity_GenQuiz.class, LaunchSoonActivity.class};
        // The menu must hold exactly these items, so any added item fails this test until it is
        // listed here.
        assertEquals(screens.length, menu.size());
        for (int k = 0; k < screens.length; k++) {
            // Cleared first so that next sees only the intent started by this item.
            shadowOf(main).clearNextStartedActivities();
            menu.performIdentifierAction(menu.getItem(k).getItemId(), 0);
            Backend.next(main, screens[k]);
        }
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void signedOutOrSignbackLeaves() {
        Backend.fresh();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.next(main, SignInActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.homePageLayout).getVisibility());

        Intent back = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("signback", "signback");
        assertTrue(Robolectric.buildActivity(MainActivity.class, back).setup().get().isFinishing());
    }

    @Test
    public void sessionFromAnotherDeviceIsCleared() {
        Backend.signIn("tok-teacher-meera", 2, 1, 1);
        prefs(Helpers.SHARED_PREF).edit().putString("device_id", "dev-meera").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This account is already logged in other device...", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.next(main, MainActivity.class).hasExtra("idcheck"));
        // The my_courses request still goes out, and the sleep gives its answer time to reach the
        // main looper before idle runs it.
        Backend.await("my_courses asked", () -> Backend.logged("my_courses"));
        try { Thread.sleep(300); } catch (InterruptedException ignored) { }
        idle(0); // its late answer must not store a course for the cleared session
        // Both values stay 0: the session is cleared and the late answer stores no course.
        assertEquals(0, prefs(Helpers.SHARED_PREF).getInt("userValidity", 0));
        assertEquals(0, prefs(Helpers.SHARED_mycourse).getInt("mycourseID", 0));
    }
}
