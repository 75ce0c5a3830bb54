/*
 * The root of the exact-search response: a Message carrying the Result list, plus numFound, a
 * count that nothing here ties to that list's size.
 */
package com.belrilio.network.pojo.ResponseBody.searchExact;

import java.util.HashMap;
import java.util.Map;

public class SearchExactApi {

    private Message message;
    private Integer numFound;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Message getMessage() {
        return message;
    }

    public Integer getNumFound() {
        return numFound;
    }
}
