/*
 * Wraps the search hits; the result list starts empty, so getResult stays non-null unless
 * something replaces it with null.
 */
package com.belrilio.network.pojo.ResponseBody.searchExact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {

    private List<Result> result = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public List<Result> getResult() {
        return result;
    }
}
