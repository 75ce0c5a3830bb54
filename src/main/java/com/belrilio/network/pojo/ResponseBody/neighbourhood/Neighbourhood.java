/*
 * The top-level neighbourhood response, whose only content is the category lists read from the
 * JSON "message" key.
 */
package com.belrilio.network.pojo.ResponseBody.neighbourhood;

import com.google.gson.annotations.SerializedName;

public class Neighbourhood {

    @SerializedName("message")
    NeighbourHoodTypes neighbourHoodTypes;

    public NeighbourHoodTypes getNeighbourHoodTypes() {
        return neighbourHoodTypes;
    }
}
