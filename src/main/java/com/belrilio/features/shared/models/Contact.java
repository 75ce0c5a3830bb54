/*
 * Records in Realm which listings have been contacted, one Contact row per call to
 * addContactedProperty, and answers whether a listing id has a row or how many rows exist. Each
 * static helper gets a Realm from RealmUtills and wraps its work in a transaction.
 */
package com.belrilio.features.shared.models;

import android.content.Context;

import com.belrilio.utils.RealmUtills;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Required;

public class Contact extends RealmObject {
    @Required
    private String listingId;

    /**
     * Adding the same listing twice creates two rows, so this counts rows, not distinct listings.
     */
    public static int getContactedPropertyCount() {
        Realm realm = RealmUtills.getRealm();
        realm.beginTransaction();
        RealmResults<Contact> contacts = realm.where(Contact.class).findAll();
        realm.commitTransaction();
        return contacts.size();
    }

    /**
     * A null context skips the write; otherwise the context is not used.
     */
    public static void addContactedProperty(String listingId, Context context) {
        if (context != null) {
            Realm realm = RealmUtills.getRealm();
            realm.beginTransaction();
            Contact contactDetail = realm.createObject(Contact.class);
            contactDetail.setListingId(listingId);
            realm.commitTransaction();
        }
    }

    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    /**
     * A null context returns false without querying Realm.
     */
    public static boolean isPropertyContacted(String listingId, Context context) {
        boolean hasContacted = false;
        if (context != null) {
            Realm realm = RealmUtills.getRealm();
            realm.beginTransaction();
            Contact contactedItem = realm.where(Contact.class).equalTo("listingId", listingId).findFirst();
            if (contactedItem != null) {
                hasContacted = true;
            }
            realm.commitTransaction();
        }
        return hasContacted;
    }
}
