package com.belratec.brainykids.JSONSchemas;

public class SubjectSchema {
    private int id;
    private String title;
    private String thumbnail;
    private int completedLessonNumber;
    private String videoCount;
    private String icon;
    private String free;
    private int schedule_status;
    private String schedule_date;
    private String course_title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getCompletedLessonNumber() {
        return completedLessonNumber;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public String getIcon() {
        return icon;
    }

    public String getFree() {
        return free;
    }

    public int getSchedule_status() {
        return schedule_status;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public String getCourse_title() {
        return course_title;
    }
}
