/*
 * Read-only model of one banner entry: identifiers, final and property price ranges, builder and
 * location, possession date, image reference, area range with a unit, and a nested list of
 * listings. Every scalar is a boxed type or String, so any value absent from the data stays null
 * and reaches callers unchanged through its getter. There are no setters, so values can only be
 * filled in by code that writes the fields directly.
 */
package com.belrilio.features.shared.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannersApiResult {
    private String listingId;
    /**
     * Boxed Doubles, so either bound can be null, and unboxing a null into a double throws
     * NullPointerException.
     */
    private Double minFinalPrice;
    private Double maxFinalPrice;
    private String listingName;
    private String builderName;
    private String city;
    private String locality;
    private Long possessionDate;
    private String propertyImageReference;
    private String packageDisplayName;
    /**
     * A null here makes a plain if (getHidePrice()) throw NullPointerException on unboxing.
     */
    private Boolean hidePrice;
    private Double propertyPriceMin;
    private Double propertyPriceMax;
    private String landmark;
    private String measuringUnit;
    /**
     * Boxed Integers, so either area bound can be null.
     */
    private Integer areaMinInMeasuringUnit;
    private Integer areaMaxInMeasuringUnit;
    /**
     * Held as a String, and the company id below as a Double, and the getters return exactly those
     * types.
     */
    private String listingIdInt;
    private Double companyIdInt;


    /**
     * Starts as an empty ArrayList; getListings returns this same list, so changes a caller makes
     * to it show up here.
     */
    private List<Listing> listings= new ArrayList<Listing>();

    private List<String> amenities = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The listingId
     */
    public String getListingId() {
        return listingId;
    }

    /**
     * @return The minFinalPrice
     */
    public Double getMinFinalPrice() {
        return minFinalPrice;
    }

    /**
     * @return The maxFinalPrice
     */
    public Double getMaxFinalPrice() {
        return maxFinalPrice;
    }

    /**
     * @return The listingName
     */
    public String getListingName() {
        return listingName;
    }

    /**
     * @return The builderName
     */
    public String getBuilderName() {
        return builderName;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * @return The locality
     */
    public String getLocality() {
        return locality;
    }

    /**
     * @return The possessionDate
     */
    public Long getPossessionDate() {
        return possessionDate;
    }

    /**
     * @return The propertyImageReference
     */
    public String getPropertyImageReference() {
        return propertyImageReference;
    }

    /**
     * @return The packageDisplayName
     */
    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    /**
     * @return The hidePrice
     */
    public Boolean getHidePrice() {
        return hidePrice;
    }

    /**
     * @return The propertyPriceMin
     */
    public Double getPropertyPriceMin() {
        return propertyPriceMin;
    }

    /**
     * @return The propertyPriceMax
     */
    public Double getPropertyPriceMax() {
        return propertyPriceMax;
    }

    /**
     * @return The landmark
     */
    public String getLandmark() {
        return landmark;
    }

    /**
     * @return The measuringUnit
     */
    public String getMeasuringUnit() {
        return measuringUnit;
    }

    /**
     * @return The areaMinInMeasuringUnit
     */
    public Integer getAreaMinInMeasuringUnit() {
        return areaMinInMeasuringUnit;
    }

    /**
     * @return The areaMaxInMeasuringUnit
     */
    public Integer getAreaMaxInMeasuringUnit() {
        return areaMaxInMeasuringUnit;
    }

    /**
     * @return The listingIdInt
     */
    public String getListingIdInt() {
        return listingIdInt;
    }

    /**
     * @return The Company IdInt
     */
    public Double getCompanyIdInt() {
        return companyIdInt;
    }


    public List<Listing> getListings() {
        return listings;
    }


}
