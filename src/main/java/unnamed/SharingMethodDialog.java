/*
 * Shows a dialog where the user picks how apps are shared and whether the file extension is
 * changed, both kept in default shared preferences. buildDialog inflates the layout, restores both
 * controls from the saved values and hands the views to a SharingMethodClickListener for the OK
 * button. saveSharingMethod writes a selection back. The hosting activity must implement
 * SharingMethodListener, which onAttach enforces and onDetach releases.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import obravo.android.appsshare.R;

public class SharingMethodDialog extends DialogFragment {

    /**
     * Holds the host activity while the fragment is attached, and is null before onAttach and
     * after onDetach.
     */
    SharingMethodListener listener;

    /**
     * Maps the checked radio button to a SharingMethod and stores its preference string, then
     * stores the checkbox state, all in one synchronous commit. If none of the three buttons is
     * checked, BOTH is returned and the stored method string is left as it was, while the checkbox
     * value is still written.
     */
    SharingMethod saveSharingMethod(RadioGroup group, CheckBox checkbox) {
        SharingMethod method = SharingMethod.BOTH;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();

        if (group.getCheckedRadioButtonId() == R.id.radio_button_sharing_method_google_play_link) {
            method = SharingMethod.GOOGLE_PLAY_LINK;
            editor.putString("obravo.android.appsshare.PREFERENCE_SHARING_METHOD",
                    "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.GOOGLE_PLAY_LINK");
        } else if (group.getCheckedRadioButtonId() == R.id.radio_button_sharing_method_device_apk) {
            method = SharingMethod.DEVICE_APK;
            editor.putString("obravo.android.appsshare.PREFERENCE_SHARING_METHOD",
                    "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK");
        }else if (group.getCheckedRadioButtonId() == R.id.radio_button_sharing_method_both) {
            method = SharingMethod.BOTH;
            editor.putString("obravo.android.appsshare.PREFERENCE_SHARING_METHOD",
                    "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.BOTH");
        }

        editor.putBoolean("obravo.android.appsshare.PREFERENCE_SHARING_CHANGE_FILE_EXTENSION", checkbox.isChecked());
        editor.commit();

        return method;
    }

    /**
     * Reverses the mapping in saveSharingMethod. An unrecognised string checks nothing, so the
     * group keeps its state from the layout.
     */
    private void restoreSharingMethod(RadioGroup group, String method) {
        if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.GOOGLE_PLAY_LINK".equals(method)) {
            group.check(R.id.radio_button_sharing_method_google_play_link);
        } else if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK".equals(method)) {
            group.check(R.id.radio_button_sharing_method_device_apk);
        }else if ("obravo.android.appsshare.PREFERENCE_SHARING_METHOD.BOTH".equals(method)) {
            group.check(R.id.radio_button_sharing_method_both);
        }
    }

    public AlertDialog buildDialog(Bundle savedInstanceState) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View sharingMethodView = factory.inflate(R.layout.dialog_sharing_method, null);
        RadioGroup radioGroup = (RadioGroup) sharingMethodView.findViewById(R.id.radio_group_sharing_method);
        CheckBox checkBox = (CheckBox) sharingMethodView.findViewById(R.id.check_box_sharing_change_extension);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Before anything has been saved, the dialog opens with DEVICE_APK selected and the
        // extension checkbox cleared.
        String sharingMethod = preferences.getString("obravo.android.appsshare.PREFERENCE_SHARING_METHOD", "obravo.android.appsshare.PREFERENCE_SHARING_METHOD.DEVICE_APK");

        restoreSharingMethod(radioGroup, sharingMethod);
        checkBox.setChecked(preferences.getBoolean("obravo.android.appsshare.PREFERENCE_SHARING_CHANGE_FILE_EXTENSION", false));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_menu_share_options);
        builder.setView(sharingMethodView);
        builder.setPositiveButton(android.R.string.ok, new SharingMethodClickListener(this, radioGroup, checkBox));
        // Cancel has no listener, so dismissing the dialog leaves the saved preferences untouched.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement SharingMethodListener makes attaching fail with an
        // IllegalStateException.
        if (activity instanceof SharingMethodListener) {
            listener = (SharingMethodListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        listener = null;
    }
}
