/*
 * Holds a property type's minimum and maximum price, area and price per square foot plus an int
 * id; Gson fills it from the JSON keys named in @SerializedName, and it moves between Android
 * components as a Parcelable.
 */
package com.belrilio.features.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class PropertyTypeDetail implements Parcelable {

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<PropertyTypeDetail> CREATOR = new Creator<PropertyTypeDetail>() {
        @Override
        public PropertyTypeDetail createFromParcel(Parcel in) {
            return new PropertyTypeDetail(in);
        }

        @Override
        public PropertyTypeDetail[] newArray(int size) {
            return new PropertyTypeDetail[size];
        }
    };

    @SerializedName("minPrice")
    private long mMinPrice;

    @SerializedName("maxPrice")
    private long mMaxPrice;

    @SerializedName("minArea")
    private int mMinArea;

    @SerializedName("maxArea")
    private int mMaxArea;

    @SerializedName("minPricePerSqft")
    private double mMinPricePerSqFt;

    @SerializedName("maxPricePerSqft")
    private double mMaxPricePerSqFt;

    private int mId;


    /**
     * Reads in the exact order writeToParcel writes: two longs, two ints, two doubles, one int;
     * any change to one side must be made to the other.
     */
    protected PropertyTypeDetail(Parcel in) {
        mMinPrice = in.readLong();
        mMaxPrice = in.readLong();
        mMinArea = in.readInt();
        mMaxArea = in.readInt();
        mMinPricePerSqFt = in.readDouble();
        mMaxPricePerSqFt = in.readDouble();
        mId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMinPrice);
        dest.writeLong(mMaxPrice);
        dest.writeInt(mMinArea);
        dest.writeInt(mMaxArea);
        dest.writeDouble(mMinPricePerSqFt);
        dest.writeDouble(mMaxPricePerSqFt);
        dest.writeInt(mId);
    }
}
