/*
 * buildMenuView replaces all children with new item views, one per title, in menu order; nothing
 * in this stub ever changes selectedItemPosition, so it stays 0.
 */
package com.google.android.material.navigation;

import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stand-in for Material's navigation bar menu view (Material Components are not served here):
 *  a menu and one item view per menu item. */
public abstract class NavigationBarMenuView extends ViewGroup {
    public static final int LABEL_VISIBILITY_AUTO = -1;
    public static final int LABEL_VISIBILITY_SELECTED = 0;
    public final MenuBuilder menu = new MenuBuilder();
    public int labelVisibilityMode = LABEL_VISIBILITY_AUTO;
    public int selectedItemPosition;

    public NavigationBarMenuView(Context context) {
        super(context);
    }

    public abstract NavigationBarItemView createNavigationBarItemView(Context context);

    /** Makes one item view per menu item. */
    public void buildMenuView() {
        removeAllViews();
        for (CharSequence title : menu.getVisibleItems()) {
            NavigationBarItemView item = createNavigationBarItemView(getContext());
            item.setTitle(title);
            addView(item);
        }
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    /** Shifting when labels show for the selected item only, or, in auto mode, with more than three items. */
    public boolean isShifting(int labelVisibilityMode, int childCount) {
        return labelVisibilityMode == LABEL_VISIBILITY_AUTO ? childCount > 3 : labelVisibilityMode == LABEL_VISIBILITY_SELECTED;
    }

    public int getLabelVisibilityMode() {
        return labelVisibilityMode;
    }

    public void setLabelVisibilityMode(int labelVisibilityMode) {
        this.labelVisibilityMode = labelVisibilityMode;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }
}
