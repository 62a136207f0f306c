package com.ixdanix.spilsdk.utils.views.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box view drawn as a box: outlined grey when unticked, filled with a white tick when
 * ticked, faded when disabled. A click toggles it while it is clickable and enabled; the listener
 * hears every change of state.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF1E5AA8;
    private static final int UNCHECKED_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state; the look has no animation, so animate only keeps the callers' signature. */
    public void setChecked(boolean checked, boolean animate) {
        // With no change there is no redraw and no listener call, so setting the current state
        // again is silent.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick(), so an OnClickListener already sees the new
        // state.
        if (isClickable() && isEnabled()) {
            setChecked(!checked, true);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is a square with the shorter side, drawn from the top-left corner.
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the side, at least 2 px: a 48 px view gets a 4 px stroke.
        float stroke = Math.max(2f, size / 12f);
        paint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        if (!isEnabled()) {
            // This comes after setColor, because setColor also sets the alpha from the colour.
            paint.setAlpha(128);
        }
        paint.setStrokeWidth(stroke);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        // The box is inset by half the stroke so the outline stays inside the view: with size 48
        // and stroke 4, the box spans 2 to 46.
        canvas.drawRect(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2, paint);
        if (checked) {
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            tick.reset();
            // The tick's points are fractions of the side: with size 100 they are (22,52), (42,72)
            // and (78,30).
            tick.moveTo(size * 0.22f, size * 0.52f);
            tick.lineTo(size * 0.42f, size * 0.72f);
            tick.lineTo(size * 0.78f, size * 0.30f);
            canvas.drawPath(tick, paint);
        }
    }
}
