/*
 * Holds seven profile strings and moves them between three forms: a JSON object read by the
 * constructor, a Parcel for passing the object between Android components, and a key-to-value map
 * built by getInfo for a request. The KEY_ constants name both the JSON fields that are read and
 * the map keys that are written, so a value goes back under the key it came from. The Parcel form
 * has no keys and works only because writeToParcel and the Parcel constructor handle the fields in
 * the same order.
 */
package com.talmedor.edutube.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The profile details of a user, read from the "details" object of the user JSON and sent back
 * under the same keys when the profile is updated. The date of birth is "yyyy-MM-dd"; the profile
 * screen lowercases gender, marital status and education to match ProfileDetailsForm's keys.
 */
public class UserDetails implements Serializable, Parcelable {

    /**
     * Java serialization stores the seven m-fields by name, apart from the Parcel form, and the
     * fixed id marks serialized copies as matching this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON constructor reads with each key and getInfo writes with it, so renaming one changes
     * both what is read from the server and what is sent back.
     */
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_MARITAL_STATUS = "marital_status";
    public static final String KEY_EDUCATION = "education";

    /**
     * These starting values are non-null, so an object from the no-argument constructor yields
     * empty strings, not nulls, in getInfo and in the Parcel.
     */
    private String mFirstName = "";
    private String mLastName = "";
    private String mGender = "";
    private String mDateOfBirth = "";
    private String mCountry = "";
    private String mMaritalStatus = "";
    private String mEducation = "";

    public UserDetails() {
    }

    /**
     * A null object or an absent key gives "", so every value is non-null.
     */
    public UserDetails(JSONObject object) {
        setFirstName(JSONParser.optString(object, KEY_FIRST_NAME, ""));
        setLastName(JSONParser.optString(object, KEY_LAST_NAME, ""));
        setGender(JSONParser.optString(object, KEY_GENDER, ""));
        setDateOfBirth(JSONParser.optString(object, KEY_DATE_OF_BIRTH, ""));
        setCountry(JSONParser.optString(object, KEY_COUNTRY, ""));
        setMaritalStatus(JSONParser.optString(object, KEY_MARITAL_STATUS, ""));
        setEducation(JSONParser.optString(object, KEY_EDUCATION, ""));
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public UserDetails(Parcel in) {
        // Values carry no names in the Parcel: the fourth string read becomes the date of birth
        // only because writeToParcel writes the date fourth. A new field must take the same slot
        // in both methods, or every later value lands in the wrong field.
        setFirstName(in.readString());
        setLastName(in.readString());
        setGender(in.readString());
        setDateOfBirth(in.readString());
        setCountry(in.readString());
        setMaritalStatus(in.readString());
        setEducation(in.readString());
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        mDateOfBirth = dateOfBirth;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getMaritalStatus() {
        return mMaritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        mMaritalStatus = maritalStatus;
    }

    public String getEducation() {
        return mEducation;
    }

    public void setEducation(String education) {
        mEducation = education;
    }

    /**
     * The details as request fields, under the same keys the JSON uses.
     */
    public Map<String, String> getInfo() {
        // A fresh map is built on each call, so the caller may change it without touching this
        // object. The setters do not reject null, so a null set earlier shows up here as a null
        // value.
        Map<String, String> info = new HashMap<String, String>();
        info.put(KEY_FIRST_NAME, mFirstName);
        info.put(KEY_LAST_NAME, mLastName);
        info.put(KEY_GENDER, mGender);
        info.put(KEY_DATE_OF_BIRTH, mDateOfBirth);
        info.put(KEY_COUNTRY, mCountry);
        info.put(KEY_MARITAL_STATUS, mMaritalStatus);
        info.put(KEY_EDUCATION, mEducation);
        return info;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mGender);
        dest.writeString(mDateOfBirth);
        dest.writeString(mCountry);
        dest.writeString(mMaritalStatus);
        dest.writeString(mEducation);
    }

    /**
     * Android looks up this public static field by name to rebuild instances. createFromParcel
     * hands the Parcel to the Parcel constructor, and newArray returns an array of nulls of the
     * given size.
     */
    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };
}
