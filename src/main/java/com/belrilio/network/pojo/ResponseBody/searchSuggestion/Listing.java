/*
 * A listing suggestion whose names, ids, builder and landmark are all strings; Message collects
 * these in its listings list.
 */
package com.belrilio.network.pojo.ResponseBody.searchSuggestion;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the other suggestion types, five fields have setters, so an instance can be changed after
 * it is built.
 */
public class Listing {

    private String landMark;
    private String packageDisplayName;
    private String queryableName;
    private String name;
    /**
     * id and queryableName have only getters, so after construction only reflection can set them,
     * unlike the five fields that have setters.
     */
    private String id;
    /**
     * listingIdInt is a String here, whereas searchExact Result stores a field of the same name as
     * an Integer, so comparing the two needs a conversion.
     */
    private String listingIdInt;
    private String builderName;

    private Map<String, Object> additionalProperties = new HashMap<>();

    public String getPackageDisplayName() {
        return packageDisplayName;
    }

    public String getLandMark() {
        return landMark;
    }

    /**
     * The setters store the value with no checks, so null or empty text is kept as given.
     */
    public void setLandMark(String landMark) {
        this.landMark = landMark;
    }


    public void setPackageDisplayName(String packageDisplayName) {
        this.packageDisplayName = packageDisplayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getBuilderName() {
        return builderName;
    }

    public void setBuilderName(String builderName) {
        this.builderName = builderName;
    }

    public String getQueryableName() {
        return queryableName;
    }

    public String getListingIdInt() {
        return listingIdInt;
    }

    public void setListingIdInt(String listingIdInt) {
        this.listingIdInt = listingIdInt;
    }
}
