/*
 * A worker whose task is made from the host activity, which must implement AppDataLoaderHost or
 * the cast fails. When the cache is disabled, the task gets null instead of the icon map.
 */
package unnamed;

import android.content.Context;

/**
 * Loads the installed apps with AppListLoadTask, using the host's icon cache unless it is disabled.
 */
public class AppDataLoaderFragment extends WorkerFragment {
    @Override
    protected BackgroundTask createTask(Context context) {
        AppDataLoaderHost host = (AppDataLoaderHost) getActivity();
        return new AppListLoadTask(context, true, host.isCacheDisabled() ? null : host.getIcons(), this);
    }
}
