/*
 * Wraps one private SharedPreferences file, "roof_data", in a process-wide singleton that stores
 * primitives and Gson-serialized model objects under keys the caller chooses. Every write uses a
 * fresh Editor and apply(), so later reads in this process see the value at once while the disk
 * write happens in the background. Single-object readers return null when the key is absent. The
 * list and map readers instead rebuild entries field by field with org.json, so only the fields
 * they name come back. A save and its matching read must use the same key and the same value type.
 */
package com.belrilio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.belrilio.features.homescreen.SearchCriteria;
import com.belrilio.network.pojo.ResponseBody.BannersApi;
import com.belrilio.network.pojo.ResponseBody.CollectionApiResult;
import com.belrilio.network.pojo.ResponseBody.DynamicPhoneNumber;
import com.belrilio.network.pojo.ResponseBody.contact.SellerDetails;
import com.belrilio.network.pojo.ResponseBody.searchSuggestion.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceManager {
    /**
     * Created on the first call to get and reused afterwards; the Context passed on any later call
     * is ignored.
     */
    private static PreferenceManager mInstance;
    private SharedPreferences mSharedPreferences;

    private PreferenceManager(Context context) {
        mSharedPreferences = context.getSharedPreferences("roof_data", Context.MODE_PRIVATE);
    }

    public static PreferenceManager get(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceManager(context);
        }
        return mInstance;
    }

    public int getInt(String key) {
        // Returns 0 for a missing key, so a missing key and a stored 0 look the same.
        return mSharedPreferences.getInt(key, 0);
    }


    /**
     * Returns "" for a missing key. If the key holds a non-String value,
     * SharedPreferences.getString throws ClassCastException, and the catch then retries the value
     * as a long. For example, a key saved with saveLong(key, 42L) returns "42". A key holding an
     * int or a boolean fails both reads and returns "".
     */
    public String getString(String key) {
        String user_id = "";
        try {
            user_id = mSharedPreferences.getString(key, "");
        } catch (Exception e) {
            // The value may have been stored as a long instead of a string
            Long id = 0L;
            try {
                id = mSharedPreferences.getLong(key, 0L);
            } catch (Exception e1) {

            }
            // A stored long of 0 cannot be told apart from a failed read, so it also yields "".
            if (id != 0L) {
                user_id = String.valueOf(id);
            }
        }

        return user_id;
    }

    /**
     * No type fallback here: a key holding a non-String value throws ClassCastException to the
     * caller.
     */
    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public Set<String> getStringSet2(String key) {
        // Returns null, not an empty set, when the key is absent; pairs with saveStringSet2.
        return mSharedPreferences.getStringSet(key, null);
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveObjectToSharedPreference(String preferenceKey, Message message) {

        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        final Gson gson = new Gson();
        // Gson writes only the non-null fields of the object, which matters to the hand-written
        // readers below.
        String serializedObject = gson.toJson(message);
        sharedPreferencesEditor.putString(preferenceKey, serializedObject);
        sharedPreferencesEditor.apply();
    }

    public void saveRecommendedProjectsToPreference(String preferenceKey, BannersApi bannersApiResponse) {

        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        final Gson gson = new Gson();
        String serializedObject = gson.toJson(bannersApiResponse);
        sharedPreferencesEditor.putString(preferenceKey, serializedObject);
        sharedPreferencesEditor.apply();
    }

    public BannersApi getRecommendedProjectsFromPrefernce(String recoPrefKey) {
        BannersApi bannersApi = null;
        // The contains check is what makes a missing key return null; Gson is never asked to parse
        // an absent value.
        if (mSharedPreferences.contains(recoPrefKey)) {
            final Gson gson = new Gson();
            String serializedObject = mSharedPreferences.getString(recoPrefKey, "");
            bannersApi = gson.fromJson(serializedObject, BannersApi.class);
        }
        return bannersApi;
    }

    public void saveCollectionObjectToSharedPreference(String preferenceKey, ArrayList<CollectionApiResult> collectionApiResults) {
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        final Gson gson = new Gson();
        String serializedObject = gson.toJson(collectionApiResults);
        sharedPreferencesEditor.putString(preferenceKey, serializedObject);
        sharedPreferencesEditor.apply();
    }

    /**
     * JSONException is declared, but every exception inside is caught and logged, so callers
     * always get a list back. A missing key gives an empty list. Only name, imageUrl and slug are
     * read back; any other field Gson saved is dropped.
     */
    public ArrayList<CollectionApiResult> getCollectionObjectFromSharedPreference(String collectionKey) throws JSONException {
        ArrayList<CollectionApiResult> collectionApiResultArrayList = new ArrayList<CollectionApiResult>();
        try {
            if (mSharedPreferences.contains(collectionKey)) {
                final Gson gson = new Gson();
                String json = mSharedPreferences.getString(collectionKey, new JSONObject().toString());
                JSONArray jsonArray = new JSONArray(json);
                System.out.println("Convert in to jsonArray");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CollectionApiResult collectionApiResult = new CollectionApiResult();
                    // getString throws when a field is missing, which happens when it was null at
                    // save time because Gson omits null fields. The catch then returns only the
                    // entries parsed before the failing one. For example, if the third of five
                    // entries has no slug, two entries come back.
                    collectionApiResult.setName(jsonObject.getString("name"));
                    collectionApiResult.setImageUrl(jsonObject.getString("imageUrl"));
                    collectionApiResult.setSlug(jsonObject.getString("slug"));
                    collectionApiResultArrayList.add(collectionApiResult);

                }
            }
        } catch (Exception e) {
            System.out.println("Json Exception " + e.getMessage());
        }
        return collectionApiResultArrayList;
    }


    /**
     * Returns null when the key is absent; otherwise every field Gson wrote is restored.
     */
    public Message getMessageFromSharedPreference(String preferenceKey) {
        Message message = null;
        if (mSharedPreferences.contains(preferenceKey)) {
            final Gson gson = new Gson();
            String serializedObject = mSharedPreferences.getString(preferenceKey, "");
            message = gson.fromJson(serializedObject, Message.class);
        }
        return message;
    }

    public void saveSellerDetail(String preferenceKey, SellerDetails sellerDetails) {
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        final Gson gson = new Gson();
        String serializedObject = gson.toJson(sellerDetails);
        sharedPreferencesEditor.putString(preferenceKey, serializedObject);
        sharedPreferencesEditor.apply();
    }

    /**
     * Same pattern as the other object readers: null for a missing key, otherwise a Gson round
     * trip of whatever saveSellerDetail stored.
     */
    public SellerDetails getSellerDetail(String prefereceKey) {
        SellerDetails sellerDetails = null;
        if (mSharedPreferences.contains(prefereceKey)) {
            final Gson gson = new Gson();
            String serializedObject = mSharedPreferences.getString(prefereceKey, "");
            sellerDetails = gson.fromJson(serializedObject, SellerDetails.class);
        }
        return sellerDetails;
    }

    public void saveSearchCriteria(String preferenceKey, SearchCriteria searchCriteria) {
        SharedPreferences.Editor sharedPreferenceEditor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String serializedObject = gson.toJson(searchCriteria);
        sharedPreferenceEditor.putString(preferenceKey, serializedObject);
        sharedPreferenceEditor.apply();
    }

    /**
     * Returns null when nothing has been saved under the key.
     */
    public SearchCriteria getSearchCriteria(String preferenceKey) {
        SearchCriteria searchCriteria = null;
        if (mSharedPreferences.contains(preferenceKey)) {
            final Gson gson = new Gson();
            String serializedObject = mSharedPreferences.getString(preferenceKey, "");
            searchCriteria = gson.fromJson(serializedObject, SearchCriteria.class);
        }
        return searchCriteria;
    }

    /**
     * Gson writes the map as a JSON object in which each map key maps to an array of phone-number
     * objects.
     */
    public void saveDynamicPhoneNumber(String preferenceKey, HashMap<String, ArrayList<DynamicPhoneNumber>> dynamicObject){
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String object = gson.toJson(dynamicObject);
        sharedPreferencesEditor.putString(preferenceKey, object);
        sharedPreferencesEditor.apply();
    }

    /**
     * Unlike the collection reader, nothing is caught here, so malformed JSON or any missing field
     * throws JSONException out of the whole call. It returns null, not an empty map, when the key
     * is absent.
     */
    public HashMap<String, ArrayList<DynamicPhoneNumber>> getDynamicPhoneNumber(String preferenceKey) throws JSONException{

        HashMap<String, ArrayList<DynamicPhoneNumber>> hashMap = new HashMap<>();

        if(mSharedPreferences.contains(preferenceKey)){
            String json = mSharedPreferences.getString(preferenceKey, new JSONObject().toString());
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keysItr = jsonObject.keys();

            while(keysItr.hasNext()){
                ArrayList<DynamicPhoneNumber> dynamicPhoneNumbers = new ArrayList<>();
                String key = keysItr.next();
                // Each value must be an array. For example, {"rent":[{...},{...}]} becomes a map
                // whose "rent" key holds a two-item list.
                JSONArray jsonArray = jsonObject.getJSONArray(key);

                for(int i=0; i<jsonArray.length(); i++){
                    DynamicPhoneNumber dynamicPhoneNumber = new DynamicPhoneNumber();
                    // All five fields are required. A field saved as null is omitted by Gson, and
                    // the getString call for it then throws.
                    dynamicPhoneNumber.setWeekdayPhoneNumber(jsonArray.getJSONObject(i).getString("weekdayPhoneNumber"));
                    dynamicPhoneNumber.setTimeTo(jsonArray.getJSONObject(i).getString("timeTo"));
                    dynamicPhoneNumber.setTimeFrom(jsonArray.getJSONObject(i).getString("timeFrom"));
                    dynamicPhoneNumber.setSundayPhoneNumber(jsonArray.getJSONObject(i).getString("sundayPhoneNumber"));
                    dynamicPhoneNumber.setListingType(jsonArray.getJSONObject(i).getString("listingType"));

                    dynamicPhoneNumbers.add(dynamicPhoneNumber);
                }

                hashMap.put(key, dynamicPhoneNumbers);
            }
        }else {
            hashMap = null;
        }


        return hashMap;
    }

    public void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * A long stored here can still be read as text through the single-argument getString fallback.
     */
    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Despite its name, this method takes one String and stores it with putString. Read the value
     * back with getString, not getStringSet2, which would throw ClassCastException on it.
     */
    public void saveStringSet(String key, String stringSet) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, stringSet);
        editor.apply();
    }


    /**
     * Pairs with getStringSet2.
     */
    public void saveStringSet2(String key, Set<String> set) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(key, set);
        editor.apply();
    }


    /**
     * After removal, contains is false for the key. The object readers and getDynamicPhoneNumber
     * then return null, and getCollectionObjectFromSharedPreference returns an empty list.
     */
    public void clearKey(String key) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
