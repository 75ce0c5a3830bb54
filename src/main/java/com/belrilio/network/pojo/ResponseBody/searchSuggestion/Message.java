/*
 * Groups search suggestions into four lists (listings, builders, localities and cities), and
 * SearchSuggestionApi holds one Message.
 */
package com.belrilio.network.pojo.ResponseBody.searchSuggestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
    /**
     * Declared as ArrayList rather than List, so getListings exposes ArrayList methods; all four
     * getters return the live lists, so changes made by callers show up here.
     */
    private ArrayList<Listing> listings = new ArrayList<>();
    private List<Builder> builders = new ArrayList<>();
    private List<Locality> localities = new ArrayList<>();
    private List<City> cities = new ArrayList<>();

    private Map<String, Object> additionalProperties = new HashMap<>();

    public ArrayList<Listing> getListings() {
        return listings;
    }

    public List<Builder> getBuilders() {
        return builders;
    }

    public List<Locality> getLocalities() {
        return localities;
    }

    public List<City> getCities() {
        return cities;
    }
}
