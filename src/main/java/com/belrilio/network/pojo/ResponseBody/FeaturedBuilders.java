/*
 * Wraps the list of featured builders held under the message field.
 */
package com.belrilio.network.pojo.ResponseBody;

import com.belrilio.features.shared.models.FeaturedBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedBuilders {

    /**
     * Starts as an empty ArrayList, so getMessage returns an empty list rather than null unless
     * the field is overwritten.
     */
    private List<FeaturedBuilder> message = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    public List<FeaturedBuilder> getMessage() {
        return message;
    }
}
