/*
 * Matching get and set accessors for eleven unit fields, each setter taking its getter's type.
 */
package io.realm;

public interface TruePriceUnitRealmProxyInterface {
    /**
     * The leading capital differs from the other fields, and both accessors use this exact
     * spelling.
     */
    public int realmGet$UnitSummaryCarpetArea();
    /**
     * The sole String field; the area values themselves are ints.
     */
    public String realmGet$areaMeasuringUnit();
    public int realmGet$floorId();
    public int realmGet$floorNum();
    public int realmGet$maxParkingAvailable();
    public int realmGet$pricePerSqft();
    public int realmGet$propertyType();
    public int realmGet$unitAreaUid();
    public int realmGet$unitLandArea();
    public int realmGet$unitSummaryArea();
    /**
     * The only double field; every other numeric field is an int.
     */
    public double realmGet$unitSummaryBedrooms();
    public void realmSet$UnitSummaryCarpetArea(int value);
    public void realmSet$areaMeasuringUnit(String value);
    public void realmSet$floorId(int value);
    public void realmSet$floorNum(int value);
    public void realmSet$maxParkingAvailable(int value);
    public void realmSet$pricePerSqft(int value);
    public void realmSet$propertyType(int value);
    public void realmSet$unitAreaUid(int value);
    public void realmSet$unitLandArea(int value);
    public void realmSet$unitSummaryArea(int value);
    public void realmSet$unitSummaryBedrooms(double value);
}
