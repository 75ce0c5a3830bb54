/*
 * Callback with no arguments, signalled when unit details finish downloading.
 */
package com.belrilio.interfaces;

public interface UnitDetailsDownloadListener {

    void onTaskFinished();

}
