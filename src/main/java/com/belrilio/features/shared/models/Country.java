/*
 * Realm-persisted country with a required code and a required name, both read-only through this
 * class.
 */
package com.belrilio.features.shared.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Country extends RealmObject {

    @Required
    private String code;

    @Required
    private String name;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
