/*
 * Realm-persisted record for one unit: areas, price per square foot, measuring unit, property
 * type, parking, floor and bedroom data. Public getters and setters delegate to the
 * realmGet$/realmSet$ methods of Realm's proxy interface, which on an unmanaged object read and
 * write the package-private fields directly. Routing through those methods lets a Realm-managed
 * proxy, which overrides them, send each access to the database instead of the field.
 */
package com.belrilio.features.shared.models;

import io.realm.RealmObject;
import io.realm.TruePriceUnitRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.Required;

public class TruePriceUnit extends RealmObject implements TruePriceUnitRealmProxyInterface {
    int unitLandArea;
    int pricePerSqft;
    /**
     * Realm does not accept null for this field, so a measuring unit must be set before the object
     * is stored in a Realm.
     */
    @Required
    String areaMeasuringUnit;
    /**
     * The capitalised name is the column name and is mirrored in realmGet$UnitSummaryCarpetArea
     * and realmSet$UnitSummaryCarpetArea, while the public accessors use getUnitSummaryCarpetArea;
     * renaming the field means renaming both interface methods too.
     */
    int UnitSummaryCarpetArea;
    /**
     * Indexed so Realm queries filtering on property type can find rows without a full scan, at
     * the cost of extra work on each insert or update of this column.
     */
    @Index
    int propertyType;
    /**
     * Has a public setter but no public getter; its value is read back only through
     * realmGet$maxParkingAvailable.
     */
    int maxParkingAvailable;
    int floorNum;
    int unitSummaryArea;
    int unitAreaUid;
    int floorId;
    /**
     * A double, unlike the int counts around it, so fractional bedroom values survive; all its
     * accessors use double.
     */
    double unitSummaryBedrooms;

    /**
     * Each public accessor calls the realm method rather than the field so a managed proxy sees
     * the read.
     */
    public int getUnitLandArea() {
        return realmGet$unitLandArea();
    }

    public void setUnitLandArea(int unitLandArea) {
        realmSet$unitLandArea(unitLandArea);
    }

    public int getPricePerSqft() {
        return realmGet$pricePerSqft();
    }

    public void setPricePerSqft(int pricePerSqft) {
        realmSet$pricePerSqft(pricePerSqft);
    }

    public String getAreaMeasuringUnit() {
        return realmGet$areaMeasuringUnit();
    }

    public void setAreaMeasuringUnit(String areaMeasuringUnit) {
        realmSet$areaMeasuringUnit(areaMeasuringUnit);
    }

    public int getUnitSummaryCarpetArea() {
        return realmGet$UnitSummaryCarpetArea();
    }

    public void setUnitSummaryCarpetArea(int unitSummaryCarpetArea) {
        realmSet$UnitSummaryCarpetArea(unitSummaryCarpetArea);
    }

    public int getPropertyType() {
        return realmGet$propertyType();
    }

    public void setPropertyType(int propertyType) {
        realmSet$propertyType(propertyType);
    }

    public void setMaxParkingAvailable(int maxParkingAvailable) {
        realmSet$maxParkingAvailable(maxParkingAvailable);
    }

    public int getFloorNum() {
        return realmGet$floorNum();
    }

    public void setFloorNum(int floorNum) {
        realmSet$floorNum(floorNum);
    }

    public int getUnitSummaryArea() {
        return realmGet$unitSummaryArea();
    }

    public void setUnitSummaryArea(int unitSummaryArea) {
        realmSet$unitSummaryArea(unitSummaryArea);
    }

    public int getUnitAreaUid() {
        return realmGet$unitAreaUid();
    }

    public void setUnitAreaUid(int unitAreaUid) {
        realmSet$unitAreaUid(unitAreaUid);
    }

    public int getFloorId() {
        return realmGet$floorId();
    }

    public void setFloorId(int floorId) {
        realmSet$floorId(floorId);
    }

    public double getUnitSummaryBedrooms() {
        return realmGet$unitSummaryBedrooms();
    }

    public void setUnitSummaryBedrooms(double unitSummaryBedrooms) {
        realmSet$unitSummaryBedrooms(unitSummaryBedrooms);
    }

    /**
     * Interface accessors are in alphabetical rather than field order; each realmGet$ returns its
     * field and each realmSet$ assigns it with no checks, so any value, negatives included, is
     * accepted.
     */
    @Override
    public int realmGet$UnitSummaryCarpetArea() {
        return UnitSummaryCarpetArea;
    }

    @Override
    public String realmGet$areaMeasuringUnit() {
        return areaMeasuringUnit;
    }

    @Override
    public int realmGet$floorId() {
        return floorId;
    }

    @Override
    public int realmGet$floorNum() {
        return floorNum;
    }

    @Override
    public int realmGet$maxParkingAvailable() {
        return maxParkingAvailable;
    }

    @Override
    public int realmGet$pricePerSqft() {
        return pricePerSqft;
    }

    @Override
    public int realmGet$propertyType() {
        return propertyType;
    }

    @Override
    public int realmGet$unitAreaUid() {
        return unitAreaUid;
    }

    @Override
    public int realmGet$unitLandArea() {
        return unitLandArea;
    }

    @Override
    public int realmGet$unitSummaryArea() {
        return unitSummaryArea;
    }

    @Override
    public double realmGet$unitSummaryBedrooms() {
        return unitSummaryBedrooms;
    }

    @Override
    public void realmSet$UnitSummaryCarpetArea(int unitSummaryCarpetArea) {
        this.UnitSummaryCarpetArea = unitSummaryCarpetArea;
    }

    @Override
    public void realmSet$areaMeasuringUnit(String areaMeasuringUnit) {
        this.areaMeasuringUnit = areaMeasuringUnit;
    }

    @Override
    public void realmSet$floorId(int floorId) {
        this.floorId = floorId;
    }

    @Override
    public void realmSet$floorNum(int floorNum) {
        this.floorNum = floorNum;
    }

    @Override
    public void realmSet$maxParkingAvailable(int maxParkingAvailable) {
        this.maxParkingAvailable = maxParkingAvailable;
    }

    @Override
    public void realmSet$pricePerSqft(int pricePerSqft) {
        this.pricePerSqft = pricePerSqft;
    }

    @Override
    public void realmSet$propertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public void realmSet$unitAreaUid(int unitAreaUid) {
        this.unitAreaUid = unitAreaUid;
    }

    @Override
    public void realmSet$unitLandArea(int unitLandArea) {
        this.unitLandArea = unitLandArea;
    }

    @Override
    public void realmSet$unitSummaryArea(int unitSummaryArea) {
        this.unitSummaryArea = unitSummaryArea;
    }

    @Override
    public void realmSet$unitSummaryBedrooms(double unitSummaryBedrooms) {
        this.unitSummaryBedrooms = unitSummaryBedrooms;
    }
}
