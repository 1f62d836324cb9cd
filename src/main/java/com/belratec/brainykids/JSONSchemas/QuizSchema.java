package com.belratec.brainykids.JSONSchemas;

public class QuizSchema {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
