/*
 * Implemented by screens that react once a sharing method has been saved.
 */
package unnamed;

/**
 * Told when the user confirms a sharing method in SharingMethodDialog.
 */
public interface SharingMethodListener {
    void onSharingMethodChanged(SharingMethod method);
}
