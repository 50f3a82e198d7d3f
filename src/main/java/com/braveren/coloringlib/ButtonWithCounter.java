/*
 * Wraps an image button, a counter label with its background image, and their shared parent view,
 * so callers drive selection, an inactive look, a numeric counter and visibility through one
 * object. Selection state lives in the button itself, while the active flag and the count are kept
 * here and pushed to the views by each setter.
 */
package com.braveren.coloringlib;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ButtonWithCounter {

    private View parent;
    private ImageButton btn;
    private ImageView counterBack;
    private TextView counterTxt;
    /**
     * Starts at zero and every change is written straight to the label by updCounter; as a short
     * it wraps past 32767 to -32768 and below -32768 to 32767.
     */
    private short count=0;

    private boolean active;

    /**
     * Set by disableCounter and cleared by enableCounter; only the no-argument decCount reads it.
     */
    private boolean noCounter;

    private final static float ALPHA_INACTIVE=0.5f;

    public ButtonWithCounter(View parent, ImageButton btn, ImageView back, TextView counter){
        this.parent=parent;
        this.btn=btn;
        this.counterBack=back;
        this.counterTxt=counter;
        active=true;
        noCounter=false;
    }

    public boolean isSelected(){return this.btn.isSelected();}

    public void setSelected(){
        this.btn.setSelected(true);
    }

    public void setUnselected(){
        this.btn.setSelected(false);
    }

    public void setActive(){
        this.active=true;
        this.btn.setAlpha(1f);
    }

    public void setInactive(){
        this.active=false;
        this.btn.setAlpha(ALPHA_INACTIVE);
    }

    public boolean isActive(){return active;}

    public short getCount(){return count;}

    public void setCount(short count){
        this.count=count;
        updCounter();
    }

    public void incCount(){
        this.count++;
        updCounter();
    }
    public void incCount(short add){
        this.count+=add;
        updCounter();
    }
    /**
     * Does nothing while the counter is disabled, so the stored count stays as it was; every other
     * count method changes it regardless of this flag.
     */
    void decCount(){
        if (!noCounter) {
            this.count--;
            updCounter();
        }
    }
    public void decCount(short dec){
        this.count-=dec;
        updCounter();
    }

    private void updCounter(){
        this.counterTxt.setText(String.valueOf(this.count));
    }

    /**
     * Also turns off clicks on the parent so the invisible area does not react to touches.
     */
    public void hide(){
        this.parent.setVisibility(View.INVISIBLE);
        this.parent.setClickable(false);
    }

    public void show(){
        this.parent.setVisibility(View.VISIBLE);
        this.parent.setClickable(true);
    }

    public void disableCounter(){
        this.counterTxt.setVisibility(View.INVISIBLE);
        this.counterBack.setVisibility(View.INVISIBLE);
        this.noCounter=true;
    }

    public void enableCounter(){
        this.counterTxt.setVisibility(View.VISIBLE);
        this.counterBack.setVisibility(View.VISIBLE);
        this.noCounter=false;
    }

    public boolean isNoCounter(){return this.noCounter;}
}
