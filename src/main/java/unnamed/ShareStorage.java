/*
 * Builds the app's folder paths from a base path held in static state. init sets that base, and
 * the File overload of getShareDir calls init each time, so it always follows the current mount
 * state. Every path goes through makeDir, which creates the folders as a side effect.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the copies go: the share folder "ShareApps" on the external storage, and its "temp"
 * subfolder for the zips.
 */
public class ShareStorage {
    private static final String SHARING_FOLDER = "ShareApps";
    /**
     * Shared by all callers and rewritten by every init; it stays null until init runs, and also
     * whenever the storage is not mounted.
     */
    private static String path;

    /**
     * Sets the base path to the external storage when it is mounted, else to null.
     */
    public static void init(Context context) {
        // Any state other than MEDIA_MOUNTED, read-only included, leaves the path null.
        path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath() : null;
    }

    public static String getPath() {
        return path;
    }

    public static String getSharingFolder() {
        return SHARING_FOLDER;
    }

    /**
     * The share folder under base, or its temporary subfolder; created when missing.
     */
    public static String getShareDir(Context context, String base, boolean temp) {
        // context is not used; the layout depends only on base and temp.
        return makeDir(base, SHARING_FOLDER, temp);
    }

    /**
     * The same layout as getShareDir, for the given folder on the external storage, without init.
     */
    public static String getFolderPath(Context context, String folder, boolean temp) {
        return makeDir(Environment.getExternalStorageDirectory().getPath(), folder, temp);
    }

    /**
     * The share folder, or its temporary subfolder, on the mounted storage; null without one.
     */
    static File getShareDir(Context context, boolean temp) {
        // Calling init again on each call means that unmounting storage makes later calls return
        // null.
        init(context);
        return path == null ? null : new File(getShareDir(context, path, temp));
    }

    /**
     * Example: base "/sdcard" with temp true gives "/sdcard/ShareApps/temp".
     */
    private static String makeDir(String base, String folder, boolean temp) {
        File dir = new File(base, folder);
        if (temp) {
            dir = new File(dir, "temp");
        }
        // mkdirs returns false both when the folder already exists and when it cannot be made. The
        // result is not checked, so the path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }
}
