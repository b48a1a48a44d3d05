/*
 * getVisibleItems returns every title, unlike AppCompat, which skips hidden items.
 */
package androidx.appcompat.view.menu;

import java.util.ArrayList;

/** Stand-in for AppCompat's MenuBuilder (not served here): the titles of a menu's items, all visible. */
public class MenuBuilder {
    public final ArrayList<CharSequence> items = new ArrayList<>();

    public void add(CharSequence title) {
        items.add(title);
    }

    /** The visible items. */
    public ArrayList<CharSequence> getVisibleItems() {
        return items;
    }
}
