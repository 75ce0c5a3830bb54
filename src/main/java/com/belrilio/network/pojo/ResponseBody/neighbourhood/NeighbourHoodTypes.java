/*
 * Groups nearby places into four categories, each a list of NeighbourhoodItem entries, and
 * Neighbourhood holds one instance of it.
 */
package com.belrilio.network.pojo.ResponseBody.neighbourhood;

import java.util.List;

public class NeighbourHoodTypes {

    /**
     * None of the four lists has an initializer or a setter, so a getter returns null when nothing
     * filled that field.
     */
    private List<NeighbourhoodItem> schools;

    private List<NeighbourhoodItem> hospitals;

    private List<NeighbourhoodItem> busStations;

    private List<NeighbourhoodItem> shoppingMalls;

    public List<NeighbourhoodItem> getSchools() {
        return schools;
    }

    public List<NeighbourhoodItem> getHospitals() {
        return hospitals;
    }

    public List<NeighbourhoodItem> getBusStations() {
        return busStations;
    }

    public List<NeighbourhoodItem> getShoppingMalls() {
        return shoppingMalls;
    }
}
