/*
 * Holds a builder's name, logo string and active-listing count behind getters only; nothing here
 * assigns them, so each getter returns null until they are set elsewhere.
 */
package com.belrilio.features.shared.models;

import java.util.HashMap;
import java.util.Map;

public class FeaturedBuilder {

    private String builderName;
    private String builderLogo;
    /**
     * Boxed Integer, so an unset count reads back as null rather than 0, and unboxing it into an
     * int would throw.
     */
    private Integer noOfActiveListings;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The builderName
     */
    public String getBuilderName() {
        return builderName;
    }

    /**
     * @return The builderLogo
     */
    public String getBuilderLogo() {
        return builderLogo;
    }

    /**
     * @return The noOfActiveListings
     */
    public Integer getNoOfActiveListings() {
        return noOfActiveListings;
    }

}
