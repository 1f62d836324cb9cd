/*
 * Lists Subject chapters with the same chapter_cell_lesson card layout as the lesson adapter,
 * showing a 1-based serial number, title and video count without any schedule or free checks.
 * Tapping a row opens AddLessonFileActivity for that chapter, passing the course id held under
 * course_id in the application-wide shared preferences. The tap listener is created once per
 * holder in onCreateViewHolder and reads the row's Subject at tap time from the list given to the
 * constructor.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.belratec.brainykids.Activities.AddLessonFileActivity;
import com.belratec.brainykids.Models.Course;
import com.belratec.brainykids.Models.MyCourse;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterAdapter_LessonFile extends RecyclerView.Adapter<ChapterAdapter_LessonFile.ViewHolder> implements Serializable {
    private static final String TAG = "ChapterAdapter_LessonFile";

    private ArrayList<MyCourse> mMyCourses;
    private ArrayList<Subject> mChapters = new ArrayList<>();
    private ArrayList<Course> mCourses = new ArrayList<>();
    private Context mContext;
    private String courseNum;
    /**
     * Card of the most recently inflated row, found by the categoryCardView id; each new row
     * overwrites it.
     */
    private MaterialCardView categoryCardViewList;

    public ChapterAdapter_LessonFile(Context context, ArrayList<Subject> chapters) {
        mChapters = chapters;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chapter_cell_lesson, viewGroup, false);

        categoryCardViewList = view.findViewById(R.id.categoryCardView);

        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Subject subject = mChapters.get(holder.getAdapterPosition());
                // Reads through the application context from the SHARED_PREF file rather than the
                // file the lesson adapter uses, with the key course_id; a missing value gives 0.
                SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
                int mycID =  sharedPreferences.getInt("course_id",0);

                // Every tap opens the activity; unlike the lesson adapter there is no zero-video
                // check, so chapters without videos still open.
                Intent intent = new Intent(mContext, AddLessonFileActivity.class);
                intent.putExtra("courseID", mycID);
                intent.putExtra("chapterID", subject.getId());
                // NEW_TASK lets the intent start from a Context that may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                Log.e("chapterID from-->",""+subject.getId());
                Log.e("mycID from-->",""+mycID);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Subject subject = mChapters.get(position);
        // Holders are kept out of recycling, so each row keeps the holder it was first bound with.
        holder.setIsRecyclable(false);

        // Position 0 shows serial "1".
        int sno = position + 1;
        holder.slno.setText(sno + "");
        holder.name.setText(subject.getTitle());
        holder.numberOfCourses.setText(subject.getVideoCount() + " Videos");
    }

    /**
     * Same three-colour cycle by 1-based position: index 4 gives position 5, where (5-2)%3==0
     * picks the second colour, and index 5 gives position 6 and the first colour.
     */
    private void applyCategoryCardViewBackgroundColor(int itemPosition) {
        int position = itemPosition + 1;
        if (position % 3 == 0) {
            categoryCardViewList.setCardBackgroundColor(Color.parseColor("#29D0A8"));
        } else if ((position - 2) % 3 == 0) {
            categoryCardViewList.setCardBackgroundColor(Color.parseColor("#F65053"));
        } else {
            categoryCardViewList.setCardBackgroundColor(Color.parseColor("#594CF5"));
        }
    }

    @Override
    public int getItemCount() {
        return mChapters.size();
    }
    /**
     * Looks up only the views this adapter sets or keeps, so the schedule and premium views of the
     * shared layout are never changed by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView numberOfCourses;
        TextView slno;

        ImageView goToCategoryWiseCourseList;


        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.categoryImageView);
            name = itemView.findViewById(R.id.categoryName);
            numberOfCourses = itemView.findViewById(R.id.numberOfCourses);
            slno = itemView.findViewById(R.id.slno);
            goToCategoryWiseCourseList = itemView.findViewById(R.id.goToCategoryWiseCourseList);
        }
    }

}
