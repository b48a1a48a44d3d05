/*
 * setTitle assumes the inflated layout's root is a TextView; any other root throws
 * ClassCastException.
 */
package com.google.android.material.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for Material's navigation bar item view (not served here): the item layout, whose root is
 *  the label, below the item's default margin. */
public abstract class NavigationBarItemView extends FrameLayout {
    public NavigationBarItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getItemLayoutResId(), this, true);
        setPadding(0, getResources().getDimensionPixelSize(getItemDefaultMarginResId()), 0, 0);
    }

    public abstract int getItemLayoutResId();

    public abstract int getItemDefaultMarginResId();

    public void setTitle(CharSequence title) {
        ((TextView) getChildAt(0)).setText(title);
    }
}
