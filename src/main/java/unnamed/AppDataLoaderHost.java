/*
 * When the cache is disabled, AppDataLoaderFragment passes null instead of getIcons.
 */
package unnamed;

import java.util.HashMap;

/**
 * The activity of an AppDataLoaderFragment: gives the icon cache, unless the cache is disabled.
 */
public interface AppDataLoaderHost {
    boolean isCacheDisabled();

    HashMap getIcons();
}
