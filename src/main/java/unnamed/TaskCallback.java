/*
 * WorkerFragment implements this to receive the task's events, and it forwards each one to the
 * callback its activity supplies.
 */
package unnamed;

/**
 * Receives the events of a BackgroundTask on the main thread: onStarted first, then one of
 * onSuccess, onFailure or onCancelled, and onFinished last.
 */
public interface TaskCallback {
    void onStarted();

    void onSuccess(Object result);

    void onFailure(Object result);

    void onCancelled();

    void onFinished();
}
