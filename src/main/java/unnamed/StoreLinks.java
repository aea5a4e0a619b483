/*
 * Builds the query tail that this app appends to the store links it opens.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Parts of the store links that this app opens.
 */
public class StoreLinks {

    /**
     * The tail appended to a store link: names the app that sent the user, for example
     * "&referrer=obravo.android.appsshare", URL-encoded.
     */
    public static String getTrackingParams(Context context) {
        // Uri.encode leaves letters, digits and dots as they are, so a plain package name passes
        // through unchanged.
        return "&referrer=" + Uri.encode(context.getPackageName());
    }
}
