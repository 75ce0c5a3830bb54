package com.belrilio.network.pojo.ResponseBody.shortlist;

/**
 * The "response" object of the shortlist reply: {"listings": {"message": {"result": [...]}}}.
 */
public class Response {
    private Listings listings;

    public Listings getListings() {
        return listings;
    }

    @Override
    public String toString() {
        return "ClassPojo [listings = " + listings + "]";
    }
}
