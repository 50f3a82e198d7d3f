/*
 * Holds one palette button's fill color, label text color and enabled flag; SelectionPalette reads
 * them when binding an item and flips enabled when a color is disabled or the palette is reset.
 */
package com.braveren.coloringlib.model;

/**
 * Model for color palette button info.
 */
public class ColorButtonModel {
    private int color;
    private int txtColor;
    private boolean enabled;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
