/*
 * Gson fills email, mobile number and name from JSON keys emailId, mobileNumber and name; a
 * missing key leaves its getter returning null.
 */
package com.belrilio.features.shared.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("emailId")

    private String mEmail;

    @SerializedName("mobileNumber")
    private String mNumber;


    @SerializedName("name")
    private String mName;

    public String getEmail(){
        return mEmail;
    }

    public String getNumber(){
        return mNumber;
    }

    public String getName(){
        return mName;
    }

}
