/*
 * Realm-persisted amenity record holding an int id plus a name, image URL and group, each read and
 * written through plain getters and setters.
 */
package com.belrilio.features.shared.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Amenity extends RealmObject {
    private int amenityId;

    @Required
    private String amenityName;

    @Required
    private String amenityImageUrl;

    @Required
    private String amenityGroup;

    private Boolean luxury;

    public int getAmenityId() {
        return amenityId;
    }

    public void setAmenityId(int amenityId) {
        this.amenityId = amenityId;
    }

    public String getAmenityName() {
        return amenityName;
    }

    public void setAmenityName(String amenityName) {
        this.amenityName = amenityName;
    }

    public String getAmenityImageUrl() {
        return amenityImageUrl;
    }

    public void setAmenityImageUrl(String amenityImageUrl) {
        this.amenityImageUrl = amenityImageUrl;
    }

    public String getAmenityGroup() {
        return amenityGroup;
    }

    public void setAmenityGroup(String amenityGroup) {
        this.amenityGroup = amenityGroup;
    }
}
