/*
 * Paired accessors for a property type's int id and String name.
 */
package io.realm;

public interface PropertyTypeRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$name();
    public void realmSet$id(int value);
    public void realmSet$name(String value);
}
