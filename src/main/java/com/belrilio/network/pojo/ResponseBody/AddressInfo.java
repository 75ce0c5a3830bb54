/*
 * Holds a point and the two corners of a bounding box as nullable Floats, each parsed from a
 * string by its setter.
 */
package com.belrilio.network.pojo.ResponseBody;

// Setters take strings; a value that isn't a valid number leaves the field unchanged.
@SuppressWarnings("unused")
public class AddressInfo {

    /**
     * Each field stays null until a setter parses a valid number, so callers of getLatitude and
     * getLongitude must handle null.
     */
    private Float latitude;
    private Float longitude;
    /**
     * The four corner fields have setters but no getters in this class.
     */
    private Float northEast_lat;
    private Float northEast_long;
    private Float southWest_lat;
    private Float southWest_long;

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setNorthEast_lat(String northEast_lat) {
        try {
            // Float.parseFloat trims surrounding whitespace, so " 12.5 " stores 12.5f. A null
            // argument throws NullPointerException, which the catch also absorbs, so the earlier
            // value is kept.
            this.northEast_lat = Float.parseFloat(northEast_lat);
        } catch (Exception e) {

        }
    }

    public void setNorthEast_long(String northEast_long) {
        try {
            this.northEast_long = Float.parseFloat(northEast_long);
        } catch (Exception e) {
        }
    }

    public void setSouthWest_lat(String southWest_lat) {
        try {
        this.southWest_lat = Float.parseFloat(southWest_lat);
        } catch (Exception e) {
        }
    }

    public void setSouthWest_long(String southWest_long) {
        try {
            this.southWest_long = Float.parseFloat(southWest_long);
        } catch (Exception e) {
        }
    }

    public void setLatitude(String latitude) {
        try {
            this.latitude = Float.parseFloat(latitude);
        } catch (Exception e) {
        }
    }

    public void setLongitude(String longitude) {
        try {
            this.longitude = Float.parseFloat(longitude);
        } catch (Exception e) {
        }
    }
}
