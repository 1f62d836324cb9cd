package com.belratec.brainykids.Models;

import java.io.Serializable;

public class Course implements Serializable {
    private int id;
    private String title;

    public Course(int id, String title, String thumbnail, String price, String instructorName, int rating, int numberOfRatings, int totalEnrollment, String shareableLink, String courseOverviewProvider, String courseOverviewUrl, String external, String external_link) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
