/*
 * Loads a list of apps in one of two ways, chosen by the provider's mode. Installed apps come from
 * AppListLoadTask with the provider's icon cache. Saved APKs come from an inline task that scans
 * the share folder and turns each file into an AppData through readApk, which parses the archive
 * with the package manager. An empty folder gives a valid empty list; only missing storage gives
 * null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import obravo.android.appsshare.data.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the list of the provider: the installed apps, or the APK files saved in the share folder.
 * The saved list is empty for an empty folder, and null (a failure) without storage.
 */
public class DataLoaderWorker extends WorkerFragment {
    @Override
    protected BackgroundTask createTask(final Context context) {
        WorkerDataProvider provider = (WorkerDataProvider) getActivity();
        if (provider.isInstalledAppsMode()) {
            // The true flag and the icon cache are passed through unchanged; their meaning lies in
            // AppListLoadTask.
            return new AppListLoadTask(context, true, provider.getIconCache(), this);
        }
        return new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Object[] objArr) {
                // temp is false, so the scan reads the share folder itself and never its temp
                // subfolder. A null here means no storage is mounted.
                File dir = ShareStorage.getShareDir(context, false);
                if (dir == null) {
                    return null;
                }
                List<AppData> apps = new ArrayList<AppData>();
                // listFiles returns null when the folder cannot be read; that case gives an empty
                // list, not a failure.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // endsWith is case-sensitive, so a file named "X.APK" is skipped, and
                        // subfolders are never entered.
                        if (file.isFile() && file.getName().endsWith(".apk")) {
                            apps.add(readApk(context.getPackageManager(), file));
                        }
                    }
                }
                return apps;
            }

            @Override
            public boolean isResultValid(Object result) {
                // Only null fails, so an empty list still counts as a success.
                return result != null;
            }
        };
    }

    /**
     * Label, version, package and icon come from the archive when it parses, else the file name
     * stands for label and package.
     */
    private static AppData readApk(PackageManager pm, File file) {
        String path = file.getPath();
        // Flags 0 ask for no extra parts of the package, only its basic info; the call returns
        // null when the file does not parse as a package.
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null) {
            // Example: an unparsable "broken.apk" gives label and package "broken.apk", with no
            // version and no class name.
            return new AppData(file.getName(), null, path, file.getName(), null, false);
        }
        // Without these the label and icon cannot be loaded from the archive.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        AppData app = new AppData(info.applicationInfo.loadLabel(pm).toString(), info.versionName, path, info.packageName,
                info.applicationInfo.name, false);
        // The icon can be loaded here only because the source paths were set just above.
        app.setIcon(info.applicationInfo.loadIcon(pm));
        return app;
    }
}
