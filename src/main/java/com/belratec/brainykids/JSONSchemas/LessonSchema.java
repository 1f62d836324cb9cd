package com.belratec.brainykids.JSONSchemas;

public class LessonSchema {
    private int id;
    private String title;
    private String duration;
    private String lessonType;
    private String videoType;
    private String videoUrl;
    private String attachmentUrl;
    private String attachmentType;
    private String thumbnail;
    private String free;
    private int isCompleted;
    private int schedule_status;
    private String schedule_date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getLessonType() {
        return lessonType;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFree() {
        return free;
    }

    public int getIsCompleted() {
        return isCompleted;
    }

    public int getSchedule_status() {
        return schedule_status;
    }

    public String getSchedule_date() {
        return schedule_date;
    }
}
