/*
 * Immutable holder for one live class's meeting id, password, title, subject, time range and
 * status. The constructor accepts id and course_id but does not store them, so only the seven
 * remaining values can be read.
 */
package com.belratec.brainykids.initsdk;

public class Liveclass {
    private String zoom_id;
    private String password;
    private String title;
    private String subject;
    private String fromTime;
    private String toTime;
    private String status;

    /**
     * The first two arguments are dropped, so zoom_id must be passed third; the strings are
     * positional and a wrong order mislabels fields without any error.
     */
    public Liveclass(String id, String course_id, String zoom_id, String password, String title, String subject, String fromTime, String toTime, String status) {
        this.zoom_id = zoom_id;
        this.password = password;
        this.title = title;
        this.subject = subject;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.status = status;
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
