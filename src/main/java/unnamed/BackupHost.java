/*
 * BackupFragment reads this once and copies the list before the work starts.
 */
package unnamed;

import java.util.List;

/**
 * The activity of a BackupFragment: gives the apps whose APKs are copied.
 */
public interface BackupHost {
    List getAppsToProcess();
}
