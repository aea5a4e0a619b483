/*
 * Compares two apps by the current field and flips the sign for descending order. The field and
 * order can be changed between sorts.
 */
package obravo.android.appsshare.data;

import java.util.Comparator;

/**
 * Orders apps by label (ignoring case), APK size or APK last-modified time; by label, ascending
 * until set otherwise.
 */
public class AppSorter implements Comparator<AppData> {

  private SortField sortField = SortField.LABEL;
  private SortOrder sortOrder = SortOrder.ASC;

  public void setSortField(SortField sortField) {
    this.sortField = sortField;
  }

  public void setSortOrder(SortOrder sortOrder) {
    this.sortOrder = sortOrder;
  }

  @Override
  public int compare(AppData a, AppData b) {
    int result;
    switch (sortField) {
      case APK_SIZE:
        // Long.compareTo avoids the overflow that subtracting two longs and casting the result to
        // int could cause.
        result = Long.valueOf(a.getApkSize()).compareTo(b.getApkSize());
        break;
      case APK_LAST_MODIFIED:
        result = Long.valueOf(a.getLastModified()).compareTo(b.getLastModified());
        break;
      default:
        result = a.getLabel().compareToIgnoreCase(b.getLabel());
    }
    // Example: sizes 10 and 20 give -1, which DESC turns into 1, so the larger app comes first.
    return sortOrder == SortOrder.DESC ? -result : result;
  }
}
