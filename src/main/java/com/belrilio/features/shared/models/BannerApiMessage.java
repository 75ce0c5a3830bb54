/*
 * Wraps one list of banner results, which starts as an empty list, so a newly constructed message
 * returns an empty list rather than null.
 */
package com.belrilio.features.shared.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerApiMessage {
    private List<BannersApiResult> result = new ArrayList<>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The result
     */
    public List<BannersApiResult> getResult() {
        return result;
    }
}
