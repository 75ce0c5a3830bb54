/*
 * Holds the price figures read from a price response: a base price, its breakup into separate
 * charges, and a final price, each read through getters.
 */
package com.belrilio.network.pojo.ResponseBody.truePrice;

import java.util.HashMap;
import java.util.Map;

public class Data {

    private Double basePrice;
    private PriceBreakup priceBreakup;
    private Double finalPrice;

    public Double getBasePrice() {
        return basePrice;
    }

    public PriceBreakup getPriceBreakup() {
        return priceBreakup;
    }

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Double getFinalPrice() {
        return finalPrice;
    }
}
