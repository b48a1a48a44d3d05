/*
 * Bottom navigation item that gives the base item view its Material bottom-navigation layout and
 * default margin resources, from which it inflates and spaces itself.
 */
package ui.navigation;

import android.content.Context;

import dev.master.amfiveg.vpn.R;

import com.google.android.material.navigation.NavigationBarItemView;

public class NavigationItemView extends NavigationBarItemView {
    @Override // com.google.android.material.navigation.NavigationBarItemView
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override // com.google.android.material.navigation.NavigationBarItemView
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }

    /**
     * NavigationMenuView creates one of these for each menu item.
     */
    public NavigationItemView(Context context) {
        super(context);
    }
}
