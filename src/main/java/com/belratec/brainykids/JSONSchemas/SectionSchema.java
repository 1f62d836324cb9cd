package com.belratec.brainykids.JSONSchemas;

import java.util.List;

public class SectionSchema {
    private int id;
    private String title;
    private List<LessonSchema> lessons;
    private int completedLessonNumber;
    private String totalDuration;
    private int lessonCounterStarts;
    private int lessonCounterEnds;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<LessonSchema> getLessons() {
        return lessons;
    }

    public int getCompletedLessonNumber() {
        return completedLessonNumber;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public int getLessonCounterStarts() {
        return lessonCounterStarts;
    }

    public int getLessonCounterEnds() {
        return lessonCounterEnds;
    }
}
