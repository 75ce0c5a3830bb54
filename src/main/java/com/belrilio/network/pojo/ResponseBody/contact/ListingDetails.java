/*
 * Carries listing identifiers and attributes for a contact request; ContactBody reads listingId
 * for the contacted-property record and bhk, propertyType and unitId for tracking.
 */
package com.belrilio.network.pojo.ResponseBody.contact;

import com.belrilio.utils.RafUtil;

public class ListingDetails {

    String id;

    String bhk;

    Integer unitId;

    String propertyType;

    String slug;

    Integer listingId;

    public ListingDetails(String id, String bhk, String slug, String propertyType, Integer listingId) {
        this.id = id;
        this.bhk = bhk;
        this.slug = slug;
        this.propertyType = propertyType;
        this.listingId = listingId;
    }

    public ListingDetails(String bhk, String unitId, String propertyType, Integer listingId) {
        this.bhk = bhk;
        // This constructor leaves id and slug null and converts unitId with
        // RafUtil.getIntegerFromString; the five-argument constructor leaves unitId null.
        this.unitId = RafUtil.getIntegerFromString(unitId);
        this.propertyType = propertyType;
        this.listingId = listingId;
    }
}
