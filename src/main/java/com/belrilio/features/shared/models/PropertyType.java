package com.belrilio.features.shared.models;

import io.realm.RealmObject;

/**
 * A property type from the metadata (for example 1 Apartment, 6 Plot). The fields are filled by
 * name from JSON, so they stay "id" and "name".
 */
public class PropertyType extends RealmObject {
    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
