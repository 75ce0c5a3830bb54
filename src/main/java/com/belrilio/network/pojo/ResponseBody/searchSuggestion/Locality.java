/*
 * A locality suggestion: a queryable name plus child localities.
 */
package com.belrilio.network.pojo.ResponseBody.searchSuggestion;

import java.util.HashMap;
import java.util.Map;

public class Locality {
    /**
     * childLocalities is an Object, so its shape is whatever was assigned, and callers must check
     * the runtime type before casting.
     */
    private Object childLocalities;
    private String queryableName;

    private Map<String, Object> additionalProperties = new HashMap<>();

    public Object getChildLocalities() {
        return childLocalities;
    }

    public String getQueryableName() {
        return queryableName;
    }
}
