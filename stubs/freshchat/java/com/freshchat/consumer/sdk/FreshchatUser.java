// Stand-in: a small working replacement of Freshchat's FreshchatUser for running this app on a JVM.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String mFirstName;
    private String mEmail;
    private String mPhoneCountryCode;
    private String mPhone;

    public FreshchatUser setFirstName(String firstName) {
        mFirstName = firstName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        mEmail = email;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        mPhoneCountryCode = countryCode;
        mPhone = phone;
        return this;
    }
}
