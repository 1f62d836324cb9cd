package com.belratec.brainykids.JSONSchemas;

public class SubCatgeorySchema {
    private int id;
    private String title;
    private String thumbnail;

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
