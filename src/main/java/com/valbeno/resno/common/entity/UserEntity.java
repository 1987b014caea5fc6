/*
 * Builds the current user from the phone number kept in shared preferences. The private
 * constructor makes buildSelfUser the only way to get an instance.
 */
package com.valbeno.resno.common.entity;

import com.valbeno.resno.Main;
import com.valbeno.resno.R;
import com.valbeno.resno.util.SharedPreferencesUtil;

/**
 * User entity which represents logged in user.
 */
public class UserEntity {

    private String phoneNumber;

    private boolean selfUser = false;

    private UserEntity() {
    }

    public static UserEntity buildSelfUser() {
        final UserEntity entity = new UserEntity();
        entity.setPhoneNumber(SharedPreferencesUtil.loadString(Main.appContext.getString(R.string.shared_preferences_phone_number), null));
        // selfUser is true only when a phone number was found. A missing preference gives the null
        // default, so the user counts as not logged in.
        entity.selfUser = entity.phoneNumber == null ? false : true;
        return entity;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public UserEntity setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public boolean isSelfUser() {
        return selfUser;
    }
}
