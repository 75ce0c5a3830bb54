/*
 * A builder suggestion with its queryable name and company id; the id is a String here, while
 * searchExact Result stores companyIdInt as an Integer.
 */
package com.belrilio.network.pojo.ResponseBody.searchSuggestion;

import java.util.HashMap;
import java.util.Map;

public class Builder {

    private String queryableName;
    private String companyIdInt;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public String getQueryableName() {
        return queryableName;
    }

    public String getCompanyIdInt() {
        return companyIdInt;
    }
}
