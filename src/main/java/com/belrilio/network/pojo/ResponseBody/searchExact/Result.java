/*
 * One property from exact search, usable as a map cluster item. Its getters return fields as
 * stored, with no parsing; the one exception is getPosition, which turns the comma-separated
 * propertyLatLong text into a LatLng. Each Result carries its unit configurations as searchExact
 * Listing entries, plus a map of extra properties that callers can read and write.
 */
package com.belrilio.network.pojo.ResponseBody.searchExact;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.belrilio.utils.RafUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Result implements ClusterItem {

    private String listingId;
    private String listingName;
    private String builderName;
    private String city;
    private String locality;
    private Long possessionDate;
    private String propertyImageReference;
    private String url;
    private Integer isVerified;
    private Long propertyPriceMin;
    private Long propertyPriceMax;
    private Long areaMin;
    private Long areaMax;
    private String landmark;
    private String measuringUnit;
    private Long areaMinInMeasuringUnit;
    private Long areaMaxInMeasuringUnit;
    /**
     * getPosition reads the part before the first comma as latitude and the next part as
     * longitude.
     */
    private String propertyLatLong;
    private Integer listingIdInt;
    private Integer companyIdInt;
    private String packageDisplayName;
    private boolean showPriceBreakUp;
    private Integer noOfImages;
    private Boolean hidePrice;
    private String maxBhk;
    private String minBhk;

    private List<Integer> amenities = new ArrayList<>();
    private List<Listing> listings = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Integer getIsVerified() {
        return isVerified;
    }

    public String getMinBhk() {
        return minBhk;
    }

    public String getMaxBhk() {
        return maxBhk;
    }

    public String getListingId() {
        return listingId;
    }

    public String getListingName() {
        return listingName;
    }

    public String getBuilderName() {
        return builderName;
    }

    public String getCity() {
        return city;
    }

    public String getLocality() {
        return locality;
    }

    public Long getPossessionDate() {
        return possessionDate;
    }

    public String getPropertyImageReference() {
        return propertyImageReference;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    /**
     * The field is a primitive boolean, so this autoboxed result is never null and is false when
     * unset, unlike getHidePrice, which can return null.
     */
    public Boolean isShowPriceBreakUp() {
        return showPriceBreakUp;
    }

    public Boolean getHidePrice() {
        return hidePrice;
    }

    public Long getPropertyPriceMin() {
        return propertyPriceMin;
    }

    public Long getPropertyPriceMax() {
        return propertyPriceMax;
    }

    public Long getAreaMin() {
        return areaMin;
    }

    public Long getAreaMax() {
        return areaMax;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public Long getAreaMinInMeasuringUnit() {
        return areaMinInMeasuringUnit;
    }

    public Long getAreaMaxInMeasuringUnit() {
        return areaMaxInMeasuringUnit;
    }

    public Integer getNoOfImages() {
        return noOfImages;
    }

    public Integer getListingIdInt() {
        return listingIdInt;
    }

    public Integer getCompanyIdInt() {
        return companyIdInt;
    }

    public List<Listing> getListings() {
        return listings;
    }

    public String getPropertyLatLong() {
        return propertyLatLong;
    }

    /**
     * Returns the map itself, not a copy, so changes made by callers affect this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value, as with any HashMap put.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public LatLng getPosition() {
        // Both coordinates default to 0.0, so a failed parse still yields a LatLng instead of
        // throwing.
        double lat = 0.0;
        double lng = 0.0;
        try {
            // Trace: "12.97, 77.59" splits into "12.97" and " 77.59", which trim and parse to
            // 12.97 and 77.59, and any third part is ignored. A null string, or text such as
            // "abc,1", throws before either assignment and gives (0.0, 0.0). A single value
            // "12.97" sets lat and then fails on arr[1], giving (12.97, 0.0).
            String[] arr = getPropertyLatLong().split(",");
            lat = Double.parseDouble(arr[0].trim());
            lng = Double.parseDouble(arr[1].trim());
        } catch (Exception e) {
            // The error is logged through RafUtil and not rethrown, so the caller receives
            // coordinates that are partly or fully defaulted.
            RafUtil.log("Error in getting lat long", e.getMessage());
        }
        return new LatLng(lat, lng);
    }

    /**
     * No title is supplied for the cluster item, and getSnippet likewise returns null.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
