package com.valbeno.common.network.response;

/**
 * Personal part of an account, also the customer of a comment. province and city are names, the
 * ones the profile spinners show. allowShowMobile is boxed, so it is null when never set.
 */
public class ProfileModel extends BaseModel {
    private String firstName;
    private String lastName;
    private String email;
    private Boolean allowShowMobile;
    private String personalImage;
    private String province;
    private String city;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getAllowShowMobile() {
        return allowShowMobile;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
