/*
 * One nearby place, with its name and landmark location as plain strings; both stay null unless
 * set by reflection.
 */
package com.belrilio.network.pojo.ResponseBody.neighbourhood;

public class NeighbourhoodItem {

    private String name;

    private String landmarkLocation;

    public String getName() {
        return name;
    }

    public String getLandmarkLocation() {
        return landmarkLocation;
    }

}
