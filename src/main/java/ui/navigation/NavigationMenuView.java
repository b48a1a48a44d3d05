/*
 * Lays out bottom navigation items in one row with its own width rules. onMeasure computes a width
 * for each child into childWidths, measures each child at exactly that width and reports the sum
 * as its own width. onLayout then places the children side by side in that order, mirrored for
 * right-to-left. The four width limits come from dimension resources read once in the constructor.
 */
package ui.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

import dev.master.amfiveg.vpn.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuView extends NavigationBarMenuView {
    /**
     * Space reserved for each inactive item in shifting mode before the active item is sized.
     */
    public final int itemMinWidth;
    /**
     * Floor for the active item's width in shifting mode, even when its measured content is
     * narrower.
     */
    public final int activeItemMinWidth;
    /**
     * Cap on each inactive item's width in shifting mode.
     */
    public final int itemMaxWidth;
    /**
     * Caps the active item in shifting mode and every item in the equal-width mode.
     */
    public final int activeItemMaxWidth;
    /**
     * Defaults to false, which keeps onMeasure in the equal-width branch even when the label mode
     * would shift.
     */
    public boolean itemHorizontalTranslationEnabled;
    /**
     * Holds one entry per child, with 0 for GONE children, so that entries line up with child
     * indices; onMeasure clears and rebuilds it on each pass.
     */
    public final List<Integer> childWidths = new ArrayList<>();

    @Override // android.view.View
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;
        int usedWidth = 0;
        // GONE children are skipped and take no space; each visible child spans the full height
        // and starts where the previous one ended.
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != View.GONE) {
                // Right-to-left layouts place the children from the right edge
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // In RTL the offset is counted from the right edge, so the first child ends up
                    // rightmost.
                    int childRight = width - usedWidth;
                    childAt.layout(childRight - childAt.getMeasuredWidth(), 0, childRight, height);
                } else {
                    childAt.layout(usedWidth, 0, childAt.getMeasuredWidth() + usedWidth, height);
                }
                usedWidth += childAt.getMeasuredWidth();
            }
        }
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MenuBuilder menu = getMenu();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int visibleCount = menu.getVisibleItems().size();
        int childCount = getChildCount();
        this.childWidths.clear();
        int index = 0;
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // Example for the equal-width branch: width 1000, three visible items and a cap of 400
        // give itemWidth min(333, 400) = 333 and extra 1, so the first visible child gets 334 and
        // the others 333.
        if (!isShifting(getLabelVisibilityMode(), visibleCount) || !this.itemHorizontalTranslationEnabled) {
            int itemWidth = Math.min(width / (visibleCount == 0 ? 1 : visibleCount), this.activeItemMaxWidth);
            int extra = width - (visibleCount * itemWidth);
            for (int i = 0; i < childCount; i++) {
                int childWidth = 0;
                if (getChildAt(i).getVisibility() != View.GONE) {
                    childWidth = itemWidth;
                    if (extra > 0) {
                        childWidth++;
                        extra--;
                    }
                }
                this.childWidths.add(childWidth);
            }
        } else {
            // Shifting mode: the selected child is first measured up to activeItemMaxWidth to find
            // its natural width, which activeItemMinWidth then bounds from below.
            View activeChild = getChildAt(getSelectedItemPosition());
            int activeWidth = this.activeItemMinWidth;
            if (activeChild.getVisibility() != View.GONE) {
                activeChild.measure(View.MeasureSpec.makeMeasureSpec(this.activeItemMaxWidth, View.MeasureSpec.AT_MOST), heightSpec);
                activeWidth = Math.max(activeWidth, activeChild.getMeasuredWidth());
            }
            int inactiveCount = visibleCount - (activeChild.getVisibility() != View.GONE ? 1 : 0);
            // Reserves itemMinWidth for each inactive item before the active width is granted, so
            // each inactive share is at least that minimum unless itemMaxWidth is smaller.
            int activeItemWidth = Math.min(width - (this.itemMinWidth * inactiveCount), Math.min(activeWidth, this.activeItemMaxWidth));
            int remaining = width - activeItemWidth;
            int inactiveItemWidth = Math.min(remaining / (inactiveCount == 0 ? 1 : inactiveCount), this.itemMaxWidth);
            // Example: width 1000, four visible items, an active width of 200 and a cap of 168
            // give remaining 800, 168 for each inactive item and extra 296; the loop adds at most
            // one pixel per visible child, so the row can be narrower than the width offered.
            int extra = remaining - (inactiveCount * inactiveItemWidth);
            for (int i = 0; i < childCount; i++) {
                int childWidth = 0;
                if (getChildAt(i).getVisibility() != View.GONE) {
                    childWidth = i == getSelectedItemPosition() ? activeItemWidth : inactiveItemWidth;
                    if (extra > 0) {
                        childWidth++;
                        extra--;
                    }
                }
                this.childWidths.add(childWidth);
            }
        }
        int totalWidth = 0;
        // Each width is imposed with an EXACTLY spec and copied into the child's layout params;
        // the summed width, not the offered one, becomes this view's width.
        while (index < childCount) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                child.measure(View.MeasureSpec.makeMeasureSpec(this.childWidths.get(index), View.MeasureSpec.EXACTLY), heightSpec);
                child.getLayoutParams().width = child.getMeasuredWidth();
                totalWidth += child.getMeasuredWidth();
            }
            index++;
        }
        setMeasuredDimension(totalWidth, height);
    }

    @Override // com.google.android.material.navigation.NavigationBarMenuView
    public NavigationBarItemView createNavigationBarItemView(Context context) {
        // Each menu item is built as a NavigationItemView, which supplies the bottom-navigation
        // layout and margin.
        return new NavigationItemView(context);
    }

    /**
     * Takes effect on the next measure pass; this setter requests no new layout itself.
     */
    public void setItemHorizontalTranslationEnabled(boolean enabled) {
        this.itemHorizontalTranslationEnabled = enabled;
    }

    public NavigationMenuView(Context context) {
        super(context);
        // Wraps its content and centers itself inside a FrameLayout parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        setLayoutParams(layoutParams);
        Resources resources = getResources();
        this.itemMaxWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        this.itemMinWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        this.activeItemMaxWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        this.activeItemMinWidth = resources.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }
}
