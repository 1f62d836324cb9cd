/*
 * Lists subjects as cards with an icon, a title and a video count, and opens
 * LessonChapterListActivity for the tapped subject. The click handler joins the subject's id,
 * title, thumbnail and course count with a course id read from shared preferences, so the value
 * stored there earlier supplies the course id the chapter screen receives.
 */
package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.belratec.brainykids.Activities.LessonChapterListActivity;
import com.belratec.brainykids.Models.Course;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ViewHolder> implements Serializable {
    private static final String TAG = "SubjectAdapter";
    private Context mContext;
    private ArrayList<Subject> mSubjects = new ArrayList<>();
    private ArrayList<Course> mCourses = new ArrayList<>();
    /**
     * Overwritten on each tap with the tapped subject's course count as text.
     */
    private String courseNum;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, tv_vdoCount;
        MaterialCardView mcv_item;
        ImageView image_view_icon;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.categoryName);
            tv_vdoCount = itemView.findViewById(R.id.numberOfVideo);
            mcv_item = itemView.findViewById(R.id.categoryCardView);
            image_view_icon = itemView.findViewById(R.id.image_view_icon);
        }
    }

    public SubjectAdapter(Context mContext, ArrayList<Subject> mSubjects) {
        this.mSubjects = mSubjects;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_cell_dash, parent, false);
        final ViewHolder holder = new ViewHolder(mView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when the tap happens, so a recycled holder opens the
                // subject it currently shows.
                Subject subject = mSubjects.get(holder.getAdapterPosition());
                courseNum = String.valueOf(subject.getNumberOfCourses());
                SharedPreferences prefs = mContext.getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE);
                // Falls back to 0 when no course id has been stored under Helpers.SHARED_mycourse.
                int mycourseID = prefs.getInt("mycourseID", 0);

                Intent intent = new Intent(mContext, LessonChapterListActivity.class);
                intent.putExtra("courseID", mycourseID);
                intent.putExtra("subjectID", subject.getId());
                intent.putExtra("subjectName", subject.getTitle());
                intent.putExtra("subjectThumbnail", subject.getThumbnail());
                // Sent as a String, not an int, for example a subject with 3 courses sends "3".
                intent.putExtra("lessComp", courseNum);
                // Starting an activity from a Context that is not an Activity needs this flag;
                // from an Activity it opens the screen in a new task only if the task affinity
                // calls for one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.e("subjectID--", "" + subject.getId());
                mContext.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Subject subject = mSubjects.get(position);

        // Any exception while starting the icon load is logged and binding goes on with the text
        // fields.
        try {
            Glide.with(mContext)
                    .asBitmap()
                    .centerCrop()
                    .load(subject.getIcon())
                    .into(holder.image_view_icon);
        } catch (Exception e) {
            Log.e("EXCEPTITON--", "-->" + e.toString());
        }

        holder.name.setText(subject.getTitle());
        // The count is joined with a suffix, so 12 is shown as "12 Videos".
        holder.tv_vdoCount.setText(subject.getVideoCount() + " Videos");
    }

    @Override
    public int getItemCount() {
        // The count comes from the list held since construction.
        return mSubjects.size();
    }
}
