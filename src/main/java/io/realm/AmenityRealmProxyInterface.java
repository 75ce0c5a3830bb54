/*
 * Pairs a get and set accessor for each of five amenity fields, each setter taking the type its
 * getter returns.
 */
package io.realm;

public interface AmenityRealmProxyInterface {
    public String realmGet$amenityGroup();
    public int realmGet$amenityId();
    public String realmGet$amenityImageUrl();
    public String realmGet$amenityName();
    /**
     * A boxed Boolean, so this pair can hold null.
     */
    public Boolean realmGet$luxury();
    public void realmSet$amenityGroup(String value);
    public void realmSet$amenityId(int value);
    public void realmSet$amenityImageUrl(String value);
    public void realmSet$amenityName(String value);
    public void realmSet$luxury(Boolean value);
}
