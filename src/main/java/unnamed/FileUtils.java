/*
 * Static helpers with no shared state: a stream copy between files, and a non-recursive byte count
 * for a folder.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying and folder sizes.
 */
public class FileUtils {
    public static void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when read or write throws. FileOutputStream
        // truncates an existing dst before writing.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Copies in 8 KiB chunks, so the whole file is never held in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Bytes of the plain files directly in dir; 0 when it is missing.
     */
    public static long folderSize(File dir) {
        // Every name ends with "", so every plain file counts.
        return folderSize(dir, "");
    }

    /**
     * Bytes of the plain files directly in dir whose names end with suffix; 0 when it is missing.
     */
    public static long folderSize(File dir, String suffix) {
        long size = 0;
        // listFiles returns null for a missing path or for one that is not a folder, so the size
        // stays 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, not entered, so their contents add nothing.
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    size += file.length();
                }
            }
        }
        return size;
    }
}
