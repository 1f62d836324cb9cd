/*
 * Binds a list of Subject chapters to cards from the chapter_cell_lesson layout. Each card shows a
 * 1-based serial number, the title and a video count, and rows that are scheduled or not free are
 * dimmed and blocked. Each holder gets one tap listener in onCreateViewHolder, which reads the
 * row's Subject at tap time. Unless the video count is "0", the tap opens LessonActivity with the
 * course id saved in shared preferences plus the chapter id and name. The card-colour helper and
 * the Retrofit course fetch, which opens CoursesActivity with the converted list, work on adapter
 * fields rather than on a holder.
 */
package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.belratec.brainykids.Activities.CoursesActivity;
import com.belratec.brainykids.Activities.LessonActivity;
import com.belratec.brainykids.JSONSchemas.CourseSchema;
import com.belratec.brainykids.Models.Course;
import com.belratec.brainykids.Models.MyCourse;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChapterAdapter_Lesson extends RecyclerView.Adapter<ChapterAdapter_Lesson.ViewHolder> implements Serializable {
    private static final String TAG = "ChapterAdapterQuestionBank";

    private ArrayList<MyCourse> mMyCourses;
    /**
     * Chapters shown by the adapter; the constructor replaces this empty list with the caller's
     * list, so row count and positions follow that list.
     */
    private ArrayList<Subject> mChapters = new ArrayList<>();
    private ArrayList<Course> mCourses = new ArrayList<>();
    private Context mContext;
    private String courseNum;
    /**
     * Holds the card of the most recently inflated row; onCreateViewHolder overwrites it each
     * time, and applyCategoryCardViewBackgroundColor paints whichever card it points at.
     */
    private MaterialCardView mcv_item;

    public ChapterAdapter_Lesson(Context context, ArrayList<Subject> chapters) {
        mChapters = chapters;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chapter_cell_lesson, viewGroup, false);

        mcv_item = view.findViewById(R.id.mcv_item);

        // The listener is attached once per holder and looks up the position on every tap, so it
        // reads the Subject the holder currently shows.
        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Subject subject = mChapters.get(holder.getAdapterPosition());
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(Helpers.SHARED_mycourse,Context.MODE_PRIVATE);
                // Falls back to 0 when no id has been saved under mycourseID, so LessonActivity
                // then receives courseID 0.
                int mycID =  sharedPreferences.getInt("mycourseID",0);

                // Compares the count as text: only the exact string "0" shows the toast, while
                // "00" or "3" both open the lesson.
                if(subject.getVideoCount().equals("0")){
                    Toast.makeText(mContext,"No Videos..",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(mContext, LessonActivity.class);
                    intent.putExtra("courseID", mycID);
                    intent.putExtra("chapterID", subject.getId());
                    intent.putExtra("chapterName", subject.getTitle());
                    // NEW_TASK lets the intent start from a Context that may not be an Activity,
                    // such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    Log.e("chapterID from-->",""+subject.getId());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Subject subject = mChapters.get(position);
        // Rows are kept out of recycling, so the alpha, visibility and clickable changes below,
        // which are never reset, stay on the row they were made for.
        holder.setIsRecyclable(false);

        // Serial numbers are 1-based: position 0 shows "1".
        int sno = position + 1;
        holder.slno.setText(sno + "");
        holder.name.setText(subject.getTitle());
        holder.numberOfCourses.setText(subject.getVideoCount() + " Videos");
        // Each check is wrapped on its own, so a failure while reading the schedule data still
        // lets the free check run; both only log the exception.
        try{
            if(subject.getSchedule_status()==1){
                holder.mcv_schedule.setVisibility(View.VISIBLE);
                holder.mcv_item.setAlpha(0.8f);
                holder.tv_schedule_date.setText(subject.getSchedule_date());
                // Turning clickable off after onCreateViewHolder attached the listener stops taps
                // on this row from reaching it.
                holder.itemView.setClickable(false);
                holder.itemView.setFocusable(false);
            }
        }catch (Exception e){
            Log.e("error schedule-->", "" + e.toString());
        }
        try {
            // Any value other than "off" leaves the row as a normal, clickable item.
            if (subject.getFree().equals("off")) {
                //made shadow
                holder.mcv_item.setAlpha(0.8f);
                holder.itemView.setClickable(false);
                holder.itemView.setFocusable(false);
                holder.premium.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            Log.e("error Free-->", "" + e.toString());
        }
    }

    /**
     * Builds a new Retrofit client on every call and fetches one category's courses
     * asynchronously; the results arrive in the callback, not as a return value.
     */
    private void getCoursesByCategoryId(int categoryId){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<List<CourseSchema>> call = api.getCourses(categoryId);

        call.enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {
                // Replaces rather than appends, so each response fully defines the list handed to
                // CoursesActivity.
                mCourses = new ArrayList<>();
                for (CourseSchema courseSchema : response.body()){
                    mCourses.add(new Course(courseSchema.getId(), courseSchema.getTitle(), courseSchema.getThumbnail(), courseSchema.getPrice(),
                            courseSchema.getInstructorName(), courseSchema.getRating(), courseSchema.getNumberOfRatings(), courseSchema.getTotalEnrollment(),
                            courseSchema.getShareableLink(), courseSchema.getCourseOverviewProvider(), courseSchema.getCourseOverviewUrl(), courseSchema.getExternal(), courseSchema.getExternal_link()));
                }

                Intent courseActivity = new Intent(mContext, CoursesActivity.class);
                // The ArrayList travels as a Serializable extra, which requires Course to be
                // serializable as well.
                courseActivity.putExtra("Course", mCourses);
                mContext.startActivity(courseActivity);

            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                Toast.makeText(mContext, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Cycles three colours by 1-based position: index 0 gives position 1 and the last branch,
     * index 1 gives position 2 where (2-2)%3==0 picks the second colour, and index 2 gives
     * position 3 and the first colour; the pattern repeats from index 3.
     */
    private void applyCategoryCardViewBackgroundColor(int itemPosition) {
        int position = itemPosition + 1;
        if (position % 3 == 0) {
            mcv_item.setCardBackgroundColor(Color.parseColor("#29D0A8"));
        } else if ((position - 2) % 3 == 0) {
            mcv_item.setCardBackgroundColor(Color.parseColor("#F65053"));
        } else {
            mcv_item.setCardBackgroundColor(Color.parseColor("#594CF5"));
        }
    }

    @Override
    public int getItemCount() {
        return mChapters.size();
    }
    /**
     * Looks up the row's views once at creation, so binding only sets values on them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView numberOfCourses;
        TextView slno;

        ImageView goToCategoryWiseCourseList;
        MaterialCardView mcv_schedule;
        MaterialCardView mcv_item;
        TextView tv_schedule_date;
        ImageView premium;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.categoryImageView);
            name = itemView.findViewById(R.id.categoryName);
            numberOfCourses = itemView.findViewById(R.id.numberOfCourses);
            slno = itemView.findViewById(R.id.slno);
            goToCategoryWiseCourseList = itemView.findViewById(R.id.goToCategoryWiseCourseList);

            mcv_schedule = itemView.findViewById(R.id.mcv_schedule);
            mcv_item = itemView.findViewById(R.id.mcv_item);
            tv_schedule_date = itemView.findViewById(R.id.tv_schedule_date);
            premium = itemView.findViewById(R.id.iv_premium);
        }
    }

}
