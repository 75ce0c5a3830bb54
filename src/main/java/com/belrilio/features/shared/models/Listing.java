/*
 * Holds a listing's property type code and bedroom count behind getters; nothing here assigns
 * them, so both return null until set elsewhere.
 */
package com.belrilio.features.shared.models;

import java.util.HashMap;
import java.util.Map;

public class Listing {

    private Integer propertyType;
    private String noOfBedrooms;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The propertyType
     */
    public Integer getPropertyType() {
        return propertyType;
    }

    /**
     * @return The noOfBedrooms
     */
    public String getNoOfBedrooms() {
        return noOfBedrooms;
    }

}
