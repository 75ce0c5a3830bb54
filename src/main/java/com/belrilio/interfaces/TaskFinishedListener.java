/*
 * General-purpose callback that delivers a task's string result when the task finishes.
 */
package com.belrilio.interfaces;

public interface TaskFinishedListener {

    void onTaskFinished(String result);

}
