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

    public ProfileModel setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public ProfileModel setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public ProfileModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public Boolean getAllowShowMobile() {
        return allowShowMobile;
    }

    public ProfileModel setAllowShowMobile(Boolean allowShowMobile) {
        this.allowShowMobile = allowShowMobile;
        return this;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public ProfileModel setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public ProfileModel setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public ProfileModel setCity(String city) {
        this.city = city;
        return this;
    }
}
