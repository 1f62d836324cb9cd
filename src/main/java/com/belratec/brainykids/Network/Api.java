/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: Retrofit generates the
 * implementation from the annotations, and each method only returns a Call that does nothing until
 * it is executed or enqueued. Every relative path resolves against BASE_URL. @Query values go into
 * the URL in parameter order, @Field values into a form body and @Part values into a multipart
 * body, and Retrofit leaves out any of these whose argument is null. Methods returning
 * Call<String> get the body as text only if the Retrofit instance has a converter producing
 * String, while typed results are decoded into the schema classes.
 */
package com.belratec.brainykids.Network;

import android.text.Editable;

import com.belratec.brainykids.JSONSchemas.BranchSchema;
import com.belratec.brainykids.JSONSchemas.CategorySchema;
import com.belratec.brainykids.JSONSchemas.CourseDetailsSchema;
import com.belratec.brainykids.JSONSchemas.CourseSchema;
import com.belratec.brainykids.JSONSchemas.IDTITLESchema;
import com.belratec.brainykids.JSONSchemas.LanguageSchema;
import com.belratec.brainykids.JSONSchemas.LessonCompletionSchema;
import com.belratec.brainykids.JSONSchemas.NotiSchema;
import com.belratec.brainykids.JSONSchemas.QuizSchema;
import com.belratec.brainykids.JSONSchemas.SectionSchema;
import com.belratec.brainykids.JSONSchemas.StatusSchema;
import com.belratec.brainykids.JSONSchemas.SubCatgeorySchema;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.JSONSchemas.SystemSettings;
import com.belratec.brainykids.JSONSchemas.UserSchema;
import com.belratec.brainykids.initsdk.LiveclassSchema;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface Api {

    // one server for every call: the "brainykids.server" setting points it elsewhere (e.g. a local test server)
    String BASE_URL_PREFIX = System.getProperty("brainykids.server", "https://api-host.example/brainy");
    String BASE_URL = BASE_URL_PREFIX + "/api/";
    String QUIZ_BASE_URL = BASE_URL_PREFIX + "/home/quiz_mobile_web_view/";
    String GENERAL_QUIZ_BASE_URL = BASE_URL_PREFIX + "/home/quiz_mobile_web_view_general/";


    @GET("categories")
    Call<List<CategorySchema>> getCategories();

    /**
     * An int argument can never be null, so category_id is always sent; a call with 5 requests
     * sub_categories?category_id=5.
     */
    @GET("sub_categories")
    Call<List<SubCatgeorySchema>> getSubcategoryByCatgeoryId(@Query("category_id") int idNum);

    @GET("category_wise_course")
    Call<List<CourseSchema>> getCourses(@Query("category_id") int id);

    @GET("course_object_by_id")
    Call<CourseSchema> getCourseObject(@Query("course_id") int id);

    @GET("login_forgot")
    Call<UserSchema> getForgotPassword(@Query("email") String email, @Query("device_id") String device);

    /**
     * OTP checks for sign-in go as GET query values, while the password-reset variant below posts
     * the OTP and the new password in a form body.
     */
    @GET("verify_otp")
    Call<UserSchema> getOTPverify(@Query("otp") String otp, @Query("device_id") String deviceId, @Query("user_id") String user_id);

    @FormUrlEncoded
    @POST("forgot_password")
    Call<UserSchema> getOTPverify_forgot_pw(@Field("otp") String otp, @Field("password") String pw, @Field("user_id") String user_id);

    @GET("languages")
    Call<List<LanguageSchema>> getLanguages();

    /**
     * Retrofit turns the Editable into text with toString when the call is executed or enqueued,
     * not when this method is called, so edits made in between change what is searched.
     */
    @GET("courses_by_search_string")
    Call<List<CourseSchema>> getCoursesBySearchString(@Query("search_string") Editable search_string);

    /**
     * Six optional filters: passing null for one drops that query parameter entirely rather than
     * sending an empty value.
     */
    @GET("filter_course")
    Call<List<CourseSchema>> getFilteredCourses(@Query("selected_category") String selected_category,
                                                @Query("selected_price") String selected_price,
                                                @Query("selected_level") String selected_level,
                                                @Query("selected_language") String selected_language,
                                                @Query("selected_rating") String selected_rating,
                                                @Query("selected_search_string") String selected_search_string);

    @GET("toggle_wishlist_items")
    Call<StatusSchema> toggleWishListItems(@Query("auth_token") String authToken, @Query("course_id") int id);

    @GET("top_courses")
    Call<List<CourseSchema>> getTopCourses();

    /**
     * Shares the "sections" path and the auth_token/course_id parameters with getAllSections but
     * decodes the body into SubjectSchema; the response must fit whichever of the two types a
     * caller chooses.
     */
    @GET("sections")
    Call<List<SubjectSchema>> getAllSubjects(@Query("auth_token") String authToken, @Query("course_id") int id);

    @GET("sections_teacher")
    Call<List<SubjectSchema>> getAllSubjects_teacher(@Query("auth_token") String authToken);

    /**
     * Takes course_id as a String and yields StatusSchema, unlike enrol below, which sends an int
     * course_id to "enrol_new" and returns the body as a String.
     */
    @GET("enrol_user")
    Call<StatusSchema> enrol_user(@Query("course_id") String id, @Query("auth_token") String authToken);


    @GET("my_wishlist")
    Call<List<CourseSchema>> getMyWishlist(@Query("auth_token") String authToken);


    @GET("my_courses")
    Call<List<CourseSchema>> getMyCourses(@Query("auth_token") String authToken);

    @GET("course_details_by_id")
    Call<List<CourseDetailsSchema>> getCourseDetails(@Query("auth_token") String authToken, @Query("course_id") int id);

    @GET("course_details_by_sub_category")
    Call<List<CourseSchema>> course_details_by_sub_category(@Query("sub_category") String sub_category);
    @GET("category_wise_sub_category")
    Call<List<SubCatgeorySchema>> category_wise_sub_category(@Query("parent_id") String parent_id);

    /**
     * GET "login" with a phone number is a separate request from the POST "login" methods further
     * down, which send email and password as form fields; the method called decides which one goes
     * out.
     */
    @GET("login")
    Call<UserSchema> login(@Query("phone") String phone);

    @GET("otp_resend")
    Call<UserSchema> otp_resend(@Query("phone") String phone,@Query("code") String code);

    @GET("enrol_new")
    Call<String> enrol(@Query("course_id") int id,@Query("auth_token") String authToken);

    /**
     * The three password Editables are converted with toString when the call runs and sent as form
     * fields, so they must still hold the text at that moment.
     */
    @FormUrlEncoded
    @POST("update_password")
    Call<StatusSchema> updatePassword(@Field("auth_token") String authToken,
                                      @Field("current_password") Editable currentPassword,
                                      @Field("new_password") Editable newPassword,
                                      @Field("confirm_password") Editable confirmPassword);

    @GET("system_settings")
    Call<SystemSettings> getSystemSettings();

    /**
     * Teacher and student variants take the same three values and differ only in path; both ids
     * are always sent, since ints cannot be null.
     */
    @GET("sections_chapter_by_subject_teacher")
    Call<List<SubjectSchema>> getAllChapterBySubject_teacher(@Query("auth_token") String authToken, @Query("course_id") int course_id, @Query("subject_id") int subject_id);


    @GET("sections_chapter_by_subject")
    Call<List<SubjectSchema>> getAllChapterBySubject(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("subject_id") int subject_id);

    @GET("sections_lesson_new_teacher")
    Call<List<SectionSchema>> getAllSections_lesson_teacher(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("chapter_id") int chapter_id);
    @GET("sections_lesson_new")
    Call<List<SectionSchema>> getAllSections_lesson(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("chapter_id") int chapter_id);

    @GET("sections")
    Call<List<SectionSchema>> getAllSections(@Query("auth_token") String authToken,@Query("course_id") int course_id);


    @GET("sections_att_teacher")
    Call<List<SectionSchema>> getAllSections_attach_teacher(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("subject_id") int subject_id);

    @GET("sections_att")
    Call<List<SectionSchema>> getAllSections_attach(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("subject_id") int subject_id);


    @GET("sections_sub_new")
    Call<List<SectionSchema>> getAllSections_sub_new(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("subject_id") int subject_id);


    @GET("sections_sub")
    Call<List<SectionSchema>> getAllSections_sub(@Query("auth_token") String authToken,@Query("course_id") int course_id, @Query("subject_id") int subject_id);
    @GET("add_notification_token")
    Call<String> add_notification_token(@Query("token") String token, @Query("auth_token") String authToken);

    @GET("sections_video")
    Call<List<SectionSchema>> getAllSections_video(@Query("auth_token") String authToken,@Query("course_id") int course_id);

    @GET("userdata")
    Call<UserSchema> getUserProfileInfo(@Query("auth_token") String authToken);

    @GET("send_flag_lesson_error")
    Call<String> send_flag_lesson_error(@Query("auth_token") String authToken,@Query("message") String msg, @Query("lesson_files_id") String lesson_files_id);

    @GET("send_flag_error")
    Call<String> send_report_error(@Query("auth_token") String authToken,@Query("message") String msg);

    /**
     * Eight Editable profile fields plus the token travel in one form body; a null Editable leaves
     * that field out of the request.
     */
    @FormUrlEncoded
    @POST("update_userdata")
    Call<UserSchema> updateUserData(@Field("auth_token") String authToken,
                                    @Field("first_name") Editable firstName,
                                    @Field("last_name") Editable lastName,
                                    @Field("email") Editable email,
                                    @Field("email_user") Editable email_user,
                                    @Field("biography") Editable biography,
                                    @Field("twitter_link") Editable twitter_link,
                                    @Field("facebook_link") Editable facebook_link,
                                    @Field("linkedin_link") Editable linkedin_link);

    @FormUrlEncoded
    @POST("login")
    Call<UserSchema> getUserDetails(@Field("email") Editable email, @Field("password") Editable password);

    /**
     * Same POST login as getUserDetails but with plain Strings, usable where no Editable is at
     * hand.
     */
    @FormUrlEncoded
    @POST("login")
    Call<UserSchema> getUserDetails_resend(@Field("email") String email, @Field("password") String password);

    /**
     * The form names sent differ from some parameter names: first_name goes out as f_name and
     * last_name as l_name.
     */
    @FormUrlEncoded
    @POST("signup_mobile")
    Call<StatusSchema> signUpMobile(
            @Field("f_name") String first_name,
            @Field("l_name") String last_name,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("email_user") String email_user,
            @Field("school") String school,
            @Field("course") String course,
            @Field("district") String district,
            @Field("place") String place,
            @Field("password") String password
    );

    /**
     * Unlike signUpMobile, sends its values as URL query parameters on a GET, so they appear in
     * the request URL.
     */
    @GET("signup_mobile_new")
    Call<StatusSchema> signUpMobileNew(
            @Query("name") String name,
            @Query("code") String code,
            @Query("country") String country,
            @Query("phone") String phone,
            @Query("course") String course
    );


    /**
     * Mixes an Editable phone with String country and code; all three become query text when the
     * call runs.
     */
    @GET("login_with_phone")
    Call<UserSchema> login_with_phone(@Query("phone") Editable phone,
                                      @Query("country") String country,
                                      @Query("code") String code);

    /**
     * Typed as String, so no schema class is applied; the caller handles the structure of the
     * body.
     */
    @GET("get_message_list")
    Call<String> getMessageList(@Query("user_id") int user_id);

    @GET("users")
    Call<String> getUserList(@Query("auth_token") String auth_token);

    @GET("get_messages")
    Call<String> getMessages(@Query("message_thread_code") String message_thread_code);

    /**
     * A GET whose message text travels in the query string; the "userID" and "receiver" keys are
     * sent exactly as written, case included.
     */
    @GET("send_new_private_message")
    Call<String> getCompose(@Query("message") String message, @Query("userID") String userID, @Query("receiver") String receiver);
    @GET("send_reply_message")
    Call<String> getReplymessage(@Query("message_thread_code") String message_thread_code, @Query("userID") String userID, @Query("message") String message);


    @GET("assignments")
    Call<String> getAssignmentsList(@Query("subject_id") int subject_id, @Query("auth_token") String auth_token );


    /**
     * The token goes as a named part built from a RequestBody; the image part carries its own name
     * and filename in its headers, as an unnamed MultipartBody.Part must.
     */
    @Multipart
    @POST("upload_user_image")
    Call<StatusSchema> uploadUserImage(@Part("auth_token") RequestBody auth_token, @Part MultipartBody.Part img);

    @GET("get_subjects_by_mentor_id")
    Call<String> get_subjects_by_mentor_id(@Query("auth_token") String auth_token);

    @FormUrlEncoded
    @POST("add_lesson")
    Call<StatusSchema> add_lesson(@Field("auth_token") String auth_token, @Field("title") String title, @Field("section_id") String section_id, @Field("summary") String summary, @Field("file") String file);

    /**
     * Fourteen named RequestBody parts followed by two file parts; Retrofit skips any part whose
     * argument is null, so a request can go out without a thumbnail or attachment.
     */
    @Multipart
    @POST("add_lesson_file")
    Call<String> add_lesson_file(@Part("lesson_id") RequestBody lesson_id,
                                 @Part("title") RequestBody title,
                                 @Part("summary") RequestBody summary,
                                 @Part("date") RequestBody date,
                                 @Part("lesson_type") RequestBody lesson_type,
                                 @Part("lesson_provider") RequestBody lesson_provider,
                                 @Part("video_url") RequestBody video_url,
                                 @Part("duration") RequestBody duration,
                                 @Part("html5_video_url") RequestBody html5_video_url,
                                 @Part("html5_duration") RequestBody html5_duration,
                                 @Part("lesson_provider_for_mobile_application") RequestBody lesson_provider_for_mobile_application,
                                 @Part("html5_video_url_for_mobile_application") RequestBody html5_video_url_for_mobile_application,
                                 @Part("html5_duration_for_mobile_application") RequestBody html5_duration_for_mobile_application,
                                 @Part("auth_token") RequestBody auth_token,
                                 @Part MultipartBody.Part thumbnail,@Part MultipartBody.Part attachment);
    /**
     * Each element of files becomes its own part after the token and assignment id, so the request
     * holds as many file parts as the list has elements.
     */
    @Multipart
    @POST("upload_assignment_multiple")
    Call<StatusSchema> upload_assignment_multiple(@Part("auth_token") RequestBody auth_token, @Part("assignment_id") RequestBody assignment_id, @Part List<MultipartBody.Part> files);

    @GET("plans")
    Call<String> getPlanList(@Query("user_id") int user_id);


    /**
     * This live-class request is decoded into LiveclassSchema, while the teacher variant below
     * returns the body as a String.
     */
    @GET("zoom")
    Call<List<LiveclassSchema>> zoom(@Query("auth_token") String auth_token);

    @GET("zoom_teacher")
    Call<String> zoom_teacher(@Query("course_id") String course_id,@Query("auth_token") String auth_token);


    @GET("get_result_by_register_no")
    Call<String> get_result_by_register_no(@Query("reg_number") String reg_number);

    @GET("get_notification")
    Call<List<NotiSchema>> get_notification(@Query("auth_token") String auth_token, @Query("course_id") int course_id);

    /**
     * All five values, including the payment id, are sent as query parameters of a GET.
     */
    @GET("save_payment_info")
    Call<String> save_payment_info(@Query("auth_token") String auth_token, @Query("course_id") String course_id, @Query("lesson_file_id") String lesson_file_id, @Query("type") String type, @Query("razorpayPaymentID") String razorpayPaymentID);


    @GET("plans_by_auth_token")
    Call<String> plans_by_auth_token(@Query("lesson_file_id") String lesson_file_id, @Query("auth_token") String auth_token);

    @GET("update_referal_code")
    Call<StatusSchema> updateReferal(@Query("mylink") String mylink, @Query("invitedid") String invited_id, @Query("auth_token") String auth_token);

    @GET("get_student_analysis")
    Call<String> get_student_analysis(@Query("student_id") String student_id,@Query("section_id") String section_id,@Query("auth_token") String auth_token);

    @GET("get_my_assignment")
    Call<String> get_my_assignment(@Query("auth_token") String auth_token, @Query("course_id") int course_id, @Query("subject_id") int subject_id);

    @GET("get_last_video")
    Call<String> get_last_video(@Query("auth_token") String auth_token);

    /**
     * The path is "last_video", not the method name; progress is an int and always sent, e.g.
     * progress 40 adds progress=40 to the query.
     */
    @GET("last_video")
    Call<String> save_last_video(@Query("auth_token") String auth_token, @Query("lesson_id") String lesson_id,@Query("progress") int progress);

    @GET("get_last_video_by_subjectID")
    Call<String> get_last_video_by_subjectID(@Query("auth_token") String auth_token,@Query("subject_id") int subject_id);


    @GET("get_about_video")
    Call<String> get_about_video(@Query("auth_token") String auth_token);

    @GET("quiz")
    Call<List<QuizSchema>> quiz_by_teacher(@Query("auth_token") String auth_token);

    @GET("quiz_report")
    Call<String> quiz_report(@Query("quiz_id") int quiz_id,@Query("auth_token") String auth_token);

    @GET("get_analysis")
    Call<String> get_analysis(@Query("user_id") int user_id);

    @GET("launch")
    Call<String> is_launch();

    @GET("get_general_quiz")
    Call<String> get_general_quiz();

    @GET("general_check_phone")
    Call<String> general_check_phone(@Query("phone") String phone);

    @GET("get_branches")
    Call<List<BranchSchema>> get_branches();

    @GET("general_courses")
    Call<List<CourseSchema>> general_courses();

    /**
     * Sends the same lesson and progress pair as save_last_video, but lesson_id is an int here and
     * the reply is decoded into LessonCompletionSchema.
     */
    @GET("save_course_progress")
    Call<LessonCompletionSchema> saveCourseProgress(@Query("auth_token") String auth_token, @Query("lesson_id") int lesson_id, @Query("progress") int progress);

    @GET("get_enroled_course")
    Call<List<IDTITLESchema>> get_enroled_courses(@Query("auth_token") String auth_token);

    @GET("get_scroll_text")
    Call<String> get_scroll_text(@Query("auth_token") String auth_token);

    @GET("delete_lesson_file")
    Call<String> delete_lesson_file(@Query("lesson_file_id") String lesson_file_id,@Query("auth_token") String auth_token);

    /**
     * Ten form fields; dates and times are passed as Strings unchanged, so their format is
     * whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("add_live_class")
    Call<String> add_live_class(@Field("title") String title, @Field("zoom_id") String zoom_id, @Field("zoom_pwd") String zoom_pwd, @Field("fromDate") String fromDate,  @Field("toDate") String toDate, @Field("fromTime") String fromTime, @Field("toTime") String toTime, @Field("course_id") String course_id, @Field("section_id") String section_id, @Field("auth_token") String auth_token);


    @FormUrlEncoded
    @POST("update_live_class")
    Call<String> update_live_class(@Field("zoom_id") String zoom_id,  @Field("password") String password, @Field("id") String id, @Field("auth_token") String auth_token);

    @GET("get_students_by_mentor_section_id")
    Call<String> get_students_by_mentor_section_id(@Query("section_id") String section_id,@Query("auth_token") String auth_token);

    /**
     * The parameters named course and branch are sent as course_id and branch_id; all eight values
     * are query parameters.
     */
    @GET("general_register")
    Call<String> general_register(
            @Query("otp") String otp,
            @Query("phone") String phone,
            @Query("name") String name,
            @Query("school") String school,
            @Query("parent_no") String parent_no,
            @Query("address") String address,
            @Query("course_id") String course,
            @Query("branch_id") String branch
    );

    /**
     * Sends the installed version string as app_version; the String reply is left to the caller to
     * interpret.
     */
    @GET("app_version")
    Call<String> CheckAppVersion(@Query("app_version") String app_version);
}
