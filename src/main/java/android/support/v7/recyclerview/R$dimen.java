/*
 * Declares three constant integer IDs that name dimension resources, referenced as static fields
 * without creating an instance.
 */
package android.support.v7.recyclerview;

public final class R$dimen {
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230840;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131230841;
    public static final int item_touch_helper_swipe_escape_velocity = 2131230842;
}
