/*
 * Models an authentication reply as a numeric code, an error string and a nested Response holding
 * the user's API public key, id, email and name.
 */
package com.belrilio.network.pojo.ResponseBody;

import java.util.HashMap;
import java.util.Map;

public class AuthApi {

    private Integer code;
    private AuthApi.Response response;
    private String error;

    public Integer getCode() {
        return code;
    }

    public AuthApi.Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    /**
     * Static nested class, so it can be instantiated without an enclosing AuthApi object.
     */
    static public class Response {

        private String apiPublicKey;
        private String userId;
        private String userEmail;
        private String userName;

        /**
         * Starts as an empty map and has no accessor in this class.
         */
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        public String getApiPublicKey() {
            return apiPublicKey;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserName() {
            return userName;
        }

    }
}
