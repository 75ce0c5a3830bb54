/*
 * Builds the list once, when the class is first loaded: each {code, name} row of the table becomes
 * a CountryItem, added in table order, which is alphabetical by country name.
 */
package com.belrilio.features.shared.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in country list, used when no countries came with the app's metadata. Codes are
 * dialling codes without the "+".
 */
public class CountryList {

    /**
     * A shared, mutable ArrayList: anything a caller adds or removes is seen by every other user
     * of the list for the rest of the process.
     */
    public static final List<CountryItem> ITEMS = new ArrayList<CountryItem>();

    static {
        // Codes are not unique: "1" is the code for both Canada and the United States, so a code
        // alone does not identify one country, and looking up by code finds whichever entry comes
        // first.
        String[][] countries = {
                {"61", "Australia"}, {"973", "Bahrain"}, {"880", "Bangladesh"}, {"32", "Belgium"},
                {"975", "Bhutan"}, {"55", "Brazil"}, {"1", "Canada"}, {"86", "China"},
                {"45", "Denmark"}, {"20", "Egypt"}, {"358", "Finland"}, {"33", "France"},
                {"49", "Germany"}, {"30", "Greece"}, {"852", "Hong Kong"}, {"91", "India"},
                {"62", "Indonesia"}, {"353", "Ireland"}, {"39", "Italy"}, {"81", "Japan"},
                {"254", "Kenya"}, {"965", "Kuwait"}, {"60", "Malaysia"}, {"960", "Maldives"},
                {"230", "Mauritius"}, {"977", "Nepal"}, {"31", "Netherlands"}, {"64", "New Zealand"},
                {"234", "Nigeria"}, {"47", "Norway"}, {"968", "Oman"}, {"63", "Philippines"},
                {"974", "Qatar"}, {"7", "Russia"}, {"966", "Saudi Arabia"}, {"65", "Singapore"},
                {"27", "South Africa"}, {"82", "South Korea"}, {"34", "Spain"}, {"94", "Sri Lanka"},
                {"46", "Sweden"}, {"41", "Switzerland"}, {"66", "Thailand"}, {"90", "Turkey"},
                {"971", "United Arab Emirates"}, {"44", "United Kingdom"}, {"1", "United States"}
        };
        for (String[] country : countries) {
            // Index 0 of each row is the code and index 1 the name, matching the CountryItem
            // constructor's argument order.
            ITEMS.add(new CountryItem(country[0], country[1]));
        }
    }

    public static class CountryItem {
        public final String country_code;
        public final String country_name;

        public CountryItem(String countryCode, String countryName) {
            this.country_code = countryCode;
            this.country_name = countryName;
        }
    }
}
