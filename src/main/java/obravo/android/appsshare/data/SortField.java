/*
 * LABEL is AppSorter's default, and the other two read the APK file.
 */
package obravo.android.appsshare.data;

/**
 * What AppSorter compares.
 */
public enum SortField {
  LABEL, APK_SIZE, APK_LAST_MODIFIED
}
