/*
 * Teacher dashboard: it wires five tiles, a report button, a menu button and the host activity's
 * navigation drawer to other screens, then picks a logged-in or logged-out view from the stored
 * "userValidity" flag. On the logged-in path it first compares the device's ANDROID_ID with the
 * stored "device_id"; a mismatch clears the login preferences and returns to MainActivity. A match
 * starts independent Retrofit requests for the version check, profile, teacher subjects and notice
 * texts, registers the Firebase instance token, and one second later creates a referral short link
 * if none is stored. State is shared through the Helpers.SHARED_PREF preferences, the mContext set
 * in onAttach and one progress bar that several callbacks show and hide. A CountDownTimer rotates
 * the notices until onDestroyView cancels it.
 */
package com.belratec.brainykids.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belratec.brainykids.Activities.AddLessonActivity;
import com.belratec.brainykids.Activities.AddLessonFileSubListActivity;
import com.belratec.brainykids.Activities.ChangeCourseActivity;
import com.belratec.brainykids.Activities.LaunchSoonActivity;
import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Activities.NotiListActivity;
import com.belratec.brainykids.Activities.QuizSubListActivity;
import com.belratec.brainykids.Activities.ResultsActivity;
import com.belratec.brainykids.Activities.SignInActivity;
import com.belratec.brainykids.Activities.SignInActivity_GenQuiz;
import com.belratec.brainykids.Adapters.SubjectAdapter;
import com.belratec.brainykids.JSONSchemas.StatusSchema;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.JSONSchemas.UserSchema;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.mentor_report.mentor_course_subActivity;
import com.belratec.brainykids.initsdk.AddLiveClassActivity;
import com.belratec.brainykids.initsdk.LiveclassActivity;
import com.belratec.brainykids.premium.PremiumActivity;
import com.belratec.brainykids.initsdk.ZoomLogin;
import com.belratec.brainykids.quizReport.QuizReportListActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Built by the framework through the empty public constructor, so all state comes from preferences
 * and the host activity rather than from constructor arguments.
 */
public class DashFragment_t extends Fragment {

    /**
     * Found in onCreateView and given a fresh adapter each time the subject list arrives.
     */
    private RecyclerView recyclerViewForCategories = null;
    /**
     * Replaced with an empty list at the start of each subject load; the response callback appends
     * to whichever list the field holds when the response arrives, then hands that list to the
     * adapter.
     */
    private ArrayList<Subject> mSubjects = new ArrayList<>();

    // declaration of navigation drawer
    private Context mContext;
    private DrawerLayout dl;
    private ActionBarDrawerToggle t;
    private NavigationView nv;
    /**
     * Log tag used when fetching the Firebase instance id fails.
     */
    private static final String TAG = "Course";

    Button signInButton;

    /**
     * signInPlaceholder is hidden and homePageLayout shown only at the end of a matched-device
     * logged-in view; the logged-out view hides homePageLayout.
     */
    RelativeLayout signInPlaceholder,homePageLayout;

    CircleImageView displayImageView;
    TextView userName;
    TextView courseName;
    private ProgressBar progressBar;

    /**
     * Both switchers are driven from the same index, so a notice's subject and title always change
     * together.
     */
    TextSwitcher simpleTextSwitcher_subject;
    TextSwitcher simpleTextSwitcher_title;

    /**
     * The notice card stays hidden until get_scroll_text parses at least one notice.
     */
    MaterialCardView mcv_notice;

    int mycourseID;
    String mycourseName="";

    /**
     * Tiles 1 and 3 check connectivity and then open a choice dialog; tiles 2, 4 and 5 start their
     * screens directly.
     */
    LinearLayout llt1,llt2,llt3,llt4,llt5;

    /**
     * Read from preferences in the delayed runnable of loggedInView; createShortLink overwrites
     * myLink, and updateReferals sends all three to the server.
     */
    private String myLink, invitedid, auth_token;

    /**
     * Filled from the package's versionName just before CheckAppVersion runs, which sends this
     * field as its argument.
     */
    String app_ver = "";

    /**
     * Starts at -1 so the first timer tick moves it to 0 and shows the first notice; it is not
     * reset when a new notice list is loaded.
     */
    int currentIndex = -1;

    ImageView menu_analysis;

    // the add-lesson or live-class dialog now shown; its options dismiss it
    AlertDialog mDialog;
    // rotates the notices; cancelled with the view in onDestroyView
    CountDownTimer noticeTimer;

    public DashFragment_t() {
        // Required empty public constructor
    }

    /**
     * Set by the Firebase instance-id callback before add_notification_token is called, because
     * that method sends this field rather than taking a parameter.
     */
    String fb_token ="";

    /**
     * Inflates the dashboard and wires its clicks before choosing a view; mContext must already be
     * set by onAttach. The drawer and navigation view are looked up in the host activity, so the
     * host layout must contain drawer_layout and nav_view. initProgressBar runs before the login
     * branch because requests started there use progressBar in their callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dash_fragment_t, container, false);

        recyclerViewForCategories = rootView.findViewById(R.id.recyclerViewForCategories);
        signInPlaceholder = rootView.findViewById(R.id.signInPlaceHolder);

        signInButton = rootView.findViewById(R.id.signInButton);
        // Opens the sign-in screen; this button sits in the placeholder that the logged-in view
        // hides.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SignInActivity.class);
                startActivity(intent);
            }
        });

        homePageLayout = rootView.findViewById(R.id.homePageLayout);
        displayImageView = rootView.findViewById(R.id.displayImageView);
        userName = rootView.findViewById(R.id.userName);
        courseName = rootView.findViewById(R.id.courseName);

        simpleTextSwitcher_subject = rootView.findViewById(R.id.simpleTextSwitcher_subject);
        simpleTextSwitcher_title = rootView.findViewById(R.id.simpleTextSwitcher_title);

        mcv_notice = rootView.findViewById(R.id.mc_scroll);
        // Hidden here so a stale or empty notice area is not shown before get_scroll_text has
        // parsed any notices.
        mcv_notice.setVisibility(View.GONE);

        llt1 = rootView.findViewById(R.id.llt1);
        llt2 = rootView.findViewById(R.id.llt2);
        llt3 = rootView.findViewById(R.id.llt3);
        llt4 = rootView.findViewById(R.id.llt4);
        llt5 = rootView.findViewById(R.id.llt5);

        // Adding a lesson needs the network, so the choice dialog opens only when there is an
        // active connection.
        llt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getActiveNetworkInfo returns null with no active network, which falls
                    // through to the toast; any exception from the lookup or the dialog is caught
                    // and printed, so the tap then does nothing visible.
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    if ((activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())) {
                        alert_add_lesson();
                    }
                    else
                    {
                        Toast.makeText(mContext, "Please connect to Network", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Opens the quiz report list without a connectivity check.
        llt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QuizReportListActivity.class);
                startActivity(intent);
            }
        });

        // Same connectivity check as tile 1, leading to the live-class choice dialog instead.
        llt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    if ((activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())) {
                        alert_live_class();
                    }
                    else
                    {
                        Toast.makeText(mContext, "Please connect to Network", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Opens the quiz subject list directly.
        llt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QuizSubListActivity.class);
                startActivity(intent);
            }
        });

        // Opens the mentor course screen directly.
        llt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, mentor_course_subActivity.class);
                startActivity(intent);
            }
        });

        // Opens the report-a-problem dialog, which posts the entered text.
        rootView.findViewById(R.id.report_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_report_error_alert();
            }
        });

        // These views belong to the host activity's layout, not to rootView, so they exist only
        // when the hosting activity supplies them.
        dl = getActivity().findViewById(R.id.drawer_layout);
        nv = getActivity().findViewById(R.id.nav_view);
        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                // Any menu id not matched below, for example an item absent from these six checks,
                // opens the "Coming Soon" screen.
                Class<?> screen = LaunchSoonActivity.class; // "Coming Soon"
                if (id == R.id.nav_notifications) {
                    screen = NotiListActivity.class;
                } else if (id == R.id.nav_live_classes) {
                    screen = LiveclassActivity.class;
                } else if (id == R.id.nav_results) {
                    screen = ResultsActivity.class;
                } else if (id == R.id.nav_change_course) {
                    screen = ChangeCourseActivity.class;
                } else if (id == R.id.nav_premium) {
                    screen = PremiumActivity.class;
                } else if (id == R.id.nav_general_quiz) {
                    screen = SignInActivity_GenQuiz.class;
                }
                // The chosen screen starts first and the drawer then closes; returning true marks
                // the item as handled.
                startActivity(new Intent(mContext, screen));
                dl.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // Opens the host's drawer from its start edge.
        rootView.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dl.openDrawer(GravityCompat.START);
            }
        });

        // Must precede the login branch, since getUserDataFromAPI and getAllSubjects_teacher show
        // progressBar right away.
        initProgressBar(rootView);

        // isLoggedIn reads the stored flag; only the value 1 leads to the logged-in view.
        if (isLoggedIn()) {
            loggedInView();
        } else {
            loggedOutView();
        }
        return rootView;
    }

    /**
     * Builds and shows a dialog with two choices, AddLessonActivity or
     * AddLessonFileSubListActivity. The created dialog is stored in mDialog so the option click
     * handlers can dismiss it after starting their screen; each call replaces the previous
     * mDialog.
     */
    public void alert_add_lesson() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle("");

        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View view = getLayoutInflater().inflate(R.layout.alert_lesson_dash, null);
        builder.setView(view);

        LinearLayout ll_qp = view.findViewById(R.id.ll_qp);
        ll_qp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddLessonActivity.class);
                startActivity(intent);
                // The dialog is dismissed after the chosen screen is started.
                mDialog.dismiss();
            }
        });

        LinearLayout ll_tb = view.findViewById(R.id.ll_tb);
        ll_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddLessonFileSubListActivity.class);
                startActivity(intent);
                mDialog.dismiss();
            }
        });

        // Cancel only closes the dialog; no screen is started.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Assigned before show so mDialog refers to this dialog by the time any option can be
        // tapped.
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Same pattern as alert_add_lesson, offering AddLiveClassActivity or ZoomLogin; the dialog is
     * stored in mDialog for the handlers to dismiss.
     */
    public void alert_live_class() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle("");

        View view = getLayoutInflater().inflate(R.layout.alert_liveclass_dash, null);
        builder.setView(view);

        LinearLayout ll_1 = view.findViewById(R.id.ll_1);
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddLiveClassActivity.class);
                startActivity(intent);
                mDialog.dismiss();
            }
        });

        LinearLayout ll_2 = view.findViewById(R.id.ll_2);
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZoomLogin.class);
                startActivity(intent);
                mDialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        mDialog = builder.create();
        mDialog.show();

    }

    /**
     * Cancels the notice timer so its ticks stop calling setText on switchers of a destroyed view;
     * the timer stays null when no notices were loaded.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (noticeTimer != null) {
            noticeTimer.cancel();
        }
    }

    /**
     * An application label is either a string resource or a literal: labelRes 0 means no resource,
     * so nonLocalizedLabel is used; otherwise the resource id is resolved through the context.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Keeps the context that every other method uses; the framework attaches a fragment before
     * creating its view, so mContext is set before onCreateView reads it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * A missing "userValidity" key defaults to 0, so a fresh install counts as logged out; any
     * value other than 1 does too.
     */
    private boolean isLoggedIn() {
        SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        int userValidity = preferences.getInt("userValidity", 0);
        if (userValidity == 1) {
            return true;
        } else
            return false;
    }

    /**
     * Enforces one device per account: the stored "device_id" must equal this device's ANDROID_ID.
     * On mismatch it shows a toast, clears the login preferences and starts MainActivity with the
     * "idcheck" extra, and none of the network loads run. On a match it starts the version check,
     * profile, subjects, token registration, delayed referral link and notices, then swaps the
     * placeholder for the home layout.
     */
    private void loggedInView() {

        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("device_id-->", android_id);

        SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // The default "0" means an account with no stored device id takes the mismatch branch and
        // is logged out.
        String device_id_fetch = preferences.getString("device_id", "0");
        Log.e("device_id_fetch-->", "" + device_id_fetch);

        if (!android_id.equals(device_id_fetch)) {
            Log.e("id check-->", "device_id NOT matches !!");

            Toast.makeText(mContext,  "This account is already logged in other device..." , Toast.LENGTH_LONG).show();

            // Cleared with synchronous commits before MainActivity starts, so the next screen
            // already reads the logged-out state.
            clearAllTheSharedPreferencesValues();
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("idcheck","idcheck");
            startActivity(intent);

        } else {
            Log.e("id check-->", "device_id matches !!");

            try {
                // If reading the package info throws, CheckAppVersion is skipped but the rest of
                // the logged-in setup still runs.
                app_ver = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                Log.e("app_version-->", app_ver);
                CheckAppVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These two requests run concurrently; both show progressBar and each hides it on
            // completion, so the first one to finish hides it.
            getUserDetails();
            getAllSubjects_teacher();

            // Registration happens only when the token task succeeds and returns a non-empty
            // token; a failure is logged and nothing is sent.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }
                    String token = task.getResult().getToken();
                    fb_token = token;
                    if (!fb_token.equals("")) {
                        add_notification_token();
                    }
                }
            });

            // A Handler made on this thread runs the check 1000 ms later; if no short link is
            // stored under the link key, for example on a first login, createShortLink builds one,
            // otherwise nothing happens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The effectively final local preferences from above is captured; invitedid
                    // and auth_token are also loaded here for updateReferals to send.
                    myLink = preferences.getString("com.belratec.brainykidslink", "");

                    invitedid = preferences.getString("ref", "");
                    auth_token = preferences.getString("userToken", "loggedOut");
                    Log.e("Handler mylink=", "-->" + myLink);
                    Log.e("Handler referer=", "-->" + invitedid);
                    if (myLink.equals("")){
                        Log.e("dynlink","new user");
                        createShortLink();
                    }else {
                        Log.e("dynlink","old user");
                    }
                }
            }, 1000);

            // Loads the rotating notices; the card stays hidden until the response is parsed.
            get_scroll_text();

            signInPlaceholder.setVisibility(View.GONE);
            homePageLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the sign-in screen and hides the home layout, leaving the placeholder visible.
     */
    private void loggedOutView() {
        Intent loginIntent = new Intent(mContext, SignInActivity.class);
        startActivity(loginIntent);
        homePageLayout.setVisibility(View.GONE);
    }

    /**
     * Checks the login flag again, so the profile request only goes out for a logged-in user;
     * otherwise the user sees a toast.
     */
    private void getUserDetails() {
        if (isLoggedIn()) {
            getUserDataFromAPI();
        } else {
            Toast.makeText(mContext, "Please Login First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored token, or "loggedOut" when none is stored, to fetch the profile.
     * progressBar is hidden on every outcome; a null body, for example from an error response,
     * returns without changes, and the views are filled only when the status is "success".
     */
    private void getUserDataFromAPI() {
        SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String authToken = preferences.getString("userToken", "loggedOut");

        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        Api api = retrofit.create(Api.class);

        Call<UserSchema> call = api.getUserProfileInfo(authToken);
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                progressBar.setVisibility(View.INVISIBLE);
                UserSchema userSchema = response.body();
                if (userSchema == null) {
                    return;
                }
                String status = userSchema.getStatus();
                if (status.equals("success")) {
                    initViewElementsWithUserInfo(userSchema);
                }
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Loads the profile image with Glide, skipping both disk and memory caches so a changed image
     * at the same address is fetched again. The spinner is shown and hidden within this call,
     * while the image itself loads asynchronously.
     */
    private void initViewElementsWithUserInfo(UserSchema schema) {

        progressBar.setVisibility(View.VISIBLE);

        Glide.with(mContext).asBitmap().load(schema.getImage())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(displayImageView);
        // The name is shown as first name, one space, then last name; the course label is fixed to
        // "Instructor".
        userName.setText(schema.getFirstName() + " " + schema.getLastName());
        courseName.setText("Instructor");

        progressBar.setVisibility(View.GONE);
    }


    /**
     * Uses SpinKit's MultiplePulse as the indeterminate drawable so the bar appears as pulsing
     * circles.
     */
    private void initProgressBar(View rootView) {
        progressBar = rootView.findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }

    /**
     * Fetches the teacher's subjects with the stored token and maps each schema to a Subject in
     * server order. The adapter is built only when the body is non-null, so an empty list gives an
     * empty recycler while a failed or bodyless response leaves the previous adapter in place; the
     * spinner is hidden in every case.
     */
    private void getAllSubjects_teacher() {

        progressBar.setVisibility(View.VISIBLE);

        mSubjects = new ArrayList<>();

        SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String userToken = preferences.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        Api api = retrofit.create(Api.class);
        Call<List<SubjectSchema>> call = api.getAllSubjects_teacher(userToken);
        call.enqueue(new Callback<List<SubjectSchema>>() {
            @Override
            public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {
                List<SubjectSchema> schemaList = response.body();
                if (schemaList != null) {
                    for (SubjectSchema schema : schemaList) {
                        // The ten schema fields are passed in this fixed order, which must match
                        // the Subject constructor's parameter order.
                        mSubjects.add(new Subject(schema.getId(), schema.getTitle(), schema.getThumbnail(), schema.getCompletedLessonNumber(), schema.getVideoCount(), schema.getIcon(), schema.getFree(),schema.getSchedule_status(), schema.getSchedule_date(), schema.getCourse_title()));
                    }
                    initSubjectRecyclerView();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Creates a new adapter over mSubjects on each call, replacing any earlier adapter.
     */
    private void initSubjectRecyclerView() {

        //set data and list adapter
        SubjectAdapter mAdapter = new SubjectAdapter(mContext, mSubjects);

        recyclerViewForCategories.setAdapter(mAdapter);

        // single-column grid layout manager
         recyclerViewForCategories.setLayoutManager(new GridLayoutManager(mContext, 1));

    }

    /**
     * Sends app_ver and reads the reply as a raw string through the scalars converter, then parses
     * it as JSON. A "status" of 1 shows a non-cancelable update prompt. Any other status, a null
     * body, or a reply that is not JSON or lacks a numeric "status" does nothing, because the
     * JSONException is swallowed.
     */
    private void CheckAppVersion() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.CheckAppVersion(app_ver);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    return;
                }
                Log.e("CheckAppVersion : ", response.body().toString());

                String status = response.body().toString();
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    int CheckVersStatus = 0;
                    Log.e("CheckVersStatus:", CheckVersStatus + "");
                    CheckVersStatus = jsonObject.getInt("status");
                    if (CheckVersStatus == 1) {
                        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.update_prompt, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setView(dialogView);

                        // Not cancelable, so back or an outside tap cannot close the prompt; the
                        // user must choose Update or Cancel.
                        builder.setCancelable(false)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The store listing is built from this app's package
                                            // name; after it starts, MainActivity is still brought
                                            // forward with the "cancel" extra.
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            intent.putExtra("cancel", "cancel");
                                            // NEW_TASK with CLEAR_TOP brings an existing
                                            // MainActivity to the front and finishes any
                                            // activities above it in that task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            Log.e("Exception", e.toString() + "@");
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Cancel also sends the user to MainActivity with the
                                            // same "cancel" extra, so both buttons lead there.
                                            dialog.cancel();
                                            Intent intent = new Intent(mContext, MainActivity.class);
                                            intent.putExtra("cancel", "cancel");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            Log.e("Exception", e.toString() + "@");
                                        }
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
            }
        });
    }

    /**
     * Parallel lists: index i of each holds the subject and title of the same notice.
     */
    ArrayList<String> subList, titleList;

    /**
     * Fetches notices as a raw JSON array string. Each element must have "subject" and "title"; if
     * any element lacks one, the JSONException hides the card and nothing rotates, because the
     * timer starts only after the whole array is parsed. Only an HTTP 200 with a body is handled;
     * anything else leaves the card as it was.
     */
    private void get_scroll_text() {
        SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String userToken = preferences.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.get_scroll_text(userToken);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String resposebody = response.body();
                int responseCode = response.code();

                if (responseCode == 200 && resposebody != null) {

                    subList = new ArrayList<>();
                    titleList = new ArrayList<>();

                    try {
                        JSONArray array = new JSONArray(resposebody);
                        for (int i = 0; i < array.length(); i++) {
                            Log.e("get_scroll_text : ", "entered loop " + i);

                            JSONObject notice = array.getJSONObject(i);
                            subList.add(notice.getString("subject"));
                            titleList.add(notice.getString("title"));

                        }
                        // At least one parsed notice is needed; otherwise the card is hidden.
                        if (subList.size() >= 1) {
                            mcv_notice.setVisibility(View.VISIBLE);

                            // The factory builds the switcher's child TextViews: subjects use bold
                            // 18 sp text, titles plain 13 sp, both white.
                            simpleTextSwitcher_subject.setFactory(new ViewSwitcher.ViewFactory() {
                                @Override
                                public View makeView() {
                                    TextView myText = new TextView(mContext);
                                    myText.setGravity(Gravity.TOP);
                                    myText.setTextSize(18);
                                    myText.setTypeface(Typeface.DEFAULT_BOLD);
                                    myText.setTextColor(mContext.getResources().getColor(R.color.white));
                                    return myText;
                                }
                            });

                            simpleTextSwitcher_title.setFactory(new ViewSwitcher.ViewFactory() {
                                @Override
                                public View makeView() {
                                    TextView myText = new TextView(mContext);
                                    myText.setGravity(Gravity.TOP);
                                    myText.setTextSize(13);
                                    myText.setTextColor(mContext.getResources().getColor(R.color.white));
                                    return myText;
                                }
                            });

                            // Each animation object is shared by both switchers, so subject and
                            // title slide in and out together.
                            Animation slide_up = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
                            Animation slide_down = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);

                            simpleTextSwitcher_subject.setInAnimation(slide_up);
                            simpleTextSwitcher_subject.setOutAnimation(slide_down);

                            simpleTextSwitcher_title.setInAnimation(slide_up);
                            simpleTextSwitcher_title.setOutAnimation(slide_down);

                            // rotates through the notices every 4 seconds
                            noticeTimer = new CountDownTimer(1000000000, 4000) {

                                public void onTick(long millisUntilFinished) {

                                    currentIndex++;
                                    if (currentIndex == subList.size())
                                        currentIndex = 0;

                                    simpleTextSwitcher_subject.setText(subList.get(currentIndex));
                                    simpleTextSwitcher_title.setText(titleList.get(currentIndex));
                                }

                                // Nothing runs when the total duration ends, so rotation stops at
                                // the last shown notice.
                                public void onFinish() {
                                }
                            }.start();
                        } else {
                            mcv_notice.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        mcv_notice.setVisibility(View.GONE);
                        Log.e("JSONException-->", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with a text field. Submit reads the stored token, defaulting
     * to "token", and sends the text only when it is non-empty; an empty field shows a toast
     * instead. The dialog closes after either button, and any exception in the handler is logged.
     */
    private void send_report_error_alert() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.report_problem_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);

        final EditText txt_et_new_msg = dialogView.findViewById(R.id.et_new_msg);

        builder.setCancelable(false)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
                            String user_name = preferences.getString("userFirstName", "student");
                            String token = preferences.getString("userToken", "token");
                            String report_comment = txt_et_new_msg.getText().toString();

                            if (!report_comment.equals(""))
                                send_report_error(token, report_comment);
                            else
                                Toast.makeText(mContext, "Please provide the issue in detail..", Toast.LENGTH_SHORT).show();

                        } catch (Exception E) {
                            Log.e("error-->", E.toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts the report with the given token; a 2xx response counts as success and shows a toast,
     * anything else is only logged. The spinner is hidden on both success and failure.
     */
    private void send_report_error(String auth, String report_comment) {

        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.send_report_error(auth, report_comment);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                boolean responeStatus = response.isSuccessful();

                if (responeStatus) {
                    Log.e("onResponse-->", "send flag success");

                    Toast.makeText(mContext,
                            "We have received your We will get back to soon..",
                            Toast.LENGTH_LONG).show();
                } else {
                    Log.e("onResponse-->", "send flag fail");
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Registers fb_token for the stored user token, or "loggedOut" when none is stored; the result
     * is only logged. progressBar is hidden on both paths even though this method does not show
     * it.
     */
    private void add_notification_token() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        SharedPreferences preferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String authToken = preferences.getString("userToken", "loggedOut");
        Call<String> call = api.add_notification_token(fb_token, authToken);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                boolean responeStatus = response.isSuccessful();
                if (responeStatus) {
                    Log.e("onResponse-->", "add_notification_token success");
                } else {
                    Log.e("onResponse-->", "add_notification_token fail");
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes each login key with its own synchronous commit, then drops "mycourseID" from the
     * separate course preferences. Keys not listed here, such as the stored short link and "ref",
     * are kept.
     */
    private void clearAllTheSharedPreferencesValues() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("userId").commit();
        sharedPreferences.edit().remove("userValidity").commit();
        sharedPreferences.edit().remove("userFirstName").commit();
        sharedPreferences.edit().remove("userLastName").commit();
        sharedPreferences.edit().remove("userRole").commit();
        sharedPreferences.edit().remove("userToken").commit();
        sharedPreferences.edit().remove("status").commit();
        sharedPreferences.edit().remove("device_id").commit();

        sharedPreferences = mContext.getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("mycourseID").commit();
    }

    /**
     * Builds a long link carrying the user id as "invitedby" (0 when no id is stored) and asks
     * Firebase Dynamic Links for a short version. The listener is registered with the activity, so
     * it is dropped when that activity stops; mContext must be an Activity for this cast. On
     * success the link's last segment is stored and updateReferals runs; a failure is only logged.
     */
    public void createShortLink() {
        final int userId = mContext.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).getInt("userId", 0);
        String link = "https://academy.example/course/?invitedby=" + userId;

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://invite.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener((Activity) mContext, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {

                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            Uri directlink = task.getResult().getPreviewLink();
                            myLink = task.getResult().getShortLink().toString();
                            // keep only the part after the last "/" of the short link
                            myLink = myLink.substring(myLink.lastIndexOf("/")+1);
                            Log.e("dynlink", "Link created--myLink " + myLink);


                            // Saved under the key that the delayed check in loggedInView reads, so
                            // later logins find it non-empty and skip creating another link.
                            SharedPreferences.Editor editor = mContext.getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit();
                            editor.putString("com.belratec.brainykidslink", myLink);
                            editor.apply();

                            // Relies on invitedid and auth_token having been loaded by the delayed
                            // runnable before createShortLink was called.
                            updateReferals();
                        } else {
                            // Error
                            Log.e("dynlink", "failed"+task.getException());
                            Log.e("Error----->", "Error @ ");
                        }
                    }

                });
    }

    /**
     * Sends myLink, invitedid and auth_token and reads a StatusSchema through Gson. A status of
     * "1" is logged as success; any other status or a null body is logged as failure together with
     * the status or the HTTP code.
     */
    private void updateReferals(){
        Log.e("Up db mylink=", "-->" + myLink);
        Log.e("Up db referer=", "-->" + invitedid);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        Api api = retrofit.create(Api.class);

        Call<StatusSchema> call = api.updateReferal(myLink, invitedid, auth_token);
        call.enqueue(new Callback<StatusSchema>() {
            @Override
            public void onResponse(Call<StatusSchema> call, Response<StatusSchema> response) {
                if (response.body() == null) {
                    Log.e("updateReferals-->", "Referal updated failed " + response.code());
                } else if (response.body().getStatus().equals("1")) {
                    Log.e("updateReferals-->", "Referal updated successfully " + response.body().getStatus());
                }else {
                    Log.e("updateReferals-->", "Referal updated failed " + response.body().getStatus());
                }
            }

            @Override
            public void onFailure(Call<StatusSchema> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                // A network failure also hides progressBar, although this method does not show it.
                progressBar.setVisibility(View.GONE);
            }
        });

    }

}
