package com.belrovel.airplaneotp.totp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the part of the time step that remains as a pie, full at phase 1 and gone at phase 0.
 */
public class CountdownIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double mPhase;

    public CountdownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setPhase(double phase) {
        mPhase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = (float) (mPhase * 360);
        // Angles run clockwise from three o'clock, so 270 is the top and the wedge always ends
        // there. For example, phase 0.25 sweeps 90 degrees, from 180 to 270.
        canvas.drawArc(0, 0, getWidth(), getHeight(), 270 - sweep, sweep, true, mPaint);
    }
}
