/*
 * Lazily sets up Realm once with a named database and a fixed configuration, then hands out Realm
 * instances bound to that configuration.
 */
package com.belrilio.utils;

import com.facebook.FacebookSdk;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmUtills {
    private static RealmConfiguration realmConfiguration = null;

    public static Realm getRealm(){
        if(realmConfiguration == null) {
            Realm.init(FacebookSdk.getApplicationContext());
            // With schema version 11 and delete-on-migration, a database that needs migrating is
            // wiped and recreated instead.
            realmConfiguration = new RealmConfiguration.Builder()
                    .name("newDb.realm")
                    .schemaVersion(11)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(realmConfiguration);
        }

        return Realm.getInstance(realmConfiguration);
         }
}
