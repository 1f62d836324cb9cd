/*
 * Binds a list of section models to rows of the mentor_course_sub_cell layout and turns a tap on a
 * row into a new screen that carries that row's id under the "section_id" extra. The adapter
 * stores the caller's list itself rather than a copy, so the count and the rows follow that list.
 * Changes to the list show only after the caller notifies the adapter.
 */
package com.belratec.brainykids.mentor_report;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.R;

import java.util.ArrayList;

/**
 * Shows one row per mentor section (section and course); a tap opens the student list of that
 * section. The model's id holds the section id (see mentor_course_subActivity).
 */
public class RetrofitAdapter_course_subject extends RecyclerView.Adapter<RetrofitAdapter_course_subject.MyViewHolder> {
    private ArrayList<ModelRecycler_course_subject> dataModelArrayList;
    private Context mContext;
    private LayoutInflater inflater;

    public RetrofitAdapter_course_subject(final Context ctx, ArrayList<ModelRecycler_course_subject> dataModelArrayList) {
        inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;
        this.mContext = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mentor_course_sub_cell, parent, false);
        // The holder is final so the click listener can ask it for its position when the tap
        // happens; the listener is set once per created view, not on each bind.
        final MyViewHolder holder = new MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so a holder reused for another row opens
                // that row's section, not the one it was created for.
                String sectionId = dataModelArrayList.get(holder.getAdapterPosition()).getId();
                Intent i = new Intent(mContext, mentor_course_sub_studentListActivity.class);
                i.putExtra("section_id", "" + sectionId);
                Log.e("section_id", "" + sectionId);
                // mContext need not be an activity, and starting an activity from any other kind
                // of context needs the new-task flag.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.section.setText(dataModelArrayList.get(position).getSection());
        holder.course.setText(dataModelArrayList.get(position).getCourse());
    }

    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView section, course;

        public MyViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.section);
            course = itemView.findViewById(R.id.course);
        }
    }
}
