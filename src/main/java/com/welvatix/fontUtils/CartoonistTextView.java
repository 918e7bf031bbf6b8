/*
 * Outlined text view that uses the typeface loaded through TypefaceCache from the asset path
 * fonts/cartoonist_kooky.ttf.
 */
package com.welvatix.fontUtils;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.TypefaceCache;

public class CartoonistTextView extends BaseTextView {

    public CartoonistTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public CartoonistTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public CartoonistTextView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    /**
     * Runs after the base constructor, so it replaces any typeface the TextView took from XML
     * attributes or style.
     */
    private void applyTypeface() {
        setTypeface(TypefaceCache.getTypeface(getContext(),
                "fonts/cartoonist_kooky.ttf"));
    }

}
