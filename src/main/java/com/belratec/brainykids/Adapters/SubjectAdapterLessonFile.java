package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belratec.brainykids.Activities.AddLessonFileChapterListActivity;
import com.belratec.brainykids.Models.Subject;

import java.util.ArrayList;

/**
 * The teacher's subjects, shown as SubjectAdapter shows them; a tap opens
 * AddLessonFileChapterListActivity for that subject.
 */
public class SubjectAdapterLessonFile extends SubjectAdapter {
    private Context mContext;
    private ArrayList<Subject> mSubjects;

    public SubjectAdapterLessonFile(Context mContext, ArrayList<Subject> mSubjects) {
        super(mContext, mSubjects);
        this.mSubjects = mSubjects;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Subject subject = mSubjects.get(holder.getAdapterPosition());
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
}
