package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A zone's number label, WIDTH pixels square at scale 1, placed over the picture by
 * Coloring.updateNumbers. A disabled label (its zone coloured) stays hidden until enabled again.
 */
public class NumberView extends TextView {

    public static final int WIDTH = 100;

    private final float startScale;
    private final Point coord;
    private boolean active;

    public NumberView(Context context, float startScale, String text, short centerX, short centerY) {
        super(context);
        this.startScale = startScale;
        this.coord = new Point(centerX, centerY);
        setLayoutParams(new RelativeLayout.LayoutParams(WIDTH, WIDTH));
        // Laid out at its size at once: updateNumbers centres it by its width before the parent's
        // next layout.
        layout(0, 0, WIDTH, WIDTH);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, WIDTH * 0.6f);
        setText(text);
    }

    public void enable() {
        active = true;
        setVisibility(View.VISIBLE);
    }

    public void disable() {
        active = false;
        setVisibility(View.INVISIBLE);
    }

    public boolean isActive() {
        return active;
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        if (active) setVisibility(View.VISIBLE);
    }

    public float getStartScale() {
        return startScale;
    }

    public Point getCoord() {
        return coord;
    }
}
