package com.belratec.brainykids.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belratec.brainykids.Activities.LessonActivity;
import com.belratec.brainykids.JSONSchemas.LessonSchema;
import com.belratec.brainykids.Models.Section;
import com.belratec.brainykids.R;

import java.util.ArrayList;

/**
 * One row per section: its title and its lessons in a nested list. Lesson taps and completion
 * ticks are handed to the activity through PassLessonToActivity.
 */
public class SectionAdapter_video extends RecyclerView.Adapter<SectionAdapter_video.ViewHolder> {

    public interface PassLessonToActivity {
        void PassLesson(LessonSchema eachLesson, LessonAdapter_video.ViewHolder holder);

        int ToggleLessonCompletionStatus(LessonSchema eachLesson, boolean lessonCompletionStatus);
    }

    private Context mContext;
    private ArrayList<Section> mSections;
    private PassLessonToActivity passLessonToActivity;
    // Only the first section's adapter opens its first lesson, and only on its first bind, so a
    // row bound again while scrolling does not switch the lesson being shown.
    private boolean isFirstLesson;
    private LessonActivity.refresh_list refresh_list_items;

    private final LessonAdapter_video.OnLessonClickListener lessonListener = new LessonAdapter_video.OnLessonClickListener() {
        @Override
        public void onLessonClick(LessonSchema lessonSchema_video, LessonAdapter_video.ViewHolder holder) {
            passLessonToActivity.PassLesson(lessonSchema_video, holder);
        }

        @Override
        public void onLessonCompletionListener(LessonSchema lessonSchema_video, boolean isCompleted) {
            passLessonToActivity.ToggleLessonCompletionStatus(lessonSchema_video, isCompleted);
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;
        RecyclerView lessonRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
            lessonRecyclerView = itemView.findViewById(R.id.lessonRecyclerView);
            lessonRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            lessonRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public SectionAdapter_video(Context context, ArrayList<Section> sections, PassLessonToActivity passLessonToActivity,
                                boolean isFirstLesson, LessonActivity.refresh_list refresh_list_items) {
        this.mContext = context;
        this.mSections = sections;
        this.passLessonToActivity = passLessonToActivity;
        this.isFirstLesson = isFirstLesson;
        this.refresh_list_items = refresh_list_items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_cell_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Section section = mSections.get(position);
        holder.sectionTitle.setText(section.getTitle());
        holder.lessonRecyclerView.setAdapter(new LessonAdapter_video(mContext, section.getLessons(), lessonListener,
                isFirstLesson && position == 0, section.getLessonCounterStarts(), refresh_list_items));
        if (position == 0) {
            isFirstLesson = false;
        }
    }

    @Override
    public int getItemCount() {
        return mSections.size();
    }
}
