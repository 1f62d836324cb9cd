package com.belratec.brainykids.JSONSchemas;

public class BranchSchema {
    private String id;
    private String branch_name;

    public String getId() {
        return id;
    }

    public String getBranch_name() {
        return branch_name;
    }
}
