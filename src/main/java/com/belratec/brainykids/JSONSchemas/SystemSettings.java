package com.belratec.brainykids.JSONSchemas;

public class SystemSettings {
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
