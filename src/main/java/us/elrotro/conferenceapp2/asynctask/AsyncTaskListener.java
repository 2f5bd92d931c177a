/*
 * Callback that receives a background task's result when it ends.
 */
package us.elrotro.conferenceapp2.asynctask;

public interface AsyncTaskListener {

    void onTaskFinished(Object result);
}
