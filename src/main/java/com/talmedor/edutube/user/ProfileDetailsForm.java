/*
 * Plain data holder for the fields of a profile form, with string keys for education level, gender
 * and marital status. Text fields start as empty strings, while the date of birth, country and
 * country list start as null until set.
 */
package com.talmedor.edutube.user;

import java.util.Date;
import java.util.List;

public class ProfileDetailsForm {
    /**
     * Education level keys.
     */
    public static final String KEY_SECONDARY = "secondary";
    public static final String KEY_PRIMARY = "primary";
    public static final String KEY_UNIVERSITY = "university";
    public static final String KEY_OTHERS = "others";

    /**
     * Gender keys.
     */
    public static final String KEY_MALE = "male";
    public static final String KEY_FEMALE = "female";

    /**
     * Marital status keys.
     */
    public static final String KEY_SINGLE = "single";
    public static final String KEY_MARRIED = "married";
    public static final String KEY_DIVORCED = "divorced";

    /**
     * Defaulting to an empty string means the text getters return non-null until a setter stores
     * null.
     */
    private String mUsername = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mGender = "";
    /**
     * Date of birth and country have no default and read as null until set.
     */
    private Date mDateOfBirth;
    private CountryOption mCountry;
    private String mMaritalStatus = "";
    private String mEducation = "";

    /**
     * Elements are untyped Object, so readers must cast them themselves.
     */
    private List<Object> mCountryArray;

    // Methods -----------------------------------------
    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String aUsername) {
        mUsername = aUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String aFirstName) {
        mFirstName = aFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String aLastName) {
        mLastName = aLastName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String aGender) {
        mGender = aGender;
    }

    public Date getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(Date aDateOfBirth) {
        mDateOfBirth = aDateOfBirth;
    }

    public CountryOption getCountry() {
        return mCountry;
    }

    public void setCountry(CountryOption aCountry) {
        mCountry = aCountry;
    }

    public String getMaritalStatus() {
        return mMaritalStatus;
    }

    public void setMaritalStatus(String aMaritalStatus) {
        mMaritalStatus = aMaritalStatus;
    }

    public String getEducation() {
        return mEducation;
    }

    public void setEducation(String aEducation) {
        mEducation = aEducation;
    }

    public List<Object> getCountryArray() {
        return mCountryArray;
    }

    public void setCountryArray(List<Object> aCountryArray) {
        mCountryArray = aCountryArray;
    }

}
