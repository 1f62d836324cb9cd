/*
 * Plain holder for one student in a section's list: an id, the id of its section, a name and a
 * phone. All four are Strings that stay null until set, and no setter checks its value.
 */
package com.belratec.brainykids.mentor_report;

public class ModelRecycler_course_subject_studentList {
    private String id;
    private String section_id;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
