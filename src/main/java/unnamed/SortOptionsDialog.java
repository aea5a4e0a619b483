/*
 * Shows a dialog with two radio groups, one for the sort key and one for the direction, backed by
 * default shared preferences. buildDialog restores each group from its saved string, defaulting to
 * NAME and ASC, and passes both groups to a SortOptionsClickListener for the OK button. saveSortBy
 * and saveSortType each write their own key, each with a separate synchronous commit. The hosting
 * activity must implement SortOptionsListener, which is checked in onAttach and dropped in
 * onDetach.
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
import android.widget.RadioGroup;

import obravo.android.appsshare.R;

public class SortOptionsDialog extends DialogFragment {
    /**
     * Holds the host activity while attached, and is null before onAttach and after onDetach.
     */
    SortOptionsListener listener;

    /**
     * Returns the SortBy for the checked button and stores the matching string. The install-date
     * button maps to SortBy.MODIFIED and the MODIFIED value. If none of the three buttons is
     * checked, NAME is returned and nothing is written under the key, so the earlier choice stays
     * stored.
     */
    SortBy saveSortBy(RadioGroup sortByRadioGroup) {
        SortBy sortBy = SortBy.NAME;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        if (sortByRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_sort_by_name) {
            sortBy = SortBy.NAME;
            editor.putString("obravo.android.appsshare.PREFERENCE_SORT_BY", "obravo.android.appsshare.PREFERENCE_SORT_BY.NAME");
        } else if (sortByRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_sort_by_size) {
            sortBy = SortBy.SIZE;
            editor.putString("obravo.android.appsshare.PREFERENCE_SORT_BY", "obravo.android.appsshare.PREFERENCE_SORT_BY.SIZE");
        } else if (sortByRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_sort_by_install_date) {
            sortBy = SortBy.MODIFIED;
            editor.putString("obravo.android.appsshare.PREFERENCE_SORT_BY", "obravo.android.appsshare.PREFERENCE_SORT_BY.MODIFIED");
        }
        editor.commit();
        return sortBy;
    }

    /**
     * Reverses the mapping in saveSortBy. An unrecognised value leaves the group's checked state
     * as it was inflated.
     */
    private void restoreSortBy(RadioGroup group, String sortBy) {
        if ("obravo.android.appsshare.PREFERENCE_SORT_BY.NAME".equals(sortBy)) {
            group.check(R.id.radio_button_sort_by_name);
        } else if ("obravo.android.appsshare.PREFERENCE_SORT_BY.SIZE".equals(sortBy)) {
            group.check(R.id.radio_button_sort_by_size);
        } else if ("obravo.android.appsshare.PREFERENCE_SORT_BY.MODIFIED".equals(sortBy)) {
            group.check(R.id.radio_button_sort_by_install_date);
        }
    }

    /**
     * Follows the same pattern for the direction. ASC is returned when neither button is checked,
     * and nothing is stored in that case.
     */
    final SortType saveSortType(RadioGroup sortTypeRadioGroup) {
        SortType sortType = SortType.ASC;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        if (sortTypeRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_sort_type_asc) {
            sortType = SortType.ASC;
            editor.putString("obravo.android.appsshare.PREFERENCE_SORT_TYPE", "obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC");
        } else if (sortTypeRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_sort_type_desc) {
            sortType = SortType.DESC;
            editor.putString("obravo.android.appsshare.PREFERENCE_SORT_TYPE", "obravo.android.appsshare.PREFERENCE_SORT_TYPE.DESC");
        }
        editor.commit();
        return sortType;
    }

    private void restoreSortType(RadioGroup group, String sortType) {
        if ("obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC".equals(sortType)) {
            group.check(R.id.radio_button_sort_type_asc);
        } else if ("obravo.android.appsshare.PREFERENCE_SORT_TYPE.DESC".equals(sortType)) {
            group.check(R.id.radio_button_sort_type_desc);
        }
    }

    public AlertDialog buildDialog(Bundle savedInstanceState) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View sortOptionsView = factory.inflate(R.layout.dialog_sort_options, null);

        RadioGroup sortByRadioGroup = (RadioGroup) sortOptionsView.findViewById(R.id.radio_group_sort_by);
        RadioGroup sortTypeRadioGroup = (RadioGroup) sortOptionsView.findViewById(R.id.radio_group_sort_type);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults used before anything is saved are sort by name, ascending.
        String sortMethod = preferences.getString("obravo.android.appsshare.PREFERENCE_SORT_BY", "obravo.android.appsshare.PREFERENCE_SORT_BY.NAME");
        String sortType = preferences.getString("obravo.android.appsshare.PREFERENCE_SORT_TYPE", "obravo.android.appsshare.PREFERENCE_SORT_TYPE.ASC");

        restoreSortBy(sortByRadioGroup, sortMethod);
        restoreSortType(sortTypeRadioGroup, sortType);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_menu_sort_options);
        builder.setView(sortOptionsView);
        builder.setPositiveButton(android.R.string.ok, new SortOptionsClickListener(this, sortByRadioGroup, sortTypeRadioGroup));
        // Cancel dismisses the dialog without touching the preferences.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Returning here skips the exception thrown for activities that do not implement
        // SortOptionsListener.
        if (activity instanceof SortOptionsListener) {
            this.listener = (SortOptionsListener) activity;
            return;
        }
        throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        this.listener = null;
    }
}
