/*
 * Draws a circular slider: a track arc from startAngle to endAngle, a progress arc up to the
 * current angle, a round knob on the track, and the current value as centred text. Degrees count
 * clockwise from the top, because toRadians and onDraw both add 270 to reach Android's canvas
 * angles, which start at three o'clock. init reads the XML attributes, builds the paints and
 * derives angle, angleRadians and text from initPosition. onMeasure then fixes the square size and
 * radii and places the knob, and onDraw paints around the translated centre. setValue and
 * setInitPosition move the shared angle fields and, like setMax, refresh the text and knob and
 * redraw; only angleRadians survives a saved state.
 */
package com.welvatix.xpresso;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class CircularProgressBar extends View {

    /**
     * Half the measured side; onDraw translates the canvas by it so that (0,0) is the view centre.
     */
    private float radius;
    private Paint arcPaint;

    private Paint progressPaint;

    /**
     * Track radius, radius minus thumbRadius, so the knob circle stays inside the view; it is 0
     * until onMeasure runs.
     */
    private float arcRadius;
    private Float arcWidth;
    private int arcColor;
    private RectF arcRect = new RectF();
    private int innerColor;
    private boolean pressed = false;

    /**
     * Value that sits at endAngle; 100 unless the maxValue attribute or setMax changes it.
     */
    private int max = 100;

    /**
     * Value shown in the middle, stored as a string by setValueText and parsed back by getValue.
     */
    private String text;
    private int textSize;
    private int textColor;
    private Paint textPaint;
    private int initPosition = -1;

    /**
     * The position is passed to toRadians as a degree count and shown unchanged as text;
     * radiansToDegrees then returns the same number for any non-negative position, e.g. 90 becomes
     * 2π and then 90 again.
     */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        setValueText(this.initPosition);
        this.angleRadians = toRadians(this.initPosition);
        this.angle = radiansToDegrees(angleRadians);
        // computeKnobPosition scales by arcRadius, so before the first measure the knob sits at
        // the centre until onMeasure recomputes it.
        updateKnobPosition();
        this.invalidate();
    }

    private boolean isAnimating = false;

    public int getMaxValue() {
        return max;
    }

    /**
     * Parses the displayed text, so it returns what the last setValueText call stored as a whole
     * number; e.g. setValue(30.4f) with max 100 on 0..360 stores angle 109 and text 30.
     */
    public int getValue() {
        return Integer.valueOf(text);
    }


    public interface OnSeekBarChangeListener {

    }

    /**
     * Knob angle in canvas radians, the degree position plus 270 converted; the only value kept in
     * the saved state.
     */
    private float angleRadians;
    private int endAngle = 0;
    private int endAngleCache = 0;

    private Paint thumbPaint;
    private Paint innerPaint;
    private float thumbRadius;

    private int progressColor;
    /**
     * Knob centre relative to the view centre, recomputed from angleRadians by updateKnobPosition
     * and read by onDraw.
     */
    private float[] knobPosition;
    private boolean clockwise = false;
    /**
     * Current position in degrees, clockwise from the top; onDraw sweeps the progress arc from
     * startAngle to it.
     */
    private int angle = 360;

    private SweepGradient shader;
    /**
     * Replaced in readAttributes by the startAngle attribute, default 0, before anything is drawn.
     */
    private int startAngle = 270;

    private OnSeekBarChangeListener seekListener;

    private RectF innerRect = new RectF();
    private int thumbColor;

    private boolean showText = true;


    public CircularProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private Rect textBounds = new Rect();

    /**
     * When an attribute is absent the defaults are an arc width of 15, a thumb radius of 8, max
     * 100, a text size of 25 px, start 0, end 360 and visible text. Colours are strings run
     * through Color.parseColor. A missing or unparsable colour becomes transparent for the
     * progress and track arcs, and cyan for the inner circle and the text. The thumb becomes dark
     * grey when its colour is absent, but cyan when it cannot be parsed.
     */
    private void readAttributes(TypedArray a) {
        arcWidth = a.getDimension(
                R.styleable.CircularProgressBar_arcWidth,
                15.0f);

        thumbRadius = a.getDimension(
                R.styleable.CircularProgressBar_thumbRadius,
                8.0f);

        max = a.getInteger(
                R.styleable.CircularProgressBar_maxValue, 100);

        String progressColor = a.getString(R.styleable.CircularProgressBar_progressColor);
        String arcColor = a.getString(R.styleable.CircularProgressBar_arcColor);
        String innerColor = a.getString(R.styleable.CircularProgressBar_innerColor);
        String thumbColor = a.getString(R.styleable.CircularProgressBar_thumbColor);


        String textColor = a.getString(R.styleable.CircularProgressBar_textColor);
        textSize = a.getDimensionPixelSize(R.styleable.CircularProgressBar_textSize, 25);
        initPosition = a.getInteger(R.styleable.CircularProgressBar_initPosition, 0);

        startAngle = a.getInteger(R.styleable.CircularProgressBar_startAngle, 0);
        endAngle = a.getInteger(R.styleable.CircularProgressBar_endAngle, 360);

        showText = a.getBoolean(R.styleable.CircularProgressBar_showText, true);

        endAngleCache = endAngle;

        // Positions before the start, below 0, are raised to 0, which sits at startAngle.
        if(initPosition < 0) {
            initPosition = 0;
        }

        if (progressColor != null) {
            try {
                this.progressColor = Color.parseColor(progressColor);
            } catch (IllegalArgumentException e) {
                this.progressColor = Color.TRANSPARENT;
            }
        } else {
            this.progressColor = Color.TRANSPARENT;
        }

        if (arcColor != null) {
            try {
                this.arcColor = Color.parseColor(arcColor);
            } catch (IllegalArgumentException e) {
                this.arcColor = Color.TRANSPARENT;
            }
        } else {
            this.arcColor = Color.TRANSPARENT;
        }

        if (innerColor != null) {
            try {
                this.innerColor = Color.parseColor(innerColor);
            } catch (IllegalArgumentException e) {
                this.innerColor = Color.CYAN;
            }
        } else {
            this.innerColor = Color.CYAN;
        }

        if (thumbColor != null) {
            try {
                this.thumbColor = Color.parseColor(thumbColor);
            } catch (IllegalArgumentException e) {
                this.thumbColor = Color.CYAN;
            }
        } else {
            this.thumbColor = Color.DKGRAY;
        }

        if (textColor != null) {
            try {
                this.textColor = Color.parseColor(textColor);
            } catch (IllegalArgumentException e) {
                this.textColor = Color.CYAN;
            }
        } else {
            this.textColor = Color.CYAN;
        }

    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircularProgressBar, defStyle, 0);

        readAttributes(a);

        // The TypedArray is recycled right after readAttributes, so every attribute has to be read
        // inside that call.
        a.recycle();


        // Set up the paint objects
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setShader(shader);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth); //Set width as per the argument supplied

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.CYAN);
        borderPaint.setAlpha(204);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStrokeWidth(thumbRadius + 10);

        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStrokeWidth(thumbRadius);
        innerPaint.setColor(innerColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(arcWidth); //Set width as per the argument supplied

        Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);



        // computeSweepAngle adds 90 and this removes it, leaving startAngle plus
        // (endAngle - startAngle) * position / max; e.g. position 25 of 100 on 0..360 gives
        // 180 - 90 = 90 degrees. Position 0 gives startAngle, max and above endAngle.
        angle = (int) computeSweepAngle(initPosition);
        angle = startAngle + angle - 90;
        if(angle > endAngle) {
            angle = endAngle;
        }

        int touchAngle = angle > endAngle ? endAngle : angle;


        // Converts the clamped degree position into the canvas radians used for the knob and the
        // saved state.
        angleRadians = toRadians(touchAngle);


        // Maps the angle to max * (angle - startAngle) / (endAngle - startAngle), rounded; e.g.
        // 90 on 0..360 with max 100 gives 25. An angle equal to startAngle gives 0.
        setValueText(angleToValue(angle));

        // Requests a draw; the knob itself is placed by onMeasure, which the layout pass runs
        // before the first onDraw.
        invalidate();

    }

    /**
     * Computed in double; position 0 returns 90 without dividing, and at least max the full sweep.
     */
    private double computeSweepAngle(int position) {
        if(position == 0) {
            return 90;
        } else {
            // Positions above max are capped; e.g. 50 of 100 on 0..180 gives a ratio of 2 and a
            // sweep of 90 + 90 = 180, and 150 of 100 acts as 100, giving 180 + 90 = 270.
            double arcRatio = (double)max / Math.min(position, max);
            double sweepAngle = (endAngle - startAngle) / arcRatio;
            sweepAngle+=90;
            return sweepAngle;
        }
    }

    private float toRadians(int angle) {
        // Adds 270 so that 0 degrees, which Android's canvas puts at three o'clock with y pointing
        // down, lands at the top; e.g. 90 becomes 360 degrees, or 2π, the three o'clock position.
        return (float) ((angle + 270) * Math.PI * 2 / 360);
    }

    private int valueToAngle(float value) {
        //50 -> 180deg
        //value -> angle

        //value*2 -> 360deg // Quick Math

        float ratio = (endAngle - startAngle)/value;
        return (int)(max / ratio);
    }

    /**
     * Inverse of toRadians: removes the 270 offset and adds 360 to negative results; e.g. 2π gives
     * 360 - 270 = 90. Rounded, so that a float just under a whole degree keeps that degree.
     */
    private int radiansToDegrees(float radians) {
        float unnormalized = (float) (radians / (Math.PI * 2));
        // A negative input is shifted by one full turn; e.g. 3π/2 gives 0.75, and 0.75 × 360 − 270
        // = 0.
        float normalized = unnormalized < 0 ? unnormalized + 1 : unnormalized;
        int degree = Math.round(normalized * 360 - 270);
        return degree < 0 ? degree + 360 : degree;
    }

    /**
     * Turns the canvas angle into x and y on the track circle, relative to the centre; e.g. 3π/2
     * with arcRadius 100 gives about (0, −100), the top.
     */
    private float[] computeKnobPosition(float angle) {
        double x = arcRadius * Math.cos(angle);
        double y = arcRadius * Math.sin(angle);
        return new float[]{(float) x, (float) y};
    }

    private int angleToValue(float angle) {
        // When angle equals startAngle, delta is 0 and the float ratio is infinite, so max divided
        // by it rounds to 0 instead of throwing.
        float delta = (angle - startAngle);
        float ratio = (endAngle - startAngle)/delta;
        return Math.round(max / ratio);
    }

    private void updateKnobPosition() {
        knobPosition = computeKnobPosition(angleRadians);
    }

    private void setValueText(int value) {
        this.text = String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Moves the origin to the view centre, since arcRect and knobPosition are both centred on
        // (0,0).
        canvas.translate(radius, radius);


        // Full track from startAngle to endAngle, with the same 270-degree shift that toRadians
        // applies.
        canvas.drawArc(arcRect, startAngle + 270, endAngle - startAngle, false, arcPaint);
        // Progress arc from startAngle to angle, its sweep capped at the full span when angle lies
        // past endAngle.
        canvas.drawArc(arcRect, startAngle + 270, angle > endAngle ? endAngle - startAngle : angle - startAngle, false, progressPaint);

        canvas.drawCircle(knobPosition[0], knobPosition[1], thumbRadius, thumbPaint);
        // Inner circle in innerColor, 1/1.2 of the thumb radius, drawn over the thumb so that a
        // ring of thumbColor shows.
        canvas.drawCircle(knobPosition[0], knobPosition[1], (float)(thumbRadius / 1.2), innerPaint);

        // The bounds are measured even when the text is hidden. Half their height moves the
        // baseline down so the digits sit vertically centred, while half the measured width
        // centres them horizontally.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        if (showText)
            canvas.drawText(text, arcRect.centerX() - textPaint.measureText(text) / 2, arcRect.centerY() + textBounds.height() / 2, textPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the smaller of the two default sizes so the view is square; e.g. 300 × 400 gives
        // 300, a radius of 150 and, with thumb radius 8, a track radius of 142.
        int min = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(min, min);

        this.radius = min * 0.5f;
        this.arcRadius = this.radius - thumbRadius;
        this.arcRect.set(-arcRadius, -arcRadius, arcRadius, arcRadius);
        this.innerRect.set(-arcRadius / 2, -arcRadius / 2, arcRadius / 2, arcRadius / 2);
        // The knob moves with the new radius, because computeKnobPosition scales by arcRadius.
        updateKnobPosition();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState, with the parent's state under "parent".
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("parent");
        super.onRestoreInstanceState(superState);
        this.angleRadians = bundle.getFloat("angle");
        // Only the radians were saved, so the degree angle and the text are rebuilt from them
        // using the current max and angle range.
        this.angle = radiansToDegrees(this.angleRadians);
        setValueText(angleToValue(angle));
        updateKnobPosition();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("parent", superState);
        bundle.putFloat("angle", angleRadians);
        return bundle;
    }

    public void setMax(int max) {
        this.max = max;
        // The angle stays where it is and only the text is recomputed; e.g. angle 180 on 0..360
        // reads 50 with max 100 and 100 after setMax(200).
        setValueText(angleToValue(angle));
        updateKnobPosition();
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }

    /**
     * 0 and max pin the knob exactly to the start and end angles.
     */
    public void setValue(float value) {
        if (value == 0) {
            this.angle = startAngle;
        } else if (value == max) {
            this.angle = endAngle;
        } else {
            // Other values scale linearly and are rounded to a whole degree; e.g. 30 of 120 on
            // 0..360 gives 0 + round(360 × 30 / 120) = 90.
            this.angle = startAngle + Math.round((endAngle - startAngle) * value / max);
        }
        this.angleRadians = toRadians(angle);
        // The text is derived back from the rounded angle rather than from value, so any fraction
        // is dropped; 30 of 120 gives angle 90 and then text 30.
        setValueText(angleToValue(angle));

        updateKnobPosition();
        invalidate();

    }

}
