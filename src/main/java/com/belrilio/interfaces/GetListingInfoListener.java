/*
 * Callback that receives listing info as a single string when its task finishes.
 */
package com.belrilio.interfaces;

public interface GetListingInfoListener {

    void onTaskFinished(String memoryListingInfo);

}
