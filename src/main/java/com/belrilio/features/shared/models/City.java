/*
 * Realm-persisted city with an int id and a required name; the id can be set but not read back
 * through this class.
 */
package com.belrilio.features.shared.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class City extends RealmObject {
    private int id;

    @Required
    private String name;

    public void setId(int id) { this.id = id; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
