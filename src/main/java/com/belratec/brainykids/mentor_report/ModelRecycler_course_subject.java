/*
 * Plain holder for one mentor section row: an id, a section and a course, each a String that stays
 * null until its setter is called.
 */
package com.belratec.brainykids.mentor_report;

public class ModelRecycler_course_subject {
    private String id;
    private String section;
    private String course;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }
}
