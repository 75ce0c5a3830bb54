package com.belrilio.features.properties;

/**
 * One row of the neighbourhood list: a place type ("Schools", "Hospitals", "Bus Stops",
 * "Grocery"), how many were found and its icon.
 */
public class NeighbourhoodOption {
    private String title;
    private int count;
    private int iconNormal;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIconNormal() {
        return iconNormal;
    }

    public void setIconNormal(int iconNormal) {
        this.iconNormal = iconNormal;
    }
}
