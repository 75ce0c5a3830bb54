/*
 * Groups the unit summary id, floor, car park and boost strings that ContactBody carries as
 * responseTypeParams, stored as given.
 */
package com.belrilio.network.pojo.ResponseBody.contact;

public class ResponseTypeParams {

    String unitSummaryId;

    String floor;

    String carPark;

    String boost;

    public ResponseTypeParams(String unitSummaryId, String floor, String carPark, String boost) {
        this.unitSummaryId = unitSummaryId;
        this.floor = floor;
        this.carPark = carPark;
        this.boost = boost;
    }
}
