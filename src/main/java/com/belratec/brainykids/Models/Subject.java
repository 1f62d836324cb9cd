/*
 * Holds one subject's display data, set in one go by the ten-argument constructor and read back
 * through getters. The id, title, thumbnail and course count have no setters, so they keep their
 * constructed values, while the other fields can be replaced later. Nothing is parsed or checked:
 * dates, counts and flags stay in the form given.
 */
package com.belratec.brainykids.Models;

public class Subject {
    private  int id;
    private  String title;
    private String thumbnail;
    private int numberOfCourses;
    private String videoCount;
    private String icon;
    private String free;
    private int schedule_status;
    private String schedule_date;
    private String course_title;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    /**
     * Arguments are stored as given, so callers must pass them in exactly this order; several
     * neighbouring parameters are all Strings, and swapping two of them would compile without
     * complaint.
     */
    public Subject(int id, String title, String thumbnail, int numberOfCourses, String videoCount, String icon, String free, int schedule_status, String schedule_date,String course_title) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.numberOfCourses = numberOfCourses;
        this.videoCount=videoCount;
        this.icon=icon;
        this.free=free;
        this.schedule_status=schedule_status;
        this.schedule_date=schedule_date;
        this.course_title=course_title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getNumberOfCourses() {
        return numberOfCourses;
    }

    public int getSchedule_status() {
        return schedule_status;
    }

    public void setSchedule_status(int schedule_status) {
        this.schedule_status = schedule_status;
    }

    public String getSchedule_date() {
        return schedule_date;
    }

    public void setSchedule_date(String schedule_date) {
        this.schedule_date = schedule_date;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }
    /**
     * Returns only the title, so any view that renders the object through toString, such as an
     * ArrayAdapter, shows the subject's title.
     */
    @Override
    public String toString() {
        return title;
    }
}
