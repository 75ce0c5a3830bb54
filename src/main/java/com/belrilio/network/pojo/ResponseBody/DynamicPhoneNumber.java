/*
 * Mutable holder for a phone-number rule made of a listing type, a weekday number, a Sunday
 * number, and a time window bounded by timeFrom and timeTo.
 */
package com.belrilio.network.pojo.ResponseBody;

public class DynamicPhoneNumber {

    /**
     * The times are stored as raw strings with no format check, so any parsing or comparison
     * against the clock happens in the code that reads them.
     */
    private String timeFrom;
    private String timeTo;
    private String listingType;
    private String weekdayPhoneNumber;
    private String sundayPhoneNumber;

    public String getListingType() {
        return listingType;
    }

    /**
     * Each setter stores the given reference directly and accepts null.
     */
    public void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public String getWeekdayPhoneNumber() {
        return weekdayPhoneNumber;
    }

    public void setWeekdayPhoneNumber(String weekdayPhoneNumber) {
        this.weekdayPhoneNumber = weekdayPhoneNumber;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getSundayPhoneNumber() {
        return sundayPhoneNumber;
    }

    public void setSundayPhoneNumber(String sundayPhoneNumber) {
        this.sundayPhoneNumber = sundayPhoneNumber;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }
}
