/*
 * Carries a listing's name, address and builder name, mapped to JSON keys through Gson's
 * @SerializedName and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the three strings in the same order, because a parcel stores
 * values by position, not by name.
 */
package com.belrilio.features.shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ListingBuilder implements Parcelable {
    @SerializedName("listingName")
    private String listingName;

    @SerializedName("listingAddress")
    private String listingAddress;

    @SerializedName("builderName")
    private String builderName;
    public String getListingName() {
        return listingName;
    }

    public void setListingName(String listingName) {
        this.listingName = listingName;
    }

    public String getListingAddress() {
        return listingAddress;
    }

    public void setListingAddress(String listingAddress) {
        this.listingAddress = listingAddress;
    }

    public String getBuilderName() {
        return builderName;
    }

    public void setBuilderName(String builderName) {
        this.builderName = builderName;
    }

    /**
     * Android uses this creator to rebuild instances from a parcel and to allocate typed arrays;
     * it must stay a public static field named CREATOR.
     */
    public static final Parcelable.Creator<ListingBuilder> CREATOR = new Parcelable.Creator<ListingBuilder>() {
        @Override
        public ListingBuilder createFromParcel(Parcel parcel) {
            return new ListingBuilder(parcel);
        }


        @Override
        public ListingBuilder[] newArray(int i) {
            return new ListingBuilder[i];
        }
    };


    public ListingBuilder() {
        super();
    }


    /**
     * Reads in the exact order writeToParcel writes (name, address, builder name); reordering
     * either side silently puts one string into the wrong field.
     */
    public ListingBuilder(Parcel in) {
        super();
        this.listingName = in.readString();
        this.listingAddress = in.readString();
        this.builderName = in.readString();
    }


    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.listingName);
        dest.writeString(this.listingAddress);
        dest.writeString(this.builderName);
    }

}
