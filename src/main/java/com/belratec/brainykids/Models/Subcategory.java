package com.belratec.brainykids.Models;

public class Subcategory {
    private int id;
    private String title;
    private String thumbnail;

    public Subcategory(int id, String title, String thumbnail) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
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
}
