/*
 * Stand-in for com.github.angads25.toggle.widget.LabeledSwitch (angads25's toggle). The registry
 * here serves no build of it, so this is a small replacement written from the app's calls: a switch
 * drawn as a pill with a thumb and an on/off label. A tap flips it and calls the OnToggledListener;
 * setOn(..) from code does not. The labels come from android:textOn / android:textOff, the starting
 * state from android:checked.
 */
package com.github.angads25.toggle.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private static final int OFF_COLOR = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int onColor;
    private CharSequence textOn = "ON";
    private CharSequence textOff = "OFF";
    /** 0 = thumb at the off end, 1 = at the on end. */
    private float thumbPosition;
    private ValueAnimator thumbAnimator;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Sorted attribute ids, as obtainStyledAttributes needs them.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.checked, android.R.attr.textOn, android.R.attr.textOff});
            isOn = a.getBoolean(0, false);
            thumbPosition = isOn ? 1f : 0f;
            if (a.hasValue(1)) {
                textOn = a.getText(1);
            }
            if (a.hasValue(2)) {
                textOff = a.getText(2);
            }
            a.recycle();
        }
        TypedValue accent = new TypedValue();
        onColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.parseColor("#009688");
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(12));
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setOn(boolean on) {
        super.setOn(on);
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
            thumbAnimator = null;
        }
        thumbPosition = on ? 1f : 0f;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** A tap (or any click) flips the switch, then tells the listener. */
    @Override
    public boolean performClick() {
        isOn = !isOn;
        animateThumb();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        super.performClick();
        return true;
    }

    private void animateThumb() {
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(thumbPosition, isOn ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            thumbPosition = (float) a.getAnimatedValue();
            invalidate();
        });
        thumbAnimator = animator;
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float label = Math.max(textPaint.measureText(String.valueOf(textOn)),
                textPaint.measureText(String.valueOf(textOff)));
        int height = (int) dp(32);
        int width = (int) (height + label + dp(16));
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = bounds.height() / 2f;
        paint.setColor(isOn ? onColor : OFF_COLOR);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        // The thumb sits at the end the switch is on: right for on, left for off.
        float inset = dp(3);
        float thumbRadius = radius - inset;
        float travel = bounds.width() - 2 * radius;
        float thumbX = bounds.left + radius + travel * thumbPosition;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, bounds.centerY(), thumbRadius, paint);

        // The label fills the part of the pill the thumb leaves free.
        CharSequence label = isOn ? textOn : textOff;
        float labelX = isOn ? (bounds.left + thumbX - thumbRadius) / 2f
                : (thumbX + thumbRadius + bounds.right) / 2f;
        float labelY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(label), labelX, labelY, textPaint);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
