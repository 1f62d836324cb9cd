/*
 * Read-only shape of one live-class row, with nine string fields, getters, and no setters or
 * constructor. Because of this, the values can be filled only through reflection.
 */
package com.belratec.brainykids.initsdk;

public class LiveclassSchema {
    /**
     * Unlike Liveclass, this class keeps id and course_id and exposes them through getters.
     */
    private String id;
    private String course_id;
    private String zoom_id;
    private String password;
    private String title;
    private String subject;
    private String fromTime;
    private String toTime;
    private String status;

    public String getId() {
        return id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getZoom_id() {
        return zoom_id;
    }

    public String getPassword() {
        return password;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public String getStatus() {
        return status;
    }
}
