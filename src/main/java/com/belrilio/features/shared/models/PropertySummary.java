/*
 * Realm-persisted summary of one property (area, land area, price, price per unit area, type code,
 * bedrooms, floor plans) exposed through setters only. Each public setter forwards to the matching
 * realmSet$ method instead of writing the field, and the realmGet$/realmSet$ pairs implement
 * Realm's proxy interface over the plain fields. When Realm manages an object it uses a proxy that
 * overrides those methods to read and write the database, so routing through them keeps writes
 * visible to Realm.
 */
package com.belrilio.features.shared.models;

import io.realm.PropertySummaryRealmProxyInterface;
import io.realm.RealmObject;

public class PropertySummary extends RealmObject implements PropertySummaryRealmProxyInterface {
    /**
     * Field names define the Realm schema columns, so renaming or retyping one changes the stored
     * schema.
     */
    private int mId;
    private double area;
    private String landArea;
    private double price;
    private double pricePerUnitArea;
    private int propertyType;
    /**
     * Written by setBedRoom; the setter's capital R is not mirrored in the field or its realm
     * accessors.
     */
    private String bedroom;
    private String floorPlans;

    public void setLandArea(String landArea) {
        realmSet$landArea(landArea);
    }


    public void setId(int id) {
        realmSet$mId(id);
    }

    public void setArea(double area) {
        realmSet$area(area);
    }

    public void setPrice(double price) {
        realmSet$price(price);
    }

    public void setPricePerUnitArea(double pricePerUnitArea) {
        realmSet$pricePerUnitArea(pricePerUnitArea);
    }

    public void setBedRoom(String bedroom) {
        realmSet$bedroom(bedroom);
    }

    public void setPropertyType(int propertyType) {
        realmSet$propertyType(propertyType);
    }

    public void setFloorPlans(String floorPlans) {
        realmSet$floorPlans(floorPlans);
    }

    /**
     * On an unmanaged instance these accessors just return the Java field.
     */
    @Override
    public double realmGet$area() {
        return area;
    }

    @Override
    public String realmGet$bedroom() {
        return bedroom;
    }

    @Override
    public String realmGet$floorPlans() {
        return floorPlans;
    }

    @Override
    public String realmGet$landArea() {
        return landArea;
    }

    @Override
    public int realmGet$mId() {
        return mId;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    @Override
    public double realmGet$pricePerUnitArea() {
        return pricePerUnitArea;
    }

    @Override
    public int realmGet$propertyType() {
        return propertyType;
    }

    @Override
    public void realmSet$area(double area) {
        this.area = area;
    }

    @Override
    public void realmSet$bedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    @Override
    public void realmSet$floorPlans(String floorPlans) {
        this.floorPlans = floorPlans;
    }

    @Override
    public void realmSet$landArea(String landArea) {
        this.landArea = landArea;
    }

    @Override
    public void realmSet$mId(int mId) {
        this.mId = mId;
    }

    @Override
    public void realmSet$price(double price) {
        this.price = price;
    }

    @Override
    public void realmSet$pricePerUnitArea(double pricePerUnitArea) {
        this.pricePerUnitArea = pricePerUnitArea;
    }

    @Override
    public void realmSet$propertyType(int propertyType) {
        this.propertyType = propertyType;
    }
}
