/*
 * Get and set accessors for a bank's int id, logo and name, in matching pairs.
 */
package io.realm;

public interface BankRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$logo();
    public String realmGet$name();
    public void realmSet$id(int value);
    public void realmSet$logo(String value);
    public void realmSet$name(String value);
}
