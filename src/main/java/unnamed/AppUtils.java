/*
 * Holds a global running flag and formats byte counts as sizes.
 */
package unnamed;

/**
 * The running flag and the size text of the screens.
 */
public class AppUtils {
    public static boolean running;

    /**
     * For example "1.5 MB": si uses steps of 1000 (kB, MB...), else of 1024 (KiB, MiB...).
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double size = bytes;
        int prefix = -1;
        do {
            size /= unit;
            prefix++;
        } while (size >= unit - 0.05);
        return String.format("%.1f %s%sB", size, (si ? "kMGTPE" : "KMGTPE").charAt(prefix), si ? "" : "i");
    }
}
