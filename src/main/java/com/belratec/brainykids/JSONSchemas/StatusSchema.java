package com.belratec.brainykids.JSONSchemas;

public class StatusSchema {
    private String status;

    public String getStatus() {
        return status;
    }
}
