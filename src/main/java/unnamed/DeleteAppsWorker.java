/*
 * Deletes the selected apps' files in the background and reports success as a size. The selection
 * is copied when the task is built, so later changes to the activity's list do not alter what is
 * deleted.
 */
package unnamed;

import android.content.Context;

import obravo.android.appsshare.data.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the APK files of the provider's selected apps. The result is the Long bytes left in the
 * share folder when every file went, else null (a failure).
 */
public class DeleteAppsWorker extends WorkerFragment {
    @Override
    protected BackgroundTask createTask(final Context context) {
        // The copy is taken on the main thread, before the task starts.
        final List<AppData> apps = new ArrayList<AppData>(((WorkerDataProvider) getActivity()).getSelectedApps());
        return new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Object[] params) {
                boolean allDeleted = true;
                for (AppData app : apps) {
                    File file = new File(app.getSourcePath());
                    // A file that is already gone counts as deleted. exists is checked only when
                    // delete fails, and one failure makes the whole result null.
                    allDeleted &= file.delete() || !file.exists();
                }
                File dir = ShareStorage.getShareDir(context, false);
                // The size counts only ".apk" files left directly in the share folder. For
                // example, two files of 100 and 50 bytes give Long 150.
                return allDeleted && dir != null ? Long.valueOf(FileUtils.folderSize(dir, ".apk")) : null;
            }

            @Override
            public boolean isResultValid(Object result) {
                return result != null;
            }
        };
    }
}
