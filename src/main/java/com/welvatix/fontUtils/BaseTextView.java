/*
 * TextView that draws its text twice per frame to give it an outline. It first draws a stroke of
 * borderWidth in borderColor with the stored shadow, then draws the fill in textColor with no
 * shadow on top. Outline width, outline color and shadow come from TextViewOutline XML attributes
 * at construction or from the setters. setTextColor and setShadowLayer are overridden to record
 * their values, because each draw pass overwrites the paint and must restore them.
 */
package com.welvatix.fontUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.R;

public class BaseTextView extends TextView {

    private int borderWidth;
    private int borderColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    /**
     * Color for the fill pass, kept separately because the outline pass replaces the view's
     * current text color with borderColor.
     */
    private int textColor;

    public BaseTextView(Context context) {
        super(context);
        setAttributes(null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(attrs);
    }

    /**
     * Calls super.setTextColor and super.setShadowLayer rather than the overrides, so the saved
     * textColor and shadow fields are not replaced by the outline values.
     */
    private void applyOutline() {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        super.setTextColor(borderColor);
        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * Clearing the shadow here means the shadow is drawn only under the outline pass, not a second
     * time under the fill.
     */
    private void applyFill() {
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.setTextColor(textColor);
        super.setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Runs after the TextView constructor, so getCurrentTextColor already reflects any color
     * resolved from XML or style. The border is reset to 0 before attributes are read.
     */
    private void setAttributes(AttributeSet attrs) {

        borderWidth = 0;
        borderColor = 0;
        textColor = getCurrentTextColor();

        if (attrs != null) {

            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewOutline);

            if (a.hasValue(R.styleable.TextViewOutline_outlineSize)) {
                // getDimension returns pixels as a float, and the cast truncates it, so 2.75px
                // becomes a 2px stroke.
                setBorderWidth((int) a.getDimension(R.styleable.TextViewOutline_outlineSize, 0));
            }

            if (a.hasValue(R.styleable.TextViewOutline_outlineColor)) {
                setBorderColor(a.getColor(R.styleable.TextViewOutline_outlineColor, 0));
            }

            // If any one shadow attribute is present, all four are read and missing ones default
            // to 0. For example, setting only shadowColor yields a shadow with radius 0 and no
            // offset.
            if (a.hasValue(R.styleable.TextViewOutline_shadowRadius) ||
                    a.hasValue(R.styleable.TextViewOutline_shadowDx) ||
                    a.hasValue(R.styleable.TextViewOutline_shadowDy) ||
                    a.hasValue(R.styleable.TextViewOutline_shadowColor)) {

                setShadowRadius(a.getFloat(R.styleable.TextViewOutline_shadowRadius, 0));
                setShadowDX(a.getFloat(R.styleable.TextViewOutline_shadowDx, 0));
                setShadowDY(a.getFloat(R.styleable.TextViewOutline_shadowDy, 0));
                setShadowColor(a.getColor(R.styleable.TextViewOutline_shadowColor, 0));
            }
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowDX(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setShadowDY(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    /**
     * Stores the shadow so that the outline pass can reapply it on every draw, since the fill pass
     * clears the real shadow layer each time.
     */
    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
    }

    /**
     * The outline is drawn first and the fill second. The fill then covers the inner half of the
     * centred stroke, leaving the outer half visible as the border.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        applyOutline();
        super.onDraw(canvas);

        applyFill();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
