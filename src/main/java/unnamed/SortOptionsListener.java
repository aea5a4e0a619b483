/*
 * Implemented by screens that re-sort their list when sort options are confirmed.
 */
package unnamed;

/**
 * Told when the user confirms the sort options in SortOptionsDialog.
 */
public interface SortOptionsListener {
    void onSortOptionsChanged(SortBy by, SortType type);
}
