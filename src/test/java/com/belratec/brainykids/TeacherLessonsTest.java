/*
 * Exercises the teacher screens for a signed-in teacher with storage access, from the dashboard
 * tiles through the subject and chapter lists to adding and deleting lessons. Each test builds an
 * activity, takes the intent it starts from Backend.next and builds the next screen from that
 * intent, so navigation is checked one hop at a time. List helpers wait until the wanted rows are
 * bound before reading them. Uploads go through deliverPick(), which answers the file chooser with
 * a registered content stream or a file. Outcomes are checked against the request fields Backend
 * logs and against the reloaded lists.
 */
package com.belratec.brainykids;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Activities.AddLessonActivity;
import com.belratec.brainykids.Activities.AddLessonFileActivity;
import com.belratec.brainykids.Activities.AddLessonFileChapterListActivity;
import com.belratec.brainykids.Activities.AddLessonFileSubListActivity;
import com.belratec.brainykids.Activities.LessonActivity;
import com.belratec.brainykids.Activities.LessonChapterListActivity;
import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Activities.QuizSubListActivity;
import com.belratec.brainykids.initsdk.AddLiveClassActivity;
import com.belratec.brainykids.initsdk.ZoomLogin;
import com.belratec.brainykids.mentor_report.mentor_course_subActivity;
import com.belratec.brainykids.quizReport.QuizReportListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 1600dp-tall screen gives lists room to attach all their rows, which matters because texts()
 * reads only attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TeacherLessonsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test: signs in as the teacher and grants both storage permissions. The
     * test that needs the denied path revokes them first.
     */
    @Before
    public void meera() {
        Backend.signIn("tok-teacher-meera", 2, 1, 1);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns only once the adapter holds at least atLeast items and the row at atLeast - 1 has a
     * view holder, meaning it has been bound and laid out. Callers can then click or read that row
     * at once; for atLeast 3, the third row must exist.
     */
    private static RecyclerView rows(Activity a, int id, int atLeast) {
        RecyclerView rv = a.findViewById(id);
        Backend.await("rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= atLeast
                && rv.findViewHolderForAdapterPosition(atLeast - 1) != null);
        return rv;
    }

    /**
     * Collects the text of the given view from each attached child in on-screen order; rows not
     * attached are skipped.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) r.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return r;
    }

    /**
     * Lessons sit in a recycler nested inside the first section's row. The wait ends when every
     * lesson item has an attached child, so texts() sees the whole list.
     */
    private static RecyclerView lessonsOfFirstSection(LessonActivity a) {
        RecyclerView sections = rows(a, R.id.sectionRecyclerView, 1);
        RecyclerView lessons = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lessonRecyclerView);
        Backend.await("lessons", () -> lessons.getChildCount() == lessons.getAdapter().getItemCount());
        return lessons;
    }

    /**
     * Waits until the spinner reports the new position, then drains the main looper so the
     * selection listener has run before any fields are filled.
     */
    private static void pick(Spinner s, int position) {
        s.setSelection(position);
        Backend.await("selection", () -> s.getSelectedItemPosition() == position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the chapter-list intent for course 1 under the given subject id; the subject name is
     * fixed.
     */
    private Intent chapters(int subjectId) {
        return new Intent(app, LessonChapterListActivity.class).putExtra("courseID", 1)
                .putExtra("subjectID", subjectId).putExtra("subjectName", "Mathematics");
    }

    @Test
    public void dashboardTilesOpenTheTeacherScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is a dashboard tile and the option inside the dialog it opens. The class at
        // the same index in opened is the screen that option must start.
        int[][] dialogs = {{R.id.llt1, R.id.ll_qp}, {R.id.llt1, R.id.ll_tb}, {R.id.llt3, R.id.ll_1}, {R.id.llt3, R.id.ll_2}};
        Class<?>[] opened = {AddLessonActivity.class, AddLessonFileSubListActivity.class, AddLiveClassActivity.class, ZoomLogin.class};
        for (int i = 0; i < dialogs.length; i++) {
            main.findViewById(dialogs[i][0]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(dialogs[i][1]).performClick();
            Backend.next(main, opened[i]);
            // Choosing an option must also dismiss its dialog.
            assertFalse(dialog.isShowing());
        }
        main.findViewById(R.id.llt2).performClick();
        Backend.next(main, QuizReportListActivity.class);
        main.findViewById(R.id.llt5).performClick();
        Backend.next(main, mentor_course_subActivity.class);
        main.findViewById(R.id.llt4).performClick();
        // The quiz tile's intent is reused to build the subject list, which must request
        // sections_teacher with the teacher's token.
        QuizSubListActivity quiz = Robolectric.buildActivity(QuizSubListActivity.class, Backend.next(main, QuizSubListActivity.class)).setup().get();
        RecyclerView subjects = rows(quiz, R.id.recyclerViewForCategories, 1);
        assertEquals(1, subjects.getAdapter().getItemCount());
        assertEquals("Mathematics", texts(subjects, R.id.categoryName).get(0));
        assertTrue(Backend.last("sections_teacher").contains("auth_token=tok-teacher-meera"));
    }

    @Test
    public void teacherDeletesALessonFile() {
        LessonChapterListActivity list = Robolectric.buildActivity(LessonChapterListActivity.class, chapters(11)).setup().get();
        RecyclerView rv = rows(list, R.id.recyclerViewForCategories, 3);
        assertEquals(Arrays.asList("Numbers", "Fractions", "Geometry"), texts(rv, R.id.categoryName));
        assertTrue(Backend.last("sections_chapter_by_subject_teacher").contains("subject_id=11"));
        // Subject 11 has three chapters; clicking the first one opens its lessons.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        LessonActivity lesson = Robolectric.buildActivity(LessonActivity.class, Backend.next(list, LessonActivity.class)).setup().get();
        RecyclerView lessons = lessonsOfFirstSection(lesson);
        assertEquals(Arrays.asList("What are numbers", "Counting with Vimeo", "Number song", "Numbers worksheet"),
                texts(lessons, R.id.lessonTitle));
        // Row 3 is the worksheet. For a teacher, its completion checkbox is hidden and its delete
        // icon is shown.
        View row = lessons.getChildAt(3);
        assertEquals(View.GONE, row.findViewById(R.id.lessonCompletionCheckbox).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete).getVisibility());

        row.findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt puts two spaces before the colon and the file title after a blank line, and
        // startsWith must match that exactly.
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Are you sure to delete  : \n\nNumbers worksheet"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.awaitToast("Success");
        assertTrue(Backend.last("delete_lesson_file").contains("lesson_file_id=10004"));
        // The lesson list was fetched once when the screen opened, so a count of 2 means the
        // deletion triggered a reload.
        Backend.await("reload", () -> Backend.count("sections_lesson_new_teacher") == 2);
        RecyclerView after = lessonsOfFirstSection(lesson);
        assertEquals(Arrays.asList("What are numbers", "Counting with Vimeo", "Number song"), texts(after, R.id.lessonTitle));
    }

    @Test
    public void teacherAddsALesson() {
        // Denied permissions plus a queued 401 on the subject request let the first screen
        // exercise both the permission prompt and the failure toast.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        Backend.server().failNext("sections_teacher", 401);
        AddLessonActivity first = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        // The read permission must be the second entry in the permission request.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(first).getLastRequestedPermission().requestedPermissions[1]);
        Backend.awaitToast("Failed");

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // With permissions granted, a second screen loads the subjects normally, with Mathematics
        // preselected.
        AddLessonActivity add = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        Spinner subjects = add.findViewById(R.id.spn_subject);
        Backend.await("subjects", () -> subjects.getAdapter() != null);
        assertEquals("Mathematics", subjects.getSelectedItem().toString());
        TextView title = add.findViewById(R.id.tv_title);
        // With an empty title, the submit must set a field error and send nothing.
        add.findViewById(R.id.btn_add_lesson_text).performClick();
        assertEquals("Please fill this field..", title.getError().toString());
        assertEquals(0, Backend.count("add_lesson"));

        Uri pdf = Uri.parse("content://picker.example/docs/decimals.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(pdf,
                new ByteArrayInputStream("%PDF-1.4 decimals".getBytes(StandardCharsets.UTF_8)));
        deliverPick(add, "application/pdf", pdf);
        title.setText("Decimals");
        ((TextView) add.findViewById(R.id.tv_description)).setText("Tenths and hundredths");
        add.findViewById(R.id.btn_add_lesson_text).performClick();
        Backend.awaitToast("Success");
        // A cleared title marks a successful submit. section_id=11 is the preselected subject that
        // chapters(11) lists, which is why the new chapter appears there in fourth place.
        assertEquals("", title.getText().toString());
        assertTrue(Backend.last("add_lesson").contains("section_id=11"));
        assertTrue(Backend.last("add_lesson").contains("file=JVBERi0xLjQgZGVjaW1hbHM=")); // the picked file, Base64

        LessonChapterListActivity list = Robolectric.buildActivity(LessonChapterListActivity.class, chapters(11)).setup().get();
        RecyclerView rv = rows(list, R.id.recyclerViewForCategories, 4);
        assertEquals("Decimals", texts(rv, R.id.categoryName).get(3));
    }

    @Test
    public void teacherAddsVideoAndFileLessons() throws Exception {
        AddLessonFileSubListActivity subs = Robolectric.buildActivity(AddLessonFileSubListActivity.class).setup().get();
        rows(subs, R.id.recyclerViewForCategories, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddLessonFileChapterListActivity chs = Robolectric.buildActivity(AddLessonFileChapterListActivity.class,
                Backend.next(subs, AddLessonFileChapterListActivity.class)).setup().get();
        // Clicking the third chapter passes chapterID 103 on to the upload form.
        rows(chs, R.id.recyclerViewForCategories, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent form = Backend.next(chs, AddLessonFileActivity.class);
        assertEquals(103, form.getIntExtra("chapterID", 0));
        AddLessonFileActivity add = Robolectric.buildActivity(AddLessonFileActivity.class, form).setup().get();
        TextView title = add.findViewById(R.id.tv_title);
        View send = add.findViewById(R.id.btn_add_lesson_text);

        send.performClick();
        assertEquals("Please fill this field..", title.getError().toString());
        // The default due date shown on the form is captured so the request's date field can be
        // compared with it.
        String due = ((TextView) add.findViewById(R.id.tv_due)).getText().toString();

        // Type position 3 gives the video form. Provider positions 0 to 2 send the full names for
        // web and the one-letter codes for mobile, as paired in providers.
        pick(add.findViewById(R.id.spn_type_file), 3);
        String[][] providers = {{"youtube", "y"}, {"vimeo", "v"}, {"html5", "h"}};
        // Durations follow the index, so i = 1 gives 00:01:30 for web and 00:01:40 for mobile.
        for (int i = 0; i < 3; i++) {
            pick(add.findViewById(R.id.spn_lesson_provider_web), i);
            pick(add.findViewById(R.id.spn_lesson_provider_mob), i);
            ((TextView) add.findViewById(R.id.tv_url_web)).setText("https://videos.example/web" + i);
            ((TextView) add.findViewById(R.id.tv_duration_web)).setText("00:0" + i + ":30");
            ((TextView) add.findViewById(R.id.tv_url_mob)).setText("https://videos.example/mob" + i);
            ((TextView) add.findViewById(R.id.tv_duration_mob)).setText("00:0" + i + ":40");
            title.setText("Video " + i);
            send.performClick();
            // The form clears its title only after a successful upload, so an empty title is the
            // success signal for each round.
            Backend.await("video sent", () -> title.getText().length() == 0);
            String got = Backend.last("add_lesson_file");
            for (String field : new String[]{"lesson_id=103", "date=" + due, "lesson_type=video-url", "lesson_provider=" + providers[i][0],
                    "lesson_provider_for_mobile_application=" + providers[i][1], "video_url=https://videos.example/web" + i,
                    "duration=00:0" + i + ":30", "html5_video_url_for_mobile_application=https://videos.example/mob" + i,
                    "html5_duration_for_mobile_application=00:0" + i + ":40"})
                assertTrue(field + " in " + got, got.contains(field));
        }

        // Type 0 with no file picked must send nothing, which leaves the count at the three
        // videos.
        pick(add.findViewById(R.id.spn_type_file), 0);
        title.setText("Worksheet");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Backend.count("add_lesson_file"));

        Uri pdf = Uri.parse("content://picker.example/docs/sheet.pdf");
        shadowOf(app.getContentResolver()).registerInputStream(pdf,
                new ByteArrayInputStream("%PDF-1.4 worksheet".getBytes(StandardCharsets.UTF_8)));
        deliverPick(add, "application/pdf", pdf);
        send.performClick();
        Backend.await("pdf sent", () -> Backend.count("add_lesson_file") == 4 && title.getText().length() == 0);
        assertTrue(Backend.last("add_lesson_file").contains("lesson_type=other-pdf"));
        // PDF uploads carry two file parts: a thumbnail and an attachment.
        assertTrue(Backend.last("add_lesson_file").contains("files=[thumbnail, attachment]"));

        Uri doc = Uri.parse("content://picker.example/docs/notes.doc");
        shadowOf(app.getContentResolver()).registerInputStream(doc,
                new ByteArrayInputStream("notes".getBytes(StandardCharsets.UTF_8)));
        // Type 2 takes a Word document and type 1 takes an image. Each pick first checks the
        // chooser's MIME type.
        pick(add.findViewById(R.id.spn_type_file), 2);
        title.setText("Notes");
        deliverPick(add, "application/msword", doc);
        send.performClick();
        Backend.await("doc sent", () -> Backend.count("add_lesson_file") == 5 && title.getText().length() == 0);
        assertTrue(Backend.last("add_lesson_file").contains("lesson_type=other-doc"));

        // The image comes from a temp file through a file URI, so this path covers a plain file
        // instead of a registered content stream.
        File png = File.createTempFile("photo", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        pick(add.findViewById(R.id.spn_type_file), 1);
        title.setText("Photo");
        deliverPick(add, "image/*", Uri.fromFile(png));
        send.performClick();
        Backend.await("image sent", () -> Backend.count("add_lesson_file") == 6 && title.getText().length() == 0);
        assertTrue(Backend.last("add_lesson_file").contains("lesson_type=other-img"));

        Intent open = new Intent(app, LessonActivity.class).putExtra("courseID", 1).putExtra("chapterID", 103);
        RecyclerView lessons = lessonsOfFirstSection(Robolectric.buildActivity(LessonActivity.class, open).setup().get());
        // Chapter 103 starts with one existing lesson, followed by the six added here in order.
        assertEquals(Arrays.asList("Shapes around us", "Video 0", "Video 1", "Video 2", "Worksheet", "Notes", "Photo"),
                texts(lessons, R.id.lessonTitle));
        // Index 2 is Video 1, showing its web duration. The file lessons show an attachment or
        // image label in place of a duration.
        List<String> labels = texts(lessons, R.id.lessonDuration);
        assertEquals(Arrays.asList("00:01:30", "\ud83d\udcce Attachment", "\ud83d\udcce Attachment", "\ud83d\udcce Image"),
                Arrays.asList(labels.get(2), labels.get(4), labels.get(5), labels.get(6)));
    }

    /**
     * Clicks the file button and checks that the chooser wraps an intent of the expected MIME
     * type. It then answers with RESULT_OK carrying the URI as data, and the "File picked" toast
     * confirms the screen accepted it.
     */
    private static void deliverPick(Activity add, String type, Uri uri) {
        add.findViewById(R.id.btn_file).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(type, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("File picked", ShadowToast.getTextOfLatestToast());
    }
}
