/*
 * The shortlisted listings response; message reuses the searchExact Message, so its entries are
 * searchExact Result objects.
 */
package com.belrilio.network.pojo.ResponseBody.shortlist;

import com.belrilio.network.pojo.ResponseBody.searchExact.Message;

public class Listings {
    private Message message;
    private String error;
    private String approximate;
    private String date;
    private String numFound;
    private String exact;
    private String status;
    private String mode;

    public Message getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Every field except message is a String; message prints in Object's default
        // class-and-hash form because Message does not override toString, and null fields print as
        // "null".
        return "ClassPojo [message = " + message + ", error = " + error + ", status = " + status + ", exact = " + exact + ", approximate = " + approximate + ", date = " + date + ", numFound = " + numFound + ", mode = " + mode + "]";
    }
}
