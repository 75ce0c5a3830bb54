/*
 * Carries the separate charges of a price breakup (parking, GST, registration and other charges)
 * as nullable Doubles that callers read through getters, with no setters in this class.
 */
package com.belrilio.network.pojo.ResponseBody.truePrice;

import java.util.HashMap;
import java.util.Map;

public class PriceBreakup {

    private Double parking;
    private Double gst;
    private Double registration;
    private Double otherCharges;

    public Double getParking() {
        return parking;
    }

    public Double getGst() {
        return gst;
    }

    public Double getRegistration() {
        return registration;
    }

    public Double getOtherCharges() {
        return otherCharges;
    }

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
}
