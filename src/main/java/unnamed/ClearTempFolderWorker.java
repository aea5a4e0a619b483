/*
 * Builds an anonymous task whose work runs off the main thread, with this fragment as its
 * callback. Only plain files are deleted, so subfolders and their contents stay.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Deletes the plain files of the temporary folder. The result is the decimal String of the bytes
 * left there, or null (a failure) without storage.
 */
public class ClearTempFolderWorker extends WorkerFragment {
    @Override
    protected BackgroundTask createTask(final Context context) {
        return new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Object[] params) {
                File temp = ShareStorage.getShareDir(context, true);
                if (temp == null) {
                    return null;
                }
                File[] files = temp.listFiles();
                // listFiles returns null on an I/O error or when the path is not a folder, and
                // then the loop is skipped.
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            // The result of delete is ignored, so a file that cannot be removed
                            // does not stop the others.
                            file.delete();
                        }
                    }
                }
                return String.valueOf(FileUtils.folderSize(temp));
            }

            @Override
            public boolean isResultValid(Object result) {
                return result != null;
            }
        };
    }
}
