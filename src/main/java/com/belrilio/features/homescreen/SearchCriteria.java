/*
 * Plain data holder that Gson maps field by field to and from JSON. The list fields and the boxed
 * budgets stay null when their keys are absent. Accessors give direct access to the stored objects
 * without copying.
 */
package com.belrilio.features.homescreen;

import java.util.ArrayList;

/**
 * The last search, stored as JSON (Gson) under "search_criteria". The field names are the JSON
 * keys, spellings included.
 */
public class SearchCriteria {
    /**
     * Each list is null until set or read from JSON holding its key; callers must allow for null
     * as well as empty.
     */
    private ArrayList<String> localities;
    private ArrayList<String> builders;
    private ArrayList<String> neightborLocalities;
    private ArrayList<String> propertyTypes;
    private ArrayList<String> currentBhks;
    private ArrayList<String> possestionDates;
    /**
     * Boxed so an unset budget stays null rather than 0; a budget of 0 and no budget are therefore
     * different.
     */
    private Integer minBudget;
    private Integer maxBudget;
    private String city;

    /**
     * Returns the stored list itself, so changes made through it alter this criteria object.
     */
    public ArrayList<String> getLocalities() {
        return localities;
    }

    public void setLocalities(ArrayList<String> localities) {
        this.localities = localities;
    }

    public ArrayList<String> getBuilders() {
        return builders;
    }

    public void setBuilders(ArrayList<String> builders) {
        this.builders = builders;
    }

    public ArrayList<String> getNeightborLocalities() {
        return neightborLocalities;
    }

    public void setNeightborLocalities(ArrayList<String> neightborLocalities) {
        this.neightborLocalities = neightborLocalities;
    }

    public ArrayList<String> getPropertyTypes() {
        return propertyTypes;
    }

    public void setPropertyTypes(ArrayList<String> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    public ArrayList<String> getCurrentBhks() {
        return currentBhks;
    }

    public void setCurrentBhks(ArrayList<String> currentBhks) {
        this.currentBhks = currentBhks;
    }

    public ArrayList<String> getPossestionDates() {
        return possestionDates;
    }

    public void setPossestionDates(ArrayList<String> possestionDates) {
        this.possestionDates = possestionDates;
    }

    /**
     * Null when the search set no budget.
     */
    public Integer getMinBudget() {
        return minBudget;
    }

    /**
     * The int is autoboxed, so once this setter runs the getter can no longer return null.
     */
    public void setMinBudget(int minBudget) {
        this.minBudget = minBudget;
    }

    public Integer getMaxBudget() {
        return maxBudget;
    }

    /**
     * Like setMinBudget, any call makes the maximum non-null; the two budgets are not checked
     * against each other.
     */
    public void setMaxBudget(int maxBudget) {
        this.maxBudget = maxBudget;
    }

    public String getCity() {
        return city;
    }

    /**
     * Stored as given, with no trimming or null check.
     */
    public void setCity(String city) {
        this.city = city;
    }
}
