/*
 * The sort keys that SortOptionsDialog saves and passes to SortOptionsListener.
 */
package unnamed;

/**
 * The sort key chosen in SortOptionsDialog.
 */
public enum SortBy {
    NAME, SIZE, MODIFIED
}
