/*
 * WorkerFragment consults this only when the activity is not a TaskCallbackProvider.
 */
package unnamed;

/**
 * An activity that hands each of its worker fragments the callback for its events.
 */
public interface WorkerCallbackProvider {
    WorkerCallback getWorkerCallback(WorkerFragment fragment);
}
