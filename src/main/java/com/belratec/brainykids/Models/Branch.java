package com.belratec.brainykids.Models;

public class Branch {
    private String id;
    private String branch_name;

    public Branch(String id, String branch_name) {
        this.id = id;
        this.branch_name = branch_name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return branch_name;
    }
}
