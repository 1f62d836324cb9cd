/*
 * Drives the lesson screens against Backend's server: subject list, chapter list, lesson player
 * and its side screens. Each test signs in through the @Before method and builds activities under
 * Robolectric. It waits with Backend.await for rows that arrive asynchronously, then clicks views
 * and checks the intent reported as started. chapters() and lessons() build intents with the same
 * extras the clicked rows are asserted to send, so a screen can be opened directly. Some tests
 * also call the server over HttpURLConnection, to add data or to fetch a page the app points at.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Activities.FullScreenPdfActivity;
import com.belratec.brainykids.Activities.FullVideoPlayerActivity;
import com.belratec.brainykids.Activities.LessonActivity;
import com.belratec.brainykids.Activities.LessonChapterListActivity;
import com.belratec.brainykids.Activities.QuizActivity;
import com.belratec.brainykids.Activities.QuizSubListActivity;
import com.belratec.brainykids.JSONSchemas.LessonSchema;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.chatuser_doubt.ChatUserDoubtActivity;
import com.belratec.brainykids.payment.PaymentActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The tall screen qualifier keeps more rows laid out at once, so row() and lesson() can reach
 * positions further down the lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LessonsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the server, read after sign-in; expected file and page URLs are built from it.
     */
    private String prefix;

    @Before
    public void asha() {
        Backend.signIn("tok-student-asha", 1, 0, 1);
        prefix = Backend.server().prefix();
    }

    /**
     * Returns the item view at adapter position n. findViewHolderForAdapterPosition stays null
     * until that row is bound and laid out, hence the wait before reading it.
     */
    private static View row(Activity a, int list, int n) {
        RecyclerView rv = a.findViewById(list);
        Backend.await("row " + n, () -> rv.findViewHolderForAdapterPosition(n) != null);
        return rv.findViewHolderForAdapterPosition(n).itemView;
    }

    /** The lesson row with this title, in whichever section it is. */
    private static View lesson(Activity a, String title) {
        RecyclerView sections = a.findViewById(R.id.sectionRecyclerView);
        // One-slot array so the lambda can hand back the row it found; when two rows share a
        // title, the one scanned last is kept.
        View[] found = new View[1];
        Backend.await(title, () -> {
            // Only child views currently attached in each section's nested list are scanned, so a
            // lesson that is not laid out is not found.
            for (int s = 0; s < sections.getChildCount(); s++) {
                RecyclerView ls = sections.getChildAt(s).findViewById(R.id.lessonRecyclerView);
                for (int i = 0; i < ls.getChildCount(); i++)
                    if (title.equals(Backend.text(ls.getChildAt(i), R.id.lessonTitle))) found[0] = ls.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream makes next() throw NoSuchElementException.
        return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private Intent chapters(int subjectId, String name) {
        return new Intent(app, LessonChapterListActivity.class).putExtra("courseID", 1)
                .putExtra("subjectID", subjectId).putExtra("subjectName", name);
    }

    private Intent lessons(int chapterId) {
        return new Intent(app, LessonActivity.class).putExtra("courseID", 1)
                .putExtra("chapterID", chapterId).putExtra("chapterName", "Numbers");
    }

    @Test
    public void subjectsOpenTheirChapters() {
        QuizSubListActivity subs = Robolectric.buildActivity(QuizSubListActivity.class).setup().get();
        View science = row(subs, R.id.recyclerViewForCategories, 1);
        View maths = row(subs, R.id.recyclerViewForCategories, 0);
        assertEquals("Mathematics", Backend.text(maths, R.id.categoryName));
        // The counts come from the server data: 9 videos for Mathematics, 2 for Science.
        assertEquals("9 Videos", Backend.text(maths, R.id.numberOfVideo));
        assertEquals("2 Videos", Backend.text(science, R.id.numberOfVideo));
        maths.performClick();
        // The extras checked below are the same three keys that chapters() sets when a test opens
        // this screen directly.
        Intent open = Backend.next(subs, LessonChapterListActivity.class);
        assertEquals(11, open.getIntExtra("subjectID", 0));
        assertEquals("Mathematics", open.getStringExtra("subjectName"));
        assertEquals(1, open.getIntExtra("courseID", 0));
    }

    @Test
    public void noSubjectsCloses() {
        // Signing in again with a last argument of 3 instead of the @Before value 1 makes the
        // subject list come back empty, so the activity toasts and finishes itself.
        Backend.signIn("tok-student-asha", 1, 0, 3);
        QuizSubListActivity subs = Robolectric.buildActivity(QuizSubListActivity.class).setup().get();
        Backend.awaitToast("No subjects..");
        assertTrue(subs.isFinishing());
    }

    @Test
    public void chaptersWithScheduleLockAndResumeCard() {
        LessonChapterListActivity list = Robolectric.buildActivity(LessonChapterListActivity.class,
                chapters(11, "Mathematics")).setup().get();
        // Chapters keep server order: Numbers at 0, Fractions at 1, Geometry at 2.
        View numbers = row(list, R.id.recyclerViewForCategories, 0);
        View fractions = row(list, R.id.recyclerViewForCategories, 1);
        View geometry = row(list, R.id.recyclerViewForCategories, 2);
        assertEquals("3 chapters", ((TextView) list.findViewById(R.id.tv_chapter_count)).getText().toString());
        assertEquals("1", Backend.text(numbers, R.id.slno));
        assertEquals("Numbers", Backend.text(numbers, R.id.categoryName));
        assertEquals("7 Videos", Backend.text(numbers, R.id.numberOfCourses));
        assertEquals("2", Backend.text(fractions, R.id.slno));
        // Fractions carries a schedule date, so its schedule badge shows and the row is locked.
        assertEquals(View.VISIBLE, fractions.findViewById(R.id.mcv_schedule).getVisibility());
        assertEquals("2099-06-01", Backend.text(fractions, R.id.tv_schedule_date));
        ((RecyclerView) list.findViewById(R.id.recyclerViewForCategories)).getItemAnimator().endAnimations();
        // Both locked kinds, scheduled and premium, are dimmed to 0.8 alpha and not clickable,
        // while the open Numbers row stays clickable.
        assertEquals(0.8f, fractions.getAlpha(), 0.001f);
        assertEquals(0.8f, geometry.getAlpha(), 0.001f);
        assertFalse(fractions.isClickable());
        assertEquals(View.VISIBLE, geometry.findViewById(R.id.iv_premium).getVisibility());
        assertFalse(geometry.isClickable());
        assertTrue(numbers.isClickable());

        View card = list.findViewById(R.id.ll_lastvdo);
        // The last-watched card is filled by its own request and only becomes visible once that
        // answers.
        Backend.await("resume card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("What are numbers", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals("Numbers", ((TextView) list.findViewById(R.id.sub_chap)).getText().toString());
        assertEquals(40, ((ProgressBar) list.findViewById(R.id.pb_last_vdo)).getProgress());
        card.performClick();
        Intent play = Backend.next(list, FullVideoPlayerActivity.class);
        // Type h marks a plain file played in the HTML5 VideoView, as
        // fullScreenPlayerPlaysEachType also shows.
        assertEquals("h", play.getStringExtra("videoType"));
        assertEquals(prefix + "/files/numbers.mp4", play.getStringExtra("videoUrl"));

        numbers.performClick();
        Intent open = Backend.next(list, LessonActivity.class);
        assertEquals(1, open.getIntExtra("courseID", 0));
        assertEquals(101, open.getIntExtra("chapterID", 0));
        assertEquals("Numbers", open.getStringExtra("chapterName"));
    }

    @Test
    public void emptyChapterAndNoLastVideo() throws Exception {
        // a teacher adds a chapter without lessons to Mathematics
        HttpURLConnection c = (HttpURLConnection) new URL(prefix + "/api/add_lesson").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST whose body is the form written
        // below.
        c.setDoOutput(true);
        c.getOutputStream().write("auth_token=tok-teacher-meera&title=Decimals&section_id=11&summary=".getBytes(StandardCharsets.UTF_8));
        int chapterId;
        try (InputStream in = c.getInputStream()) {
            chapterId = new org.json.JSONObject(read(in)).getInt("id");
        }

        LessonChapterListActivity list = Robolectric.buildActivity(LessonChapterListActivity.class,
                chapters(11, "Mathematics")).setup().get();
        // The new chapter lands after the three seeded ones, at position 3.
        View decimals = row(list, R.id.recyclerViewForCategories, 3);
        assertEquals("0 Videos", Backend.text(decimals, R.id.numberOfCourses));
        decimals.performClick();
        assertEquals("No Videos..", ShadowToast.getTextOfLatestToast());
        // An empty chapter only toasts; no lesson screen is started.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        LessonActivity lesson = Robolectric.buildActivity(LessonActivity.class, lessons(chapterId)).setup().get();
        // With no sections, the start button's text carries the empty message, and the quiz panel
        // stays visible to show it.
        Backend.await("no sections", () -> "No Videos at the moment".equals(
                ((TextView) lesson.findViewById(R.id.startQuiz)).getText().toString()));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.quizStuffs).getVisibility());
        lesson.findViewById(R.id.fullScreenLesson).performClick(); // no lesson picked: nothing to open
        assertNull(shadowOf(lesson).getNextStartedActivity());

        // a YouTube lesson picked before the player is ready
        LessonActivity early = Robolectric.buildActivity(LessonActivity.class, lessons(101)).create().get();
        early.PassLesson(new Gson().fromJson("{\"id\": 10003, \"title\": \"Number song\", \"lessonType\": \"video\", "
                + "\"videoType\": \"y\", \"videoUrl\": \"https://www.youtube.com/watch?v=M7lc1UVf-VE\"}", LessonSchema.class), null);
        assertEquals("Video player is not ready..", ShadowToast.getTextOfLatestToast());

        LessonChapterListActivity science = Robolectric.buildActivity(LessonChapterListActivity.class,
                chapters(12, "Science")).setup().get();
        row(science, R.id.recyclerViewForCategories, 0);
        // Confirms the app really asked about subject 12 before the card is judged.
        Backend.await("last video asked", () -> Backend.last("get_last_video_by_subjectID").contains("subject_id=12"));
        int[] turns = {0};
        // The counter makes this condition true only on its 31st check, which gives the reply to
        // that request those turns to arrive. Without the wait, a GONE card would prove nothing,
        // since the card is hidden until a reply shows it.
        Backend.await("answered", () -> ++turns[0] > 30);
        assertEquals(View.GONE, science.findViewById(R.id.ll_lastvdo).getVisibility());
    }

    @Test
    public void lessonKindsPlayAndOpen() throws Exception {
        // A float of 42 seconds stored under the Vimeo URL is the resume point the Vimeo lesson is
        // expected to start from.
        app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit()
                .putFloat("https://vimeo.com/123456789", 42f).apply();
        ActivityController<LessonActivity> ctl = Robolectric.buildActivity(LessonActivity.class, lessons(101)).setup();
        LessonActivity a = ctl.get();
        TextView heading = a.findViewById(R.id.courseTitle);
        VideoView html5 = a.findViewById(R.id.html5Player);
        String numbersMp4 = prefix + "/files/numbers.mp4";

        // the first free lesson opens by itself; its position is kept per URL
        Backend.await("first lesson", () -> "What are numbers".equals(heading.getText().toString()));
        // Serial numbers run across sections in lesson order, which makes the quiz the fifth
        // lesson.
        assertEquals("1", Backend.text(lesson(a, "What are numbers"), R.id.serialNumber));
        assertEquals("5", Backend.text(lesson(a, "Numbers quiz"), R.id.serialNumber));
        assertEquals(View.VISIBLE, html5.getVisibility());
        assertEquals(numbersMp4, shadowOf(html5).getVideoPath());
        // Seeking to 65000 ms and pausing must store 60000, not the raw position, both in
        // preferences under the file URL and in a last_video request.
        html5.seekTo(65000);
        ctl.pause();
        assertEquals(60000, app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).getInt(numbersMp4, 0));
        Backend.await("saved", () -> Backend.last("last_video").contains("lesson_id=10001, progress=60000"));
        // Rewinding to 0 before resume proves the position comes back from the saved value rather
        // than from the player.
        html5.seekTo(0);
        ctl.resume();
        assertEquals(60000, html5.getCurrentPosition());

        lesson(a, "Counting with Vimeo").performClick();
        VimeoPlayerView vimeo = a.findViewById(R.id.vimeoPlayerLib);
        // The Vimeo player loads asynchronously; reaching 42 s shows it resumed from the stored
        // float.
        Backend.await("vimeo ready", () -> vimeo.getCurrentTimeSeconds() >= 42f);
        assertEquals(123456789, vimeo.getVideoId());
        assertEquals(View.VISIBLE, vimeo.getVisibility());
        assertEquals(View.GONE, html5.getVisibility());
        lesson(a, "Numbers quiz").performClick(); // the video stops beside the quiz
        // Reading the time, idling two seconds of looper time and reading it again checks that
        // playback stopped, not just that the view was hidden.
        float at = vimeo.getCurrentTimeSeconds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(at, vimeo.getCurrentTimeSeconds(), 0.001f);
        assertEquals(View.GONE, vimeo.getVisibility());

        lesson(a, "Number song").performClick();
        YouTubePlayerView youtube = a.findViewById(R.id.youtubePlayer);
        assertEquals("M7lc1UVf-VE", youtube.getVideoId());
        assertEquals(View.VISIBLE, youtube.getVisibility());
        lesson(a, "Numbers quiz").performClick();
        assertEquals(View.GONE, youtube.getVisibility());

        lesson(a, "Numbers worksheet").performClick();
        // PDF lessons load through the Google Docs viewer, with the file URL encoded as its url
        // parameter; the full-screen activity must load the same URL.
        String viewer = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(prefix + "/files/numbers-worksheet.pdf");
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdfViewArea).getVisibility());
        assertEquals(viewer, shadowOf((WebView) a.findViewById(R.id.pdfWebview)).getLastLoadedUrl());
        a.findViewById(R.id.pdfFullscreenButton).performClick();
        FullScreenPdfActivity pdf = Robolectric.buildActivity(FullScreenPdfActivity.class,
                Backend.next(a, FullScreenPdfActivity.class)).setup().get();
        assertEquals(viewer, shadowOf((WebView) pdf.findViewById(R.id.pdfWebView)).getLastLoadedUrl());

        lesson(a, "Numbers quiz").performClick();
        assertEquals("Numbers quiz", ((TextView) a.findViewById(R.id.quizTitle)).getText().toString());
        a.findViewById(R.id.startQuiz).performClick();
        Intent quiz = Backend.next(a, QuizActivity.class);
        // 10005 is the quiz lesson's id, which the web view URL carries before the session token.
        assertEquals(10005, quiz.getIntExtra("lessonId", 0));
        QuizActivity q = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
        String url = shadowOf((WebView) q.findViewById(R.id.quizWebView)).getLastLoadedUrl();
        assertEquals(prefix + "/home/quiz_mobile_web_view/10005/tok-student-asha", url);
        String page;
        // Fetching the page directly checks that the URL the app builds serves the right quiz.
        try (InputStream in = new URL(url).openStream()) {
            page = read(in);
        }
        assertTrue(page.contains("Numbers quiz"));
        assertTrue(page.contains("Which number comes after 9?"));

        lesson(a, "Place value (video coming soon)").performClick();
        // A lesson with no video yet shows the empty-video screen and hides the quiz panel.
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyVideoScreen).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.quizStuffs).getVisibility());

        lesson(a, "Large numbers").performClick();
        // Tapping the premium lesson opens payment, passing its id 10007 as a string extra.
        assertEquals("10007", Backend.next(a, PaymentActivity.class).getStringExtra("videoID"));
    }

    @Test
    public void lessonTickFlagShareAndDoubt() {
        LessonActivity a = Robolectric.buildActivity(LessonActivity.class, lessons(101)).setup().get();
        CheckBox tick = lesson(a, "Number song").findViewById(R.id.lessonCompletionCheckbox);
        assertFalse(tick.isChecked());
        // Ticking sends save_course_progress with progress 1. A second LessonActivity then shows
        // the box checked, so the state outlives the first screen's views.
        tick.performClick();
        Backend.await("saved", () -> Backend.last("save_course_progress").contains("lesson_id=10003, progress=1"));
        LessonActivity again = Robolectric.buildActivity(LessonActivity.class, lessons(101)).setup().get();
        assertTrue(((CheckBox) lesson(again, "Number song").findViewById(R.id.lessonCompletionCheckbox)).isChecked());

        lesson(a, "Counting with Vimeo").performClick();
        // The flag dialog reports on the lesson picked last, here the Vimeo lesson with file id
        // 10002.
        a.findViewById(R.id.mcv_flag).performClick();
        AlertDialog flag = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) flag.findViewById(R.id.et_new_msg)).setText("No sound");
        flag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.awaitToast("Thank you for your feedback..");
        assertTrue(Backend.last("send_flag_lesson_error").contains("lesson_files_id=10002"));
        assertTrue(Backend.last("send_flag_lesson_error").contains("message=No sound"));

        // The invite code stored under this key ends up at the end of the share link in the sent
        // text.
        app.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit()
                .putString("com.belratec.brainykidslink", "inv42").apply();
        a.findViewById(R.id.mcv_share).performClick();
        // Sharing starts a chooser; the intent it wraps in EXTRA_INTENT carries the subject and
        // the text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("BrainyKids", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("BrainyKids - the App"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://sharelink.example/inv42"));

        // The doubt message names the chapter from the launch extras and the lesson picked last.
        a.findViewById(R.id.mcv_wa).performClick();
        assertEquals("Hi..\nI've a doubt in :\nChapter : Numbers\nVideo : Counting with Vimeo",
                Backend.next(a, ChatUserDoubtActivity.class).getStringExtra("message"));
    }

    @Test
    public void fullScreenPlayerPlaysEachType() {
        // One activity per type: h plays the file in a VideoView, v loads Vimeo's player page in a
        // WebView, y uses the YouTube view, and any other type only toasts.
        FullVideoPlayerActivity h = player("h", prefix + "/files/numbers.mp4");
        assertEquals(prefix + "/files/numbers.mp4", shadowOf((VideoView) h.findViewById(R.id.html5Player)).getVideoPath());
        FullVideoPlayerActivity v = player("v", "https://vimeo.com/123456789");
        assertTrue(shadowOf((WebView) v.findViewById(R.id.videoPlayerWebView)).getLastLoadedUrl()
                .startsWith("https://player.vimeo.com/video/123456789?"));
        FullVideoPlayerActivity y = player("y", "https://www.youtube.com/watch?v=M7lc1UVf-VE");
        YouTubePlayerView youtube = y.findViewById(R.id.youtubePlayer);
        // The YouTube view receives its id asynchronously, so this type needs a wait.
        Backend.await("youtube", () -> "M7lc1UVf-VE".equals(youtube.getVideoId()));
        player("x", "https://example.invalid/video");
        assertEquals("Proper Video URL is Missing", ShadowToast.getTextOfLatestToast());
    }

    private FullVideoPlayerActivity player(String type, String url) {
        return Robolectric.buildActivity(FullVideoPlayerActivity.class, new Intent(app, FullVideoPlayerActivity.class)
                .putExtra("videoType", type).putExtra("videoUrl", url)).setup().get();
    }
}
