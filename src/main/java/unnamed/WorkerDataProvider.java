/*
 * Implemented by the activity that hosts DataLoaderWorker and DeleteAppsWorker; each worker reads
 * it once, when its task is created.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

/**
 * The activity of the saved-apps workers: the icon cache, the list mode and the selected apps.
 */
public interface WorkerDataProvider {
    HashMap getIconCache();

    boolean isInstalledAppsMode();

    List getSelectedApps();
}
