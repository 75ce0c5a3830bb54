/*
 * Generic wrapper whose single response field carries the typed payload that getResponse returns.
 */
package com.belrilio.network.pojo.ResponseBody;

public class ApiResponse<T> {

    private T response;

    public T getResponse() {
        return response;
    }
}
