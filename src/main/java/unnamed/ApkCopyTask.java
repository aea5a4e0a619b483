/*
 * Copies each selected app's APK into the share directory on a background thread, naming each copy
 * with ApkFileNames.getVersionedApkName. The context and the app list are held only through weak
 * references, so nothing is copied if either has been collected. doInBackground returns the
 * directory path, and isResultValid accepts it only when at least one APK ended up in place.
 */
package unnamed;

import android.content.Context;

import obravo.android.appsshare.data.AppData;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Copies the APKs of the given apps into the share directory.
 */
public class ApkCopyTask extends BackgroundTask {
    /**
     * Set at the end of copyApks, and true when at least one APK was copied or already present.
     */
    private boolean copied;
    private WeakReference contextRef;
    private WeakReference itemsRef;

    public ApkCopyTask(Context context, List<AppData> apps, TaskCallback callback) {
        super(callback);
        this.contextRef = new WeakReference(context);
        // A null list leaves itemsRef null, which copyApks treats the same as a collected list.
        this.itemsRef = apps != null ? new WeakReference(apps) : null;
    }

    protected String copyApks(Void... params) {
        int count = 0;
        String destPath = null;
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            ShareStorage.init(context);
            destPath = ShareStorage.getPath();
            if (destPath != null) {
                destPath = ShareStorage.getShareDir(context, destPath, false);
                List<AppData> items = null;
                if (this.itemsRef != null) {
                    items = (List) this.itemsRef.get();
                }
                if (items != null) {
                    File destDir = new File(destPath);
                    // If the directory neither exists nor can be created, count stays 0 and the
                    // result is rejected, even though the path is still returned.
                    if (destDir.exists() || destDir.mkdirs()) {
                        for (AppData app : items) {
                            // After cancellation the loop keeps iterating but skips every
                            // remaining app.
                            if (!isCancelled()) {
                                File srcFile = new File(app.getSourcePath());
                                File destFile = new File(destDir, ApkFileNames.getVersionedApkName(app));
                                boolean existed = destFile.exists();
                                try {
                                    // An existing file with the same versioned name is kept rather
                                    // than overwritten and still counts. For example, two APKs
                                    // copied earlier plus one new copy gives count 3.
                                    if (!existed) {
                                        FileUtils.copyFile(srcFile, destFile);
                                    }
                                    // Reached only when no IOException was thrown, so a failed
                                    // copy is logged and not counted.
                                    count++;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Drop a possibly incomplete copy that this run wrote, when the task was cancelled meanwhile
                                    if (isCancelled() && !existed) {
                                        destFile.delete();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        this.copied = count > 0;
        return destPath;
    }

    @Override
    public boolean isResultValid(Object result) {
        return hasDestination((String) result);
    }

    /**
     * Both conditions are needed, because a path comes back whenever share storage resolves, even
     * when nothing was copied.
     */
    public boolean hasDestination(String destination) {
        return this.copied && destination != null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return copyApks((Void[]) params);
    }
}
