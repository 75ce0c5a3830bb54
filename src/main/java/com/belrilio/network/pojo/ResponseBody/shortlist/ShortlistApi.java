/*
 * The shortlist call response, with result and code strings beside a Response object; only
 * response has a getter.
 */
package com.belrilio.network.pojo.ResponseBody.shortlist;

public class ShortlistApi {
    private Response response;
    private String result;
    private String code;

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // Fields that are null appear as "null" in the string.
        return "ClassPojo [response = " + response + ", result = " + result + ", code = " + code + "]";
    }
}
