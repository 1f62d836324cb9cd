package com.belratec.brainykids.Models;

import java.io.Serializable;

public class Course implements Serializable {
    private int id;
    private String title;
    private String thumbnail;
    private String price;
    private String instructorName;
    private int rating;
    private int numberOfRatings;
    private int totalEnrollment;
    private String shareableLink;
    private String courseOverviewProvider;
    private String courseOverviewUrl;
    private String external;
    private String external_link;

    public Course(int id, String title, String thumbnail, String price, String instructorName, int rating, int numberOfRatings, int totalEnrollment, String shareableLink, String courseOverviewProvider, String courseOverviewUrl, String external, String external_link) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.price = price;
        this.instructorName = instructorName;
        this.rating = rating;
        this.numberOfRatings = numberOfRatings;
        this.totalEnrollment = totalEnrollment;
        this.shareableLink = shareableLink;
        this.courseOverviewProvider = courseOverviewProvider;
        this.courseOverviewUrl = courseOverviewUrl;
        this.external = external;
        this.external_link = external_link;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
