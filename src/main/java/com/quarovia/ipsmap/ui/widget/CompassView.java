/*
 * Draws a single red line from the view's centre. update only stores the heading and strength and
 * does not redraw. The new needle appears only after the view is next invalidated.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Compass needle of the calibration dialog: points along the heading, its length shows the
 * signal strength.
 */
public class CompassView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degree;
    private float strength;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6);
        setMinimumHeight(200);
    }

    public void update(float degree, float strength, List<Integer> counts) {
        this.degree = degree;
        this.strength = strength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The length is strength taken as a percentage of the shorter half-size, clamped to
        // 20%–100%. In a 400x300 view, strength 50 gives 150*0.5 = 75px, 10 gives 30px and 150
        // gives 150px.
        float len = Math.min(cx, cy) * Math.max(0.2f, Math.min(1f, strength / 100f));
        double rad = Math.toRadians(degree);
        // Degrees run clockwise from straight up because x uses sin and y subtracts cos: 90 points
        // right and 180 points down.
        canvas.drawLine(cx, cy, cx + (float) (len * Math.sin(rad)), cy - (float) (len * Math.cos(rad)), paint);
    }
}
