/*
 * The root of the suggestion response; getMessage returns the grouped suggestions, or null if no
 * Message was set.
 */
package com.belrilio.network.pojo.ResponseBody.searchSuggestion;

import java.util.HashMap;
import java.util.Map;

public class SearchSuggestionApi {

    private Message message;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Message getMessage() {
        return message;
    }

}
