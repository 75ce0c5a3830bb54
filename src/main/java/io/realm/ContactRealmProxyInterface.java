/*
 * A single get and set pair for a String listingId.
 */
package io.realm;

public interface ContactRealmProxyInterface {
    public String realmGet$listingId();
    public void realmSet$listingId(String value);
}
