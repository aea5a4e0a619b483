/*
 * Connects the OK button of SortOptionsDialog to its listener. Both radio groups are saved through
 * the dialog, and the listener then gets the key and the direction together.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.RadioGroup;

/**
 * The OK button of SortOptionsDialog: saves the key and direction through the dialog and tells
 * the dialog's listener, if it is still attached.
 */
public class SortOptionsClickListener implements DialogInterface.OnClickListener {

    private final SortOptionsDialog dialog;
    private final RadioGroup sortBy;
    /**
     * Both groups belong to the dialog's view and are read only when the button is clicked.
     */
    private final RadioGroup sortType;

    public SortOptionsClickListener(SortOptionsDialog dialog, RadioGroup sortBy, RadioGroup sortType) {
        this.dialog = dialog;
        this.sortBy = sortBy;
        this.sortType = sortType;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The key and the direction are saved separately, and both saves finish before the
        // listener runs, so it reads a consistent pair.
        SortBy by = dialog.saveSortBy(sortBy);
        SortType type = dialog.saveSortType(sortType);
        // When the listener is null, the choice is still saved but no list is re-sorted until it
        // is read again.
        if (dialog.listener != null) {
            dialog.listener.onSortOptionsChanged(by, type);
        }
    }
}
