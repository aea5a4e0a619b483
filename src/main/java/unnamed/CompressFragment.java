/*
 * Builds the export task for a CompressFragment from what its host activity supplies: the apps to
 * export and the flag for changing the file extension.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Exports the APKs of the host's apps with ZipExportTask, zipped when the host says so.
 */
public class CompressFragment extends WorkerFragment {
    /**
     * The task holds its list weakly and the host clears its own, so this copy keeps it alive.
     */
    private List apps;

    @Override
    protected BackgroundTask createTask(Context context) {
        CompressHost host = (CompressHost) getActivity();
        apps = new ArrayList(host.getAppsToProcess());
        return new ZipExportTask(context, apps, host.shouldChangeFileExtension(), this);
    }
}
