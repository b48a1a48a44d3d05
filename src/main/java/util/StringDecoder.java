package util;

import dev.master.amfiveg.vpn.R;

/**
 * The code's own strings are hidden behind {@link #decode}: it returns its first argument as it is
 * and decodes nothing.
 */
public class StringDecoder {
    /** android:textAppearance, android:lineHeight, then the app's own lineHeight, sorted by id. */
    public static final int[] TEXT_VIEW_ATTRS = {android.R.attr.textAppearance, android.R.attr.lineHeight, R.attr.lineHeight};
    /** The same attributes, read from a text appearance style. */
    public static final int[] TEXT_APPEARANCE_ATTRS = TEXT_VIEW_ATTRS;

    public static String decode(String text, String key) {
        return text;
    }
}
