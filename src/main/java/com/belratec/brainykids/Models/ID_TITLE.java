package com.belratec.brainykids.Models;

public class ID_TITLE {
    private int id;
    private String title;

    public ID_TITLE(int id, String title) {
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
