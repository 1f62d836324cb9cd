/*
 * Robolectric tests that drive the live-class, quiz-report and mentor screens against Backend.
 * Each test starts signed in as a teacher. signInAs switches to another user partway through by
 * overwriting the stored login. Screens are chained by taking the intent one activity started and
 * building the next activity from it. The list helpers only work in order: loaded must lay the
 * list out before text or click can reach a row.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.initsdk.AddLiveClassActivity;
import com.belratec.brainykids.initsdk.LiveclassActivity;
import com.belratec.brainykids.initsdk.ZoomActivity;
import com.belratec.brainykids.initsdk.ZoomLogin;
import com.belratec.brainykids.initsdk.ZoomMeetingStart;
import com.belratec.brainykids.mentor_report.MentorAnalysisActivity;
import com.belratec.brainykids.mentor_report.mentor_course_subActivity;
import com.belratec.brainykids.mentor_report.mentor_course_sub_studentListActivity;
import com.belratec.brainykids.quizReport.QuizReportListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class TeacherToolsTest {

    /**
     * Runs before every test, so each test begins as the teacher set up by this Backend.signIn
     * call, whatever user an earlier test switched to.
     */
    @Before
    public void meera() {
        Backend.signIn("tok-teacher-meera", 2, 1, 1);
    }

    /**
     * apply() updates the in-memory preferences at once, so any activity built after this call
     * reads the new token, userId and u_type.
     */
    private static void signInAs(String token, int userId, int uType) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit()
                .putString("userToken", token).putInt("userId", userId).putInt("u_type", uType).apply();
    }

    /**
     * Takes the oldest started intent not yet consumed, or null when none is pending, so each call
     * moves past the intent it returns.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Without measure and layout the RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition would return null. The 6000 px height lets every row of
     * these short lists be bound at once.
     */
    private static RecyclerView loaded(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        Backend.await("list of " + a.getClass().getSimpleName(), () -> rv.getAdapter() != null);
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY);
        rv.measure(w, h);
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    /**
     * pos must be a row bound by loaded; otherwise the view holder is null and this throws
     * NullPointerException.
     */
    private static String text(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView rv, int pos) {
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    @Test
    public void addLiveClassIsListedForTeacherAndStudents() {
        AddLiveClassActivity add = Robolectric.buildActivity(AddLiveClassActivity.class).setup().get();
        Spinner subjects = add.findViewById(R.id.spn_subject);
        Backend.await("subjects", () -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 1);
        assertEquals("Mathematics", subjects.getSelectedItem());

        EditText title = add.findViewById(R.id.et_title);
        // Counts taken before and after the click show that an empty title sets an error without
        // sending any add request.
        long before = Backend.count("/api/add_live_class");
        add.findViewById(R.id.btn_add_live_class).performClick();
        assertNotNull(title.getError());
        assertEquals(before, Backend.count("/api/add_live_class"));

        title.setText("Fractions live");
        ((EditText) add.findViewById(R.id.et_zoom_id)).setText("85550001111");
        ((EditText) add.findViewById(R.id.et_zoom_pwd)).setText("frac1");
        ((EditText) add.findViewById(R.id.et_from_date)).setText("2030-02-01");
        ((EditText) add.findViewById(R.id.et_to_date)).setText("2030-02-01");
        ((EditText) add.findViewById(R.id.et_from_time)).setText("09:00");
        ((EditText) add.findViewById(R.id.et_to_time)).setText("10:00");
        add.findViewById(R.id.btn_add_live_class).performClick();
        Backend.awaitToast("Success");
        // The cleared title shows that the form resets only after the Success toast.
        assertEquals("", title.getText().toString());

        // Row 0 is the class that already exists, so the new class must appear at row 1 out of 2.
        RecyclerView teacher = loaded(Robolectric.buildActivity(ZoomLogin.class).setup().get(), R.id.recyclerViewForLiveclasses);
        assertEquals(2, teacher.getAdapter().getItemCount());
        assertEquals("Fractions live", text(teacher, 1, R.id.liveTitle));
        assertEquals("85550001111", text(teacher, 1, R.id.liveZoomID));
        assertEquals("frac1", text(teacher, 1, R.id.livePassoword));
        // The start date and start time are joined with one space: "2030-02-01" and "09:00" give
        // "2030-02-01 09:00".
        assertEquals("2030-02-01 09:00", text(teacher, 1, R.id.liveFrom));

        // Switches to a student (userId 1, u_type 0) to check that the same class, with its
        // subject and end time, reaches the student list.
        signInAs("tok-student-asha", 1, 0);
        RecyclerView student = loaded(Robolectric.buildActivity(LiveclassActivity.class).setup().get(), R.id.recyclerViewForLiveclasses);
        assertEquals(2, student.getAdapter().getItemCount());
        assertEquals("Fractions live", text(student, 1, R.id.liveTitle));
        assertEquals("Mathematics", text(student, 1, R.id.liveSubject));
        assertEquals("2030-02-01 10:00", text(student, 1, R.id.liveTo));
    }

    @Test
    public void startLiveClassStoresMeetingAndOpensIt() {
        ZoomLogin login = Robolectric.buildActivity(ZoomLogin.class).setup().get();
        RecyclerView rv = loaded(login, R.id.recyclerViewForLiveclasses);
        assertEquals("1", text(rv, 0, R.id.liveMeetingID));
        assertEquals("81234567890", text(rv, 0, R.id.liveZoomID));
        assertEquals("abc123", text(rv, 0, R.id.livePassoword));
        assertEquals("2030-01-10 10:00", text(rv, 0, R.id.liveFrom));
        assertEquals("2030-01-10 11:00", text(rv, 0, R.id.liveTo));
        assertEquals("Upcoming", text(rv, 0, R.id.liveStatus));
        // Clicking the row must pass the meeting id shown in liveMeetingID ("1") to
        // ZoomMeetingStart.
        click(rv, 0);
        Intent open = nextStarted();
        assertEquals(ZoomMeetingStart.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("liveMeetingID"));

        ZoomMeetingStart start = Robolectric.buildActivity(ZoomMeetingStart.class, open).setup().get();
        assertEquals("Numbers live", ((TextView) start.findViewById(R.id.liveTitle)).getText().toString());
        // The Zoom number is left empty while a password is typed, so the first click must fail
        // validation and send no update request.
        EditText no = start.findViewById(R.id.et_zoom_id);
        ((EditText) start.findViewById(R.id.et_zoom_pwd)).setText("newpw");
        Button btn = start.findViewById(R.id.btn_start);
        long before = Backend.count("/api/update_live_class");
        btn.performClick();
        assertNotNull(no.getError());
        assertEquals(before, Backend.count("/api/update_live_class"));

        no.setText("99887766554");
        btn.performClick();
        // The hand-over is checked only once the activity is finishing; the intent read next must
        // then be the browser VIEW intent.
        Backend.await("meeting handed over", start::isFinishing);
        Intent meeting = nextStarted();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertEquals("https://zoom.us/j/99887766554?pwd=newpw", meeting.getDataString());

        signInAs("tok-student-asha", 1, 0);
        RecyclerView student = loaded(Robolectric.buildActivity(LiveclassActivity.class).setup().get(), R.id.recyclerViewForLiveclasses);
        // The status changing from Upcoming to Live, and the join intent carrying the new number
        // and password, show that the update reached the server.
        assertEquals("Live", text(student, 0, R.id.liveStatus));
        click(student, 0);
        Intent join = nextStarted();
        assertEquals(ZoomActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("99887766554", join.getStringExtra("meetingNo"));
        assertEquals("newpw", join.getStringExtra("meetingPassword"));
    }

    @Test
    public void quizReportShowsEachStudentsMark() {
        QuizReportListActivity a = Robolectric.buildActivity(QuizReportListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.quizList);
        Backend.await("quizzes", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Numbers quiz", list.getAdapter().getItem(0));
        // performItemClick needs a row view, so getView(0, null, list) builds one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Backend.await("report", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // One "name : mark" line per student, joined by a newline with no trailing newline.
        assertEquals("Asha K : 8\nRahul S : 6", shadowOf(d).getMessage().toString());
    }

    @Test
    public void quizReportNoneAndNoResults() {
        // This teacher has a quiz with no results, so the click gives a toast and the list stays
        // open.
        signInAs("tok-teacher-ravi", 3, 1);
        QuizReportListActivity ravi = Robolectric.buildActivity(QuizReportListActivity.class).setup().get();
        ListView list = ravi.findViewById(R.id.quizList);
        Backend.await("quizzes", () -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Backend.awaitToast("No reports..");
        assertFalse(ravi.isFinishing());

        signInAs("tok-student-asha", 1, 0);
        QuizReportListActivity none = Robolectric.buildActivity(QuizReportListActivity.class).setup().get();
        // A user with no quizzes gets an activity that finishes itself; the toast is read only
        // after finishing.
        Backend.await("closed", none::isFinishing);
        assertEquals("No quizzes..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mentorAnalysisFollowsTheServersCompletions() throws Exception {
        RecyclerView sections = loaded(Robolectric.buildActivity(mentor_course_subActivity.class).setup().get(), R.id.recycler);
        assertEquals(1, sections.getAdapter().getItemCount());
        assertEquals("Mathematics", text(sections, 0, R.id.section));
        assertEquals("Class 5 CBSE", text(sections, 0, R.id.course));
        click(sections, 0);
        Intent toStudents = nextStarted();
        // section_id travels as the string "11", not as an int extra.
        assertEquals("11", toStudents.getStringExtra("section_id"));

        mentor_course_sub_studentListActivity sa =
                Robolectric.buildActivity(mentor_course_sub_studentListActivity.class, toStudents).setup().get();
        RecyclerView students = loaded(sa, R.id.recycler);
        assertEquals(2, students.getAdapter().getItemCount());
        assertEquals("Asha K", text(students, 0, R.id.name));
        assertEquals("9876543210", text(students, 0, R.id.phone));
        // The phone number must be on screen but in no captured log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("9876543210"))); // shown, not logged

        long before = Backend.count("/api/get_students_by_mentor_section_id");
        SwipeRefreshLayout srl = sa.findViewById(R.id.srl);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection. If the library renames it, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        Backend.await("reloaded", () -> !srl.isRefreshing());
        // A single pull must cost exactly one more student-list request.
        assertEquals(before + 1, Backend.count("/api/get_students_by_mentor_section_id"));

        // loaded runs layout again after the reload so that row 0 has a bound holder before the
        // click.
        click(loaded(sa, R.id.recycler), 0);
        Intent toAnalysis = nextStarted();
        assertEquals(MentorAnalysisActivity.class.getName(), toAnalysis.getComponent().getClassName());
        assertEquals("1", toAnalysis.getStringExtra("student_id"));
        assertEquals("Numbers : 2 / 7 lessons", firstAnalysisLine(toAnalysis));

        // Saving progress for one more lesson on the student's behalf should raise the analysis
        // from 2 to 3 completed lessons.
        try (InputStream in = new URL(Backend.server().prefix()
                + "/api/save_course_progress?auth_token=tok-student-asha&lesson_id=10003&progress=1").openStream()) {
            // Reads the response to the end so the request has finished before the analysis is
            // built again.
            while (in.read() != -1) {
            }
        }
        assertEquals("Numbers : 3 / 7 lessons", firstAnalysisLine(toAnalysis));
    }

    /**
     * Builds a fresh MentorAnalysisActivity on each call so the rows come from the server's
     * current data. It insists on three rows and returns the first.
     */
    private static String firstAnalysisLine(Intent intent) {
        ListView list = Robolectric.buildActivity(MentorAnalysisActivity.class, intent).setup().get().findViewById(R.id.analysisList);
        Backend.await("analysis", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        return (String) list.getAdapter().getItem(0);
    }

    @Test
    public void mentorNoneClosesWithToast() {
        // Section "12" has no students, so the list closes itself with a toast.
        mentor_course_sub_studentListActivity other = Robolectric.buildActivity(mentor_course_sub_studentListActivity.class,
                new Intent().putExtra("section_id", "12")).setup().get();
        Backend.await("closed", other::isFinishing);
        assertEquals("No students..", ShadowToast.getTextOfLatestToast());

        // This teacher mentors no sections, so the subject list closes with its own toast.
        signInAs("tok-teacher-ravi", 3, 1);
        mentor_course_subActivity none = Robolectric.buildActivity(mentor_course_subActivity.class).setup().get();
        Backend.await("closed", none::isFinishing);
        assertEquals("No subjects..", ShadowToast.getTextOfLatestToast());
    }
}
