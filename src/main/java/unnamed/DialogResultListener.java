/*
 * Implemented by screens that show dialogs through AdActivity; exactly one of the two methods
 * answers each dialog.
 */
package unnamed;

import android.os.Bundle;

/**
 * Receives the answer to a dialog shown by AdActivity, identified by the id it was shown with.
 */
public interface DialogResultListener {
    void onDialogPositive(int id, boolean hasInputText, Bundle result);

    void onDialogNegative(int id, boolean hasInputText, Bundle result);
}
