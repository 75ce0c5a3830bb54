/*
 * Holds fixed string constants for tab titles and cities, plus a map from contact-type keys to
 * short labels that is built on first request.
 */
package com.belrilio.utils;

import java.util.HashMap;
import java.util.Map;

public class AppConstant {
    /* Constant Tabs*/
    public static final String[] PRODUCT_DETAIL_TABS = new String[]{"OVERVIEW", "PRICE", "AMENITIES",
            "NEIGHBOURHOOD", "SPECIFICATIONS", "BUILDER"};

    public static final String[] MYDASHBOARD_TABS = new String[]{"SHORTLISTED", "CONTACTED", "RECOMMENDED"};
    public static final Object ANDROID = "ANDROID";

    public final static String[] hba_city_list = {"Pune", "Bangalore", "Chennai"};

    private static Map<String, String> CONTACT_TYPE_MAP = null;

    /**
     * Builds the map on the first call and returns that same instance afterwards. Each "-lead" key
     * maps to the same label as its plain form, so "brochure" and "brochure-lead" both give
     * BROCHURE, and both quote keys give "TP-".
     */
    public static Map<String, String> getContactTypeMap() {
        if (CONTACT_TYPE_MAP == null) {
            Map<String, String> myMap = new HashMap<String, String>();
            myMap.put("mobile_response", "CALL");
            myMap.put("brochure-lead", "BROCHURE");
            myMap.put("brochure", "BROCHURE");
            myMap.put("request-quote-lead", "TP-");
            myMap.put("request-quote", "TP-");
            CONTACT_TYPE_MAP = myMap;
        }
        return CONTACT_TYPE_MAP;
    }
}
