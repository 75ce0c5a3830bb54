/*
 * Holds the seller details carried by a contact API reply.
 */
package com.belrilio.network.pojo.ResponseBody.contact;

public class ContactResponse {

    private SellerDetails sellerDetails;

    public SellerDetails getSellerDetails() {
        return sellerDetails;
    }
}
