package com.belratec.brainykids.JSONSchemas;

public class UserSchema {
    private String token;
    private int userId;
    private int validity;
    private String firstName;
    private String lastName;
    private String role;
    private String status;
    private String device_id;
    private int instructor;
    private String image;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public int getValidity() {
        return validity;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getInstructor() {
        return instructor;
    }

    public String getImage() {
        return image;
    }
}
