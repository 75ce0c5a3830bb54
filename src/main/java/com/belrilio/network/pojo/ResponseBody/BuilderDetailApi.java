/*
 * Holds a builder-detail reply: a search Message plus status metadata, all kept as strings.
 */
package com.belrilio.network.pojo.ResponseBody;

import com.belrilio.network.pojo.ResponseBody.searchExact.Message;

public class BuilderDetailApi {
    private Message message;

    private String numFound;

    private String exact;

    private String mode;

    private String error;

    private String approximate;

    private String date;

    private String status;

    public String getNumFound() {
        return numFound;
    }

    @Override
    public String toString() {
        // Lists every field for logging; null fields print as "null", and message contributes its
        // own toString output.
        return "ClassPojo [message = " + message + ", error = " + error + ", status = " + status + ", exact = " + exact + ", approximate = " + approximate + ", date = " + date + ", numFound = " + numFound + ", mode = " + mode + "]";
    }
}
