package com.valbeno.common.network.request;

import com.valbeno.common.enums.Gender;

/**
 * Body of update-my-profile. Setters return this for chaining. Fields never set are null and left
 * out of the JSON by a default Gson. province and city are names, as shown in the spinners.
 */
public class ProfileDTO extends BaseDTO {
    private String firstName;
    private String lastName;
    private String email;
    private Boolean allowShowMobile;
    private String personalImage;
    private String province;
    private String city;
    private Gender gender;

    public ProfileDTO setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public ProfileDTO setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public ProfileDTO setEmail(String email) {
        this.email = email;
        return this;
    }

    public ProfileDTO setAllowShowMobile(Boolean allowShowMobile) {
        this.allowShowMobile = allowShowMobile;
        return this;
    }

    public ProfileDTO setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    public ProfileDTO setProvince(String province) {
        this.province = province;
        return this;
    }

    public ProfileDTO setCity(String city) {
        this.city = city;
        return this;
    }

    public ProfileDTO setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
