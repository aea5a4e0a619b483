/*
 * Turns AsyncTask's main-thread hooks into TaskCallback calls, so subclasses only do the work and
 * judge the result.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * An AsyncTask (raw, so subclasses override doInBackground(Object[])) that reports to a
 * TaskCallback: onStarted before the work, onSuccess or onFailure as isResultValid decides, or
 * onCancelled after a cancel, and onFinished last in every case.
 */
public abstract class BackgroundTask extends AsyncTask {
    private final TaskCallback callback;

    public BackgroundTask(TaskCallback callback) {
        this.callback = callback;
    }

    public abstract boolean isResultValid(Object result);

    @Override
    protected void onPreExecute() {
        callback.onStarted();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The subclass decides which results count as valid; ClearTempFolderWorker, for example,
        // fails only on null.
        if (isResultValid(result)) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
        callback.onFinished();
    }

    @Override
    protected void onCancelled(Object result) {
        callback.onCancelled();
        callback.onFinished();
    }
}
