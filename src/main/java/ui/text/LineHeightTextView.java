/*
 * Text view that applies the line height from its text appearance whenever the theme flag
 * textAppearanceLineHeightEnabled resolves true, which is the default when the flag is not set.
 * The constructor defers to a line height set on the view itself, and setTextAppearance reapplies
 * the value from each new appearance; both read it through resolveDimensionPixelSize.
 */
package ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import dev.master.amfiveg.vpn.R;

public class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        // The Material theme overlay is applied before super, so getContext() below returns the
        // wrapped context rather than the one passed in.
        super(MaterialThemeOverlay.wrap(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        if (MaterialAttributes.resolveBoolean(themedContext, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themedContext.getTheme();
            TypedArray viewAttributes = theme.obtainStyledAttributes(attributeSet, R.styleable.LineHeightTextView, android.R.attr.textViewStyle, 0);
            // Indices 1 and 2 are tried in order as line-height dimensions, while index 0 holds a
            // text appearance resource id.
            boolean hasLineHeight = resolveDimensionPixelSize(themedContext, viewAttributes, 1, 2) != -1;
            viewAttributes.recycle();
            if (!hasLineHeight) {
                TypedArray appearanceAttributes = theme.obtainStyledAttributes(attributeSet, R.styleable.LineHeightTextView, android.R.attr.textViewStyle, 0);
                // A result of -1 means no text appearance was set, so nothing is applied.
                int resourceId = appearanceAttributes.getResourceId(0, -1);
                appearanceAttributes.recycle();
                if (resourceId != -1) {
                    applyLineHeight(theme, resourceId);
                }
            }
        }
    }

    /**
     * Returns the first non-negative dimension found at the given indices,
     * resolving theme attribute references, or -1 if there is none.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... indices) {
        int dimension = -1;
        // The loop stops at the first index that yields a value of 0 or more.
        for (int position = 0; position < indices.length && dimension < 0; position++) {
            int index = indices[position];
            TypedValue typedValue = new TypedValue();
            // Plain values are read directly, giving -1 when absent; a theme attribute reference
            // is resolved through the context's theme, using the attribute id held in
            // typedValue.data.
            if (!typedArray.getValue(index, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
                dimension = typedArray.getDimensionPixelSize(index, -1);
            } else {
                TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                dimension = themeAttributes.getDimensionPixelSize(0, -1);
                themeAttributes.recycle();
            }
        }
        return dimension;
    }

    @Override // androidx.appcompat.widget.AppCompatTextView
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Reapplies the line height from the new appearance after each change, replacing any
        // earlier one.
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    public final void applyLineHeight(Resources.Theme theme, int resId) {
        Context context = getContext();
        TypedArray appearanceAttributes = theme.obtainStyledAttributes(resId, R.styleable.LineHeightTextView);
        int lineHeight = resolveDimensionPixelSize(context, appearanceAttributes, 1, 2);
        appearanceAttributes.recycle();
        // Zero is a valid height and is applied; the value is skipped only when it is -1, meaning
        // neither index held a dimension.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
