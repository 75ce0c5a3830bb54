/*
 * The middle layer of the preferences response, linking PreferenceData to its Result.
 */
package com.belrilio.network.pojo.ResponseBody.preferences;

public class Data {

    private Result result;

    public Result getResult() {
        return result;
    }
}
