/*
 * A city suggestion that carries only its queryable name.
 */
package com.belrilio.network.pojo.ResponseBody.searchSuggestion;

import java.util.HashMap;
import java.util.Map;

public class City {
    private String queryableName;

    private Map<String, Object> additionalProperties = new HashMap<>();

    public String getQueryableName() {
        return queryableName;
    }
}
