/*
 * Exports each selected app's APK into the share directory on a background thread. Each APK is
 * either copied under its versioned name or, with compress set, packed alone into a zip named by
 * ApkFileNames.getZippedApkName. The context and the app list are held weakly, so nothing is
 * exported if either has been collected. doInBackground returns the directory path, and
 * isResultValid accepts it only if at least one file was exported or already present.
 */
package unnamed;

import android.content.Context;

import obravo.android.appsshare.data.AppData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports the APKs of the given apps into the share directory, either as plain copies or each packed into its own zip
 * file.
 */
public class ZipExportTask extends BackgroundTask {
    private boolean copied;
    private WeakReference contextRef;
    private WeakReference itemsRef;
    /**
     * Selects zip output and is also passed to ShareStorage.getShareDir when the directory is
     * resolved.
     */
    private boolean compress;

    public ZipExportTask(Context context, List<AppData> apps, boolean compress, TaskCallback callback) {
        super(callback);
        this.contextRef = new WeakReference(context);
        this.itemsRef = apps != null ? new WeakReference(apps) : null;
        this.compress = compress;
    }

    /**
     * Deletes only plain files directly inside dir. Subdirectories and their contents stay, and
     * any failure is ignored.
     */
    private void clearDirectory(File dir) {
        try {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child != null && child.isFile()) {
                        child.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a zip holding one entry, named appName, with the bytes of srcFile, streaming through
     * the caller's buffer. Cancellation stops the copy partway through the file, and the caller
     * then deletes the partial zip. The input is closed before the zip stream, and closing the zip
     * stream finishes the archive.
     */
    private void zipFile(File srcFile, File destFile, String appName, byte[] buffer) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
        try {
            BufferedInputStream origin = new BufferedInputStream(new FileInputStream(srcFile), buffer.length);
            try {
                zipOut.putNextEntry(new ZipEntry(appName));
                while (true) {
                    // read returns -1 at end of file. Any other count, including a short read, is
                    // written as it is.
                    int count = origin.read(buffer, 0, buffer.length);
                    if (count == -1) {
                        break;
                    } else if (isCancelled()) {
                        break;
                    } else {
                        zipOut.write(buffer, 0, count);
                    }
                }
            } finally {
                origin.close();
            }
        } finally {
            zipOut.close();
        }
    }

    protected String exportApps(Void... params) {
        String destPath = null;
        int count = 0;
        Context context = (Context) this.contextRef.get();
        // Read once up front, so a null reference or a collected list leaves nothing to export.
        List<AppData> items = this.itemsRef != null ? (List) this.itemsRef.get() : null;
        if (context != null) {
            ShareStorage.init(context);
            destPath = ShareStorage.getPath();
            if (destPath != null) {
                destPath = ShareStorage.getShareDir(context, destPath, this.compress);
                if (items != null) {
                    File destDir = new File(destPath);
                    if (this.compress) {
                        // Clearing first means every zip is rebuilt on each run instead of reused,
                        // because the exists check below can then only find files made earlier in
                        // the same run.
                        clearDirectory(destDir);
                    }
                    // One 8 KB buffer is reused for every file.
                    byte[] buffer = new byte[8192];
                    for (AppData app : items) {
                        if (!isCancelled()) {
                            File srcFile = new File(app.getSourcePath());
                            File destFile = this.compress ? new File(destDir, ApkFileNames.getZippedApkName(app)) : new File(destDir, ApkFileNames.getVersionedApkName(app));
                            // In copy mode an existing file of the same name is kept and counted
                            // without being copied again.
                            boolean existed = destFile.exists();
                            try {
                                if (!existed) {
                                    if (this.compress) {
                                        zipFile(srcFile, destFile, ApkFileNames.getVersionedApkName(app), buffer);
                                    } else {
                                        FileUtils.copyFile(srcFile, destFile);
                                    }
                                }
                                // Counted also when the file already existed. An IOException skips
                                // this line, so a failed export is not counted.
                                count++;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Drop a possibly incomplete file that this run wrote, when the task was cancelled meanwhile
                                if (isCancelled() && !existed) {
                                    destFile.delete();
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
     * Requires both that at least one file was exported or already present and that a path was
     * resolved.
     */
    public boolean hasDestination(String destination) {
        return this.copied && destination != null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return exportApps((Void[]) params);
    }
}
