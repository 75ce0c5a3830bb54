/*
 * Callback with no arguments, signalled when an image download task finishes.
 */
package com.belrilio.interfaces;

public interface ImageDownloadListener {

    void onTaskFinished();

}
