package brainykids.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in back end's data: loaded from seed.json with Gson (the JSON keys are these field
 * names) and then kept and changed in memory by {@link StubServer}.
 */
class State {
    Settings settings = new Settings();
    List<User> users = new ArrayList<>();
    List<SchoolClass> classes = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<Subject> subjects = new ArrayList<>();
    List<Chapter> chapters = new ArrayList<>();
    List<Section> sections = new ArrayList<>();
    List<Lesson> lessons = new ArrayList<>();
    List<Notification> notifications = new ArrayList<>();
    List<ScrollNotice> scroll_notices = new ArrayList<>();
    List<LiveClass> live_classes = new ArrayList<>();
    List<Branch> branches = new ArrayList<>();
    List<GeneralQuiz> general_quizzes = new ArrayList<>();
    List<GeneralUser> general_users = new ArrayList<>();
    List<ExamResult> exam_results = new ArrayList<>();
    List<Plan> plans = new ArrayList<>();
    List<QuizResult> quiz_results = new ArrayList<>();
    // filled only at run time
    Map<String, String> general_otps = new LinkedHashMap<>();

    static class Settings {
        int app_version_code = 5;
        String app_version_name = "1.5";
        String razorpay_api_key = "";
        String logo = "";
    }

    static class User {
        int id;
        String phone = "", code = "91", first_name = "", last_name = "", email = "", password = "";
        String token = "", device_id = "", image = "";
        int instructor;                                   // 0 student, 1 teacher
        List<Integer> enrolments = new ArrayList<>();     // course ids, newest first
        List<Integer> mentor_of = new ArrayList<>();      // subject ids
        Set<Integer> completed = new LinkedHashSet<>();   // lesson ids
        Map<String, LastVideo> last_videos = new LinkedHashMap<>(); // subject id -> last video
        Set<Integer> paid_courses = new LinkedHashSet<>();
        Set<Integer> paid_subjects = new LinkedHashSet<>();
        String otp, reset_device_id;

        String name() { return (first_name + " " + last_name).trim(); }
    }

    static class LastVideo { int lesson_id; int progress; }

    static class SchoolClass { int id, category_id; String title = "", thumbnail = ""; }

    static class Course {
        int id, class_id, rating, number_of_ratings;
        String title = "", thumbnail = "", price = "0", discount = "0", instructor_name = "";
        boolean general;
    }

    static class Subject {
        int id, course_id, teacher_id;
        String title = "", thumbnail = "", icon = "", free = "on", price = "0", discount = "0", schedule_date = "";
    }

    static class Chapter {
        int id, subject_id;
        String title = "", thumbnail = "", free = "on", schedule_date = "";
    }

    static class Section { int id, chapter_id; String title = ""; }

    static class Lesson {
        int id, section_id;
        String title = "", lesson_type = "video", video_type = "", video_url = "", attachment_url = "",
                attachment_type = "", duration = "", thumbnail = "", free = "on", schedule_date = "", summary = "";
        List<Question> questions = new ArrayList<>();
    }

    static class Question { String question = "", answer = ""; List<String> options = new ArrayList<>(); }

    static class Notification { int id, course_id; String title = "", description = ""; }

    static class ScrollNotice { int id, course_id; String subject = "", title = ""; }

    static class LiveClass {
        int id, course_id, subject_id;
        String title = "", zoom_id = "", password = "", from_time = "", to_time = "", status = "Upcoming";
    }

    static class Branch { String id = "", branch_name = ""; }

    static class GeneralQuiz { int id, course_id; String title = ""; List<Question> questions = new ArrayList<>(); }

    static class GeneralUser {
        int id, course_id;
        String phone = "", name = "", school = "", branch_id = "";
    }

    static class ExamResult { String reg_number = "", exam = "", name = "", mark = "0", total_mark = ""; }

    static class Plan {
        int id;
        String popular = "", name = "", save = "", monthly = "", total = "", validity_text = "", duration = "";
    }

    static class QuizResult { int quiz_id, user_id, mark, total_mark; }
}
