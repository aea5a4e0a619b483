/*
 * ASC is AppSorter's default, and DESC negates each comparison.
 */
package obravo.android.appsshare.data;

/**
 * The direction of AppSorter.
 */
public enum SortOrder {
  ASC, DESC
}
