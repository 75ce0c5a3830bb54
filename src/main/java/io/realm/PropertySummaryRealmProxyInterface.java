/*
 * Declares matching get and set accessors for eight property summary fields, each setter taking
 * its getter's type.
 */
package io.realm;

public interface PropertySummaryRealmProxyInterface {
    public double realmGet$area();
    /**
     * bedroom, floorPlans and landArea are Strings, while area and both price fields are doubles.
     */
    public String realmGet$bedroom();
    public String realmGet$floorPlans();
    public String realmGet$landArea();
    public int realmGet$mId();
    public double realmGet$price();
    public double realmGet$pricePerUnitArea();
    public int realmGet$propertyType();
    public void realmSet$area(double value);
    public void realmSet$bedroom(String value);
    public void realmSet$floorPlans(String value);
    public void realmSet$landArea(String value);
    public void realmSet$mId(int value);
    public void realmSet$price(double value);
    public void realmSet$pricePerUnitArea(double value);
    public void realmSet$propertyType(int value);
}
