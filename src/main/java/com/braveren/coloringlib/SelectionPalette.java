/*
 * Shows a palette of colors as one horizontally scrolling row on a RecyclerView. initPalette must
 * run first because it creates the adapter that most other methods call into. The adapter keeps
 * every holder it has created plus a pointer to the selected one, so selecting, disabling and
 * resetting change those holders directly as well as the ColorButtonModel list. A tap selects a
 * swatch and passes its view to the PaletteListener. Disabling marks the model and swaps the
 * swatch for its mark when a holder is bound to that position; skipping moves to the next enabled
 * color, wrapping to the start, and finishes in onBindViewHolder when that position has no holder
 * yet.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveren.coloringlib.model.ColorButtonModel;

import java.util.ArrayList;

public class SelectionPalette extends RecyclerView{

    /**
     * Size of the color list, used to keep that many item views in the offscreen cache.
     */
    private int countColors;
    private PaletteRVAdapter mAdapter;
    /**
     * Receives each swatch tap; the click handler calls it without a null check, so it must be set
     * before the user can tap.
     */
    private PaletteListener listener;

    public SelectionPalette(Context context) {
        super(context);
    }

    public SelectionPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionPalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initPalette(ArrayList<ColorButtonModel> colors, Context context)
    {
        countColors = colors.size();
        this.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL));
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Sized to the color count so scrolled-off items can stay in the view cache instead of
        // going to the shared pool.
        setItemViewCacheSize(countColors);
        mAdapter = new PaletteRVAdapter(colors);
        // One span in a horizontal grid gives a single row, and the lookup makes every item take
        // that one span.
        GridLayoutManager lLayout = new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        this.setLayoutManager(lLayout);
        this.setAdapter(mAdapter);
    }
    public void setPaletteListener(PaletteListener listener)
    {
        this.listener=listener;
    }
    /**
     * Returns the selected swatch's color from its view tag, or Color.TRANSPARENT before
     * initPalette or when nothing is selected.
     */
    public int getCurrColor(){
        if (mAdapter==null)
            return Color.TRANSPARENT;
        return mAdapter.getCurrItemTag();
    }
    /**
     * Re-enables every model and every created holder, clears the selection and scrolls back to
     * the first color.
     */
    public void resetPalette(){
        if (mAdapter==null)
            return;
        mAdapter.resetItems();
        scrollToPosition(0);
    }
    /**
     * Clears the selection without disabling the color, so that swatch becomes tappable again.
     */
    public void dropCurrButton(){
        if (mAdapter.currItem==null)
            return;
        mAdapter.currItem.setInactive();
        mAdapter.currItem=null;
    }
    /**
     * Disables the selected color with the scale animation on its mark, then selects the next
     * enabled color after it.
     */
    public void skipDisableCurrColor(){
        if (mAdapter.currItem==null)
            return;
        mAdapter.skipCurrItem(AnimationUtils.loadAnimation(getContext(), R.anim.one_scale));
    }
    public void disableCurrButton(){
        if (mAdapter.currItem==null)
            return;
        mAdapter.disableCurrItem(AnimationUtils.loadAnimation(getContext(), R.anim.one_scale));
    }
    /**
     * Disable button by index
     * */
    public void disableButton(short index){
        // index is an adapter position; the model is marked disabled even if no holder shows it,
        // so onBindViewHolder disables it when it appears.
        mAdapter.disableItem(index, AnimationUtils.loadAnimation(getContext(), R.anim.one_scale));
    }
    /**
     * Same as disableButton but without the animation.
     */
    public void disableButtonSilent(short index){
        mAdapter.disableItem(index);
    }

    /**
     * The ImageView passed on a tap carries the swatch's color int as its tag.
     */
    public interface PaletteListener {
        void onButtonClick(ImageView imageView);
    }

    public class PaletteRVAdapter extends RecyclerView.Adapter<PaletteRVAdapter.ViewHolder> {
        private final int itemLayout;
        /**
         * Every holder ever created, in creation order; searched by holderAt and walked by
         * resetItems.
         */
        private ArrayList<ViewHolder> holders;
        private ArrayList<ColorButtonModel> buttons;

        Context context;

        public PaletteRVAdapter(ArrayList<ColorButtonModel> buttons) {
            this.buttons = buttons;
            holders=new ArrayList<>();
            itemLayout = R.layout.coloring_palette_item;
        }
        /**
         * The selected holder, or null when no color is selected.
         */
        private ViewHolder currItem;
        /**
         * Set while skipItem waits for a scroll to bind the target position; setActive does
         * nothing while it is true.
         */
        private boolean skipping=false;

        /**
         * Each new holder starts with an id equal to the number of holders made before it;
         * onBindViewHolder later overwrites it with the bound position.
         */
        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            context = parent.getContext();
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(itemLayout, parent, false);
            ViewHolder holder=new ViewHolder(view, (short) holders.size());
            if (viewType==1)
                holder.isActive=true;
            holders.add(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position>=buttons.size())
                return;
            // Records the bound position so holderAt can find this holder; a recycled holder takes
            // the new position.
            holder.id = (short) position;
            int pixel = buttons.get(position).getColor();
            holder.mImageView.setTag(pixel);
            // mutate gives this item its own drawable state so the color filters below don't tint
            // other items sharing the same background.
            holder.mImageView.getBackground().mutate();
            holder.mChecker.getBackground().mutate();
            holder.mMark.getBackground().mutate();
            holder.mImageView.getBackground().setColorFilter(pixel, PorterDuff.Mode.SRC_IN);
            holder.mChecker.getBackground().setColorFilter(pixel, PorterDuff.Mode.SRC_IN);
            holder.mMark.getBackground().setColorFilter(pixel, PorterDuff.Mode.SRC_IN);
            // Checker and mark are hidden on every bind, and the pending selection and the
            // disabled state are reapplied below.
            holder.mChecker.setVisibility(View.INVISIBLE);
            holder.mMark.setVisibility(View.INVISIBLE);
            // Labels are 1-based: position 0 shows "1".
            holder.txt.setText(position+1+"");
            holder.txt.setTextColor(buttons.get(position).getTxtColor());
            // First bind after a pending skip: the flag is cleared before setActive, which would
            // otherwise return early; if this position is disabled the search continues from the
            // next one.
            if (skipping){
                skipping=false;
                if(buttons.get(position).isEnabled()) {
                    holder.setActive();
                    scrollToPosition(position);
                }
                else
                    skipItem((short) (position+1));
            }
            if (!buttons.get(position).isEnabled())
                holder.setDisabled();
        }

        @Override
        public int getItemCount() {
            return buttons.size();
        }


        /**
         * Looks up a view id by name; returns -1 if the lookup throws, and Resources.getIdentifier
         * itself returns 0 when the name is not found.
         */
        private int getResId(String resName, String resType, Context ctx) {
            int ResID = -1;
            try {
                ResID = ctx.getResources().getIdentifier(resName, resType, context.getPackageName());
            } catch (Exception e) {e.printStackTrace();}
            return ResID;
        }


        /**
         * Holds one swatch: the color image, the selection checker, the disabled mark and the
         * number label, plus its bound position and its enabled and active flags.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            private ImageView mImageView;
            private ImageView mChecker;
            private ImageView mMark;
            private TextView txt;
            private short id;
            private boolean isEnabled;
            private boolean isActive;

            public ViewHolder(View view, short id) {
                super(view);
                mImageView = view.findViewById(getResId("colorPaletteImage", "id", view.getContext()));
                mChecker = view.findViewById(getResId("colorPaletteChecker", "id", view.getContext()));
                mMark = view.findViewById(getResId("colorPaletteMark", "id", view.getContext()));
                txt = view.findViewById(getResId("colorPaletteTxt", "id", view.getContext()));
                // A tap selects this swatch first and only then reports it to the listener.
                mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setActive();
                        listener.onButtonClick(mImageView);
                    }
                });
                isEnabled=true;
                this.id=id;
            }
            /**
             * Unselects the previous holder, shows the checker and makes the swatch unclickable so
             * a second tap on the selected color does nothing.
             */
            public void setActive(){
                if (skipping)
                    return;
                if (currItem!=null){
                    currItem.setInactive();
                }
                mImageView.setClickable(false);
                mImageView.setVisibility(View.VISIBLE);
                mMark.setVisibility(View.INVISIBLE);
                mChecker.setVisibility(View.VISIBLE);
                txt.setVisibility(View.VISIBLE);
                currItem=this;
                isActive=true;
            }
            public void setInactive(){
                mImageView.setClickable(true);
                mImageView.setVisibility(View.VISIBLE);
                mMark.setVisibility(View.INVISIBLE);
                mChecker.setVisibility(View.INVISIBLE);
                txt.setVisibility(View.VISIBLE);
                isActive=false;
            }
            public void setDisabled(){
                disable();
            }
            /**
             * Hides swatch and number and shows the mark; the holder also stops being active, but
             * clearing currItem is left to the caller.
             */
            public void disable(){
                mImageView.setClickable(false);
                mImageView.setVisibility(View.INVISIBLE);
                mMark.setVisibility(View.VISIBLE);
                mChecker.setVisibility(View.INVISIBLE);
                txt.setVisibility(View.INVISIBLE);
                isEnabled=false;
                isActive=false;
            }
            /**
             * Turns the enabled flag back on and shows the plain unselected look.
             */
            public void setEnabled(){
                isEnabled=true;
                setInactive();
            }

            public void playAnimation(Animation animation){
                mMark.startAnimation(animation);
            }

            /**
             * Reads back the color int stored as the image's tag in onBindViewHolder.
             */
            public int getTag(){
                return (int) mImageView.getTag();
            }
        }
        /**
         * Restores the holders first, then the models, so positions bound later also come back
         * enabled.
         */
        public void resetItems(){
            for (ViewHolder vh: holders){
                if (!vh.isEnabled)
                    vh.setEnabled();
                if (vh.isActive)
                    vh.setInactive();
            }
            currItem=null;
            for (ColorButtonModel m:
                 buttons) {
                if (!m.isEnabled())
                    m.setEnabled(true);
            }
        }
        /**
         * Disables the selected holder and clears the selection; its model is not changed here.
         */
        public void disableCurrItem(){
            if (currItem==null)
                return;
            currItem.setDisabled();
            currItem=null;
        }
        public void disableCurrItem(Animation animation){
            if (currItem==null)
                return;
            // The animation plays on the mark, which disabling then makes visible.
            currItem.playAnimation(animation);
            disableCurrItem();
        }
        // Holders are made in the order the list lays them out, so they are found by the
        // position they were last bound to.
        private ViewHolder holderAt(short id){
            for (ViewHolder vh: holders)
                if (vh.id==id)
                    return vh;
            return null;
        }
        /**
         * Marks the model disabled and, if a holder is bound to id, disables that holder at once.
         */
        public void disableItem(short id){
            buttons.get(id).setEnabled(false);
            ViewHolder holder=holderAt(id);
            if (holder!=null)
                holder.disable();
        }
        public void disableItem(short id, Animation animation){
            buttons.get(id).setEnabled(false);
            ViewHolder holder=holderAt(id);
            if (holder!=null) {
                holder.playAnimation(animation);
                holder.setDisabled();
            }
        }
        public void skipCurrItem(Animation animation){
            if (currItem==null)
                return;
            // The next position is taken before disableCurrItem nulls currItem.
            short id= (short) (currItem.id+1);
            currItem.playAnimation(animation);
            disableCurrItem();
            skipItem(id);
        }
        /**
         * Starting at id and wrapping past the last position to 0, selects the first enabled
         * color. Positions with a holder are judged by the holder's flag, others by the model; for
         * an unbound enabled position it sets skipping and scrolls, leaving onBindViewHolder to
         * select it. E.g. with 4 colors, current 3 and color 0 disabled: id 4 wraps to 0, 0 is
         * skipped, 1 is selected.
         */
        public void skipItem(short id){
            short countSkip=0;
            while (currItem==null){
                if (id>=buttons.size())
                    id=0;
                ViewHolder holder=holderAt(id);
                if (holder==null){
                    if (buttons.get(id).isEnabled()) {
                        skipping=true;
                        scrollToPosition(id);
                        return;
                    }
                    else{
                        id++;
                        countSkip++;
                    }
                }
                else if (holder.isEnabled) {
                    holder.setActive();
                    scrollToPosition(id);
                    return;
                }
                else{
                    id++;
                    countSkip++;
                }
                // Stops once as many disabled positions have been passed as there are colors, so
                // an all-disabled palette leaves nothing selected.
                if (countSkip==buttons.size())
                    return;
            }
        }
        /**
         * Color.TRANSPARENT when nothing is selected.
         */
        public int getCurrItemTag(){
            if (currItem==null)
                return Color.TRANSPARENT;
            return currItem.getTag();
        }
    }

}
