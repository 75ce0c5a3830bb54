/*
 * The root of the preferences response; callers reach the values with getData().getResult(), and
 * either step may return null.
 */
package com.belrilio.network.pojo.ResponseBody.preferences;

public class PreferenceData {
    private Data data;

    public Data getData() {
        return data;
    }
}
