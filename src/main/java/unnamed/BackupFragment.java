/*
 * Takes a snapshot of the host's apps when the task is made and hands that list to ApkCopyTask,
 * with this fragment as the callback. The host must implement BackupHost.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the APKs of the host's apps into the share folder with ApkCopyTask.
 */
public class BackupFragment extends WorkerFragment {
    /**
     * The task holds its list weakly and the host clears its own, so this copy keeps it alive.
     */
    private List apps;

    @Override
    protected BackgroundTask createTask(Context context) {
        apps = new ArrayList(((BackupHost) getActivity()).getAppsToProcess());
        return new ApkCopyTask(context, apps, this);
    }
}
