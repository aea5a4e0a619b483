/*
 * deliver checks this interface before WorkerCallbackProvider when an activity implements both.
 */
package unnamed;

/**
 * An activity that hands each of its worker fragments the callback for its events.
 */
public interface TaskCallbackProvider {
    TaskCallback getTaskCallback(WorkerFragment fragment);
}
