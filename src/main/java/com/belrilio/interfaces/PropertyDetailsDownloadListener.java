/*
 * Callback that hands over the downloaded PropertyDetail when its task finishes.
 */
package com.belrilio.interfaces;

import com.belrilio.features.properties.PropertyDetail;

public interface PropertyDetailsDownloadListener {

    void onTaskFinished(PropertyDetail propertyDetail);

}
