/*
 * Holds the price, area, unit and floor-plan details of one property. Gson fills it from JSON
 * keys, and it is passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor write and read the fields in one shared sequence, which is not the declaration
 * sequence. CREATOR rebuilds instances through that constructor, so a field added to one method
 * must go into the same slot of the other.
 */
package com.belrilio.features.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Summary implements Parcelable {

    @SerializedName("price")
    private double price;

    @SerializedName("finalPrice")
    private double finalPrice;

    @SerializedName("propertyType")
    private int propertyType;

    @SerializedName("bedroom")
    private String bedroom;

    @SerializedName("area")
    private double area;

    @SerializedName("carpetArea")
    private String carpetArea;

    private String landArea;

    private String landAreaInMeasuringUnit;

    @SerializedName("pricePerUnitArea")
    private double pricePerUnitArea;

    @SerializedName("floorPlans")
    private String[] floorPlans;

    @SerializedName("measuringUnit")
    private String measuringUnit;

    @SerializedName("noOfUnits")
    private String noOfUnits;

    @SerializedName("carpetAreaType")
    private String carpetAreaType;

    /**
     * A boxed Long, so a missing JSON value stays null until parcelling; writeToParcel shows what
     * happens to null then.
     */
    @SerializedName("unitUid")
    private Long unitUid;

    public double getFinalPrice() {
        return finalPrice;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A mismatch shifts every later value; for
     * example, reading carpetArea before noOfUnits would swap the two strings.
     */
    protected Summary(Parcel in) {
        price = in.readDouble();
        propertyType = in.readInt();
        bedroom = in.readString();
        area = in.readDouble();
        landArea = in.readString();
        pricePerUnitArea = in.readDouble();
        floorPlans = in.createStringArray();
        measuringUnit = in.readString();
        noOfUnits = in.readString();
        carpetArea = in.readString();
        carpetAreaType = in.readString();
        unitUid = in.readLong();
        landAreaInMeasuringUnit = in.readString();
        finalPrice = in.readDouble();
    }

    public String getBedroom() {
        return bedroom;
    }

    public String getCarpetArea() {
        return carpetArea;
    }

    public String getNoOfUnits() {
        return noOfUnits;
    }

    public double getArea() {
        return area;
    }

    public double getPrice() {
        return price;
    }

    public double getPricePerUnitArea() {
        return pricePerUnitArea;
    }

    /**
     * Returns the same field as getBedroom.
     */
    public String getBedRoom() {
        return bedroom;
    }

    public int getPropertyType() { return propertyType; }

    public String getLandArea() { return landArea; }

    public String getlandAreaInMeasuringUnit() { return landAreaInMeasuringUnit; }

    public String[] getFloorPlans() {
        return floorPlans;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public Long getUnitUid() {
        return unitUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(price);
        dest.writeInt(propertyType);
        dest.writeString(bedroom);
        dest.writeDouble(area);
        dest.writeString(landArea);
        dest.writeDouble(pricePerUnitArea);
        dest.writeStringArray(floorPlans);
        dest.writeString(measuringUnit);
        dest.writeString(noOfUnits);
        dest.writeString(carpetArea);
        dest.writeString(carpetAreaType);
        // Parcel has no null long, so a null unitUid is written as 0 and comes back from the
        // constructor as 0L rather than null.
        dest.writeLong(unitUid != null ? unitUid : 0);
        dest.writeString(landAreaInMeasuringUnit);
        dest.writeDouble(finalPrice);
    }

    public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {
        @Override
        public Summary createFromParcel(Parcel in) {
            return new Summary(in);
        }

        @Override
        public Summary[] newArray(int size) {
            return new Summary[size];
        }
    };
}
