package com.belratec.brainykids.Models;

import com.belratec.brainykids.JSONSchemas.LessonSchema;

import java.util.List;

public class Section {
    private int id;
    private String title;
    private List<LessonSchema> lessons;
    private int completedLessonNumber;
    private String totalDuration;
    private int lessonCounterStarts;
    private int lessonCounterEnds;

    public Section(int id, String title, List<LessonSchema> lessons, int completedLessonNumber, String totalDuration, int lessonCounterStarts, int lessonCounterEnds) {
        this.id = id;
        this.title = title;
        this.lessons = lessons;
        this.completedLessonNumber = completedLessonNumber;
        this.totalDuration = totalDuration;
        this.lessonCounterStarts = lessonCounterStarts;
        this.lessonCounterEnds = lessonCounterEnds;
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
