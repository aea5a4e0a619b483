/*
 * The sort directions that SortOptionsDialog saves and passes to SortOptionsListener.
 */
package unnamed;

/**
 * The sort direction chosen in SortOptionsDialog.
 */
public enum SortType {
    ASC, DESC
}
