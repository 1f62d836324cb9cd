package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belratec.brainykids.Activities.AddLessonFileChapterListActivity;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.R;

import java.util.ArrayList;

/**
 * Lists the teacher's subjects in the subject_cell_dash layout; a tap opens
 * AddLessonFileChapterListActivity for that subject.
 */
public class SubjectAdapterLessonFile extends RecyclerView.Adapter<SubjectAdapterLessonFile.ViewHolder> {
    private Context mContext;
    private ArrayList<Subject> mCategory;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, tv_vdoCount;
        ImageView image_view_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.categoryName);
            tv_vdoCount = itemView.findViewById(R.id.numberOfVideo);
            image_view_icon = itemView.findViewById(R.id.image_view_icon);
        }
    }

    public SubjectAdapterLessonFile(Context mContext, ArrayList<Subject> mCategory) {
        this.mCategory = mCategory;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_cell_dash, parent, false);
        final ViewHolder holder = new ViewHolder(mView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Subject subject = mCategory.get(holder.getAdapterPosition());
                Intent intent = new Intent(mContext, AddLessonFileChapterListActivity.class);
                intent.putExtra("subjectID", subject.getId());
                intent.putExtra("subjectName", subject.getTitle());
                // The caller passes the application context, so a new task is needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.e("subjectID--", "" + subject.getId());
                mContext.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Subject subject = mCategory.get(position);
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
        holder.tv_vdoCount.setText(subject.getVideoCount() + " Videos");
    }

    @Override
    public int getItemCount() {
        return mCategory.size();
    }
}
