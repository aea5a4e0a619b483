/*
 * Implemented by the activity that hosts a CompressFragment, which reads both values once, when
 * the task is created.
 */
package unnamed;

import java.util.List;

/**
 * The activity of a CompressFragment: gives the apps to export and whether they are zipped.
 */
public interface CompressHost {
    List getAppsToProcess();

    boolean shouldChangeFileExtension();
}
