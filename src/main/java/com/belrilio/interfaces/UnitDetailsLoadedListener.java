/*
 * Callback told by its boolean argument whether the loaded unit details came from the API.
 */
package com.belrilio.interfaces;

public interface UnitDetailsLoadedListener {

    void onTaskFinished(boolean fromApi);

}
