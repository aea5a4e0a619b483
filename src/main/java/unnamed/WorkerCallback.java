package unnamed;

/**
 * The TaskCallback of a worker fragment, as handed out by a WorkerCallbackProvider.
 */
public interface WorkerCallback extends TaskCallback {
}
