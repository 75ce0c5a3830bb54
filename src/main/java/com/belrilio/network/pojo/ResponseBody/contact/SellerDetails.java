/*
 * Holds the seller details returned by the contact API and implements Android's Parcelable, so an
 * instance can be flattened into a Parcel and rebuilt from it. ContactBody saves these details to
 * preferences and passes them to RafUtil.showThankYouPage.
 */
package com.belrilio.network.pojo.ResponseBody.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class SellerDetails implements Parcelable {

    private String sellerEmail;

    private  String sellerPassword;

    private String sellerId;

    private String userEmail;

    private String sellerName;

    private String companyName;

    private String sellerMobile;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on only one
     * side shifts each value into the wrong field.
     */
    protected SellerDetails(Parcel in) {
        sellerEmail = in.readString();
        sellerPassword = in.readString();
        sellerId = in.readString();
        userEmail = in.readString();
        sellerName = in.readString();
        companyName = in.readString();
        sellerMobile = in.readString();
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerMobile() {
        return sellerMobile;
    }

    @Override
    public int describeContents() {
        // Returning 0 signals that the contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sellerEmail);
        dest.writeString(sellerPassword);
        dest.writeString(sellerId);
        dest.writeString(userEmail);
        dest.writeString(sellerName);
        dest.writeString(companyName);
        dest.writeString(sellerMobile);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; newArray returns an
     * array of the requested size filled with nulls.
     */
    public static final Creator<SellerDetails> CREATOR = new Creator<SellerDetails>() {
        @Override
        public SellerDetails createFromParcel(Parcel in) {
            return new SellerDetails(in);
        }

        @Override
        public SellerDetails[] newArray(int size) {
            return new SellerDetails[size];
        }
    };
}
