/*
 * Shows a vertical list of students, one row per model entry, with each student's id, section id,
 * name and phone in separate text views. Tapping a row opens MentorAnalysisActivity and passes
 * that row's student id and section id, read back from the row's displayed text.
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

public class RetrofitAdapter_course_subject_studentList extends RecyclerView.Adapter<RetrofitAdapter_course_subject_studentList.MyViewHolder> {
    private ArrayList<ModelRecycler_course_subject_studentList> dataModelArrayList ;
    private Context mContext;
    private LayoutInflater inflater;
    String id ;

    public RetrofitAdapter_course_subject_studentList(final Context ctx, ArrayList<ModelRecycler_course_subject_studentList> dataModelArrayList){
        inflater = LayoutInflater.from(ctx);
        this.dataModelArrayList = dataModelArrayList;
        this.mContext = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.mentor_course_sub_student_list_cell, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        // The listener is attached once per holder but reads the text views only when tapped.
        // After the holder is recycled and rebound, it therefore sends the ids of whichever row it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(mContext,MentorAnalysisActivity.class);
                i.putExtra("student_id", "" + holder.id.getText().toString());
                i.putExtra("section_id", "" + holder.section_id.getText().toString());
                Log.e("student_id",""+holder.id.getText().toString());
                Log.e("section_id",""+holder.section_id.getText().toString());
                // Starting an activity from a context that is not an Activity needs a new-task
                // flag. Setting it lets the call work whatever context the adapter was built with.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The id and section id are stored in text views so the click handler can read them back
        // from the holder.
        holder.id.setText(dataModelArrayList.get(position).getId());
        holder.section_id.setText(dataModelArrayList.get(position).getSection_id());
        holder.name.setText(dataModelArrayList.get(position).getName());
        holder.phone.setText(dataModelArrayList.get(position).getPhone());
    }


    @Override
    public int getItemCount() {
        return dataModelArrayList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView id,section_id,name,phone;

        public MyViewHolder(View itemView) {
            super(itemView);
            id =  itemView.findViewById(R.id.id);
            section_id =   itemView.findViewById(R.id.section_id);
            name =   itemView.findViewById(R.id.name);
            phone =   itemView.findViewById(R.id.phone);

        }

    }

}
