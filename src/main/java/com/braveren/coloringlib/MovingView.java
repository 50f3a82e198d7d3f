/*
 * Slides a view off the bottom of the screen and back with translate animations, and toggles its
 * visibility and the clickability of it and any registered children. The screen height given at
 * construction sets the distance of each slide, the duration applies to every later animation, and
 * a listener set beforehand is attached to the next animation only.
 */
package com.braveren.coloringlib;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class MovingView {
    private int screenSizeY;
    private ArrayList<View> childViews;
    private View mainView;
    private Animation.AnimationListener listener;
    private int duration=1000;

    /**
     * Starts hidden and not clickable; children added afterwards keep their own clickability until
     * Disable or Enable is called again.
     */
    public MovingView(View mainView, Point screenSize){
        this.screenSizeY=screenSize.y;

        this.childViews=new ArrayList<>();

        this.mainView=mainView;
        Disable();
        Hide();
    }

    public void AddChild(View child){
        this.childViews.add(child);
    }

    public void Disable(){
        this.mainView.setClickable(false);
        for (View child : this.childViews) {
            child.setClickable(false);
        }
    }

    public void Enable(){
        this.mainView.setClickable(true);
        for (View child : this.childViews) {
            child.setClickable(true);
        }
    }

    public void Show(){
        this.mainView.setVisibility(View.VISIBLE);
    }

    public void Hide(){
        this.mainView.setVisibility(View.INVISIBLE);
    }

    /**
     * Moves from the view's own place down by the full screen height in pixels, e.g. 1920 px on a
     * 1920-pixel-tall screen; fill-after keeps it drawn at that end position.
     */
    public void MoveDown(){
        StartAnim(new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.ABSOLUTE,
                screenSizeY)
        );
    }

    /**
     * Starts one screen height below and ends at the view's own place, reversing MoveDown.
     */
    public void MoveUp(){
        StartAnim(new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,
                TranslateAnimation.ABSOLUTE,
                screenSizeY,
                TranslateAnimation.RELATIVE_TO_SELF,
                0.0f)
        );
    }

    public void SetListener(Animation.AnimationListener listener){
        this.listener=listener;
    }

    public void setDuration(int duration){
        this.duration=duration;
    }

    private void StartAnim(Animation anim){
        anim.setDuration(this.duration);
        anim.setFillAfter(true);

        // the listener is used for a single animation only
        if (listener!=null){
            anim.setAnimationListener(listener);
            listener=null;
        }

        this.mainView.startAnimation(anim);
    }
}
