package com.belratec.brainykids.Models;

import com.belratec.brainykids.JSONSchemas.LessonSchema;

import java.util.List;

public class Section {
    private String title;
    private List<LessonSchema> lessons;
    private int lessonCounterStarts;

    public Section(int id, String title, List<LessonSchema> lessons, int completedLessonNumber, String totalDuration, int lessonCounterStarts, int lessonCounterEnds) {
        this.title = title;
        this.lessons = lessons;
        this.lessonCounterStarts = lessonCounterStarts;
    }

    public String getTitle() {
        return title;
    }

    public List<LessonSchema> getLessons() {
        return lessons;
    }

    public int getLessonCounterStarts() {
        return lessonCounterStarts;
    }
}
