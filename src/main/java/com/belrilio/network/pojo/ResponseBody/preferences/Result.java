/*
 * Saved search preferences: a city, price bounds, a bedroom count, property types and a list of
 * localities.
 */
package com.belrilio.network.pojo.ResponseBody.preferences;

import java.util.List;

public class Result {

    private String city;
    /**
     * The prices and bhk are strings, so a caller that compares or filters by them must parse them
     * first and handle null or non-numeric text.
     */
    private String maxPrice;
    private String minPrice;
    private String bhk;
    private String propertyTypes;
    private List<String> locality;

    public String getCity() {
        return city;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getBhk() {
        return bhk;
    }

    public String getPropertyTypes() {
        return propertyTypes;
    }

    public List<String> getLocality() {
        return locality;
    }
}
