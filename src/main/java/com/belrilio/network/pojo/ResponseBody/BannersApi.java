/*
 * Carries one banner message object together with the numFound result count.
 */
package com.belrilio.network.pojo.ResponseBody;

import com.belrilio.features.shared.models.BannerApiMessage;

import java.util.HashMap;
import java.util.Map;

public class BannersApi {

    private BannerApiMessage message;
    /**
     * A primitive int, so it reads 0 rather than null when never set.
     */
    private int numFound;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public BannerApiMessage getMessage() {
        return message;
    }

    public int getNumFound() {
        return numFound;
    }
}
