/*
 * Realm-persisted bank with an int id, a required name and an optional logo; only the id and logo
 * can be read.
 */
package com.belrilio.features.shared.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Bank extends RealmObject {

    private int id;

    @Required
    private String name;

    private String logo;


    public String getLogo() {
        return logo;
    }

    public int getId() {
        return id;
    }
}
