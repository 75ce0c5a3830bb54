/*
 * One unit configuration inside a searchExact Result, with its property type code, bedroom count
 * and sort score.
 */
package com.belrilio.network.pojo.ResponseBody.searchExact;

import java.util.HashMap;
import java.util.Map;

public class Listing {

    private Integer propertyType;
    private String noOfBedrooms;
    /**
     * Typed as Object, so the score can hold any JSON shape, and callers must check its runtime
     * type before using it.
     */
    private Object sortAlgoScore;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Integer getPropertyType() {
        return propertyType;
    }

    public String getNoOfBedrooms() {
        return noOfBedrooms;
    }

    public Object getSortAlgoScore() {
        return sortAlgoScore;
    }
}
