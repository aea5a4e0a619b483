/*
 * Connects the OK button of SharingMethodDialog to its listener. The dialog turns the radio group
 * and check box into a stored SharingMethod, and this click then passes that method on.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioGroup;

/**
 * The OK button of SharingMethodDialog: saves the choice through the dialog and tells the dialog's
 * listener, if it is still attached.
 */
public class SharingMethodClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds the dialog's own views, which are read at click time rather than when the listener is
     * built.
     */
    private final SharingMethodDialog dialog;
    private final RadioGroup group;
    private final CheckBox checkBox;

    public SharingMethodClickListener(SharingMethodDialog dialog, RadioGroup group, CheckBox checkBox) {
        this.dialog = dialog;
        this.group = group;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Saving comes before notifying, so the listener already sees the stored choice. which is
        // ignored, so any button this listener is attached to saves the choice.
        SharingMethod method = dialog.saveSharingMethod(group, checkBox);
        // The listener is read on every click, so one that was cleared after the dialog opened is
        // simply skipped.
        if (dialog.listener != null) {
            dialog.listener.onSharingMethodChanged(method);
        }
    }
}
