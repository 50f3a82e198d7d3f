/*
 * Loads a color-by-number picture, builds its color zones and palette, and turns taps on the image
 * view into fills, bombs or wand uses. Loading runs in InitGameAsync: the background pass reads
 * the line picture, the zone bitmap and an XML zone list (from app files, assets or the api base),
 * fills a Coloring object, and on success startColoring wires the palette, number labels and touch
 * view on the UI thread. Tap handling shares the fields coloring, palette, coloringView, the three
 * counter buttons and currColorMode, so subclasses must assign the views before loading or clicks.
 * Game events leave through callListener, which maps private byte codes to ColoringListener
 * callbacks.
 */
package com.braveren.coloringlib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braveren.coloringlib.model.ColorButtonModel;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.utils.DefaultBitmapDecoder;
import com.braveren.coloringlib.utils.Sound;
import com.braveren.coloringlib.utils.XMLMonk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Subclasses supply the views, palette, listener and displaySize; this class keeps the game state
 * and reacts to their clicks.
 */
public abstract class ColoringLib extends AppCompatActivity {

    /**
     * InitGameAsync implements this and passes itself to buildColorZones, so zone-building
     * progress goes to publishProgress and from there to the UI thread.
     */
    public interface ColoringProgressListener
    {
        void getProgressFromBuildColorZones(int progress);
    }

    /**
     * Base prefix for online content, joined by plain concatenation with folder names such as
     * "pics/", so it must carry its own trailing separator and be set before an online model
     * loads.
     */
    public static String api;

    protected Coloring coloring;
    protected ImageModel imageModel;
    protected SelectionPalette palette;
    protected TouchView coloringView;
    protected ButtonWithCounter btnBomb;
    protected ImageButton btnZoom;
    protected ButtonWithCounter btnHint;
    protected ButtonWithCounter btnWand;
    protected ColoringListener listener;
    /**
     * Folder used by saveMiniBitmap; it is switched to "online_bitmaps" for an online model, and
     * that switch stays for all later saves.
     */
    private String directoryName = "bitmaps";
    /**
     * Prepended to the zone file name when an offline picture's XML is looked up in app files,
     * before falling back to assets.
     */
    private String xmlOfflinePrefix = "";

    /**
     * Radii are in screen terms and divided by the current zoom before use, then truncated by the
     * short cast; at zoom 5 a tap searches 25/5 = 5 and a bomb 100/5 = 20 bitmap units.
     */
    private static int CLICK_RADIUS = 25, BOMB_RADIUS = 100;
    /**
     * MAX_ZOOM goes to coloringView after loading; MINI_RESIZE_RATIO divides both sides for the
     * thumbnail, so a 1000x800 picture saves as 500x400.
     */
    private static float MAX_ZOOM = 25, MINI_RESIZE_RATIO = 2;
    /**
     * The star loop runs from 0 to STARS_COUNT inclusive, so six drawables, star_0 to star_5, are
     * decoded.
     */
    static final byte STARS_COUNT = 5;

    /**
     * Applies one tap, already in bitmap coordinates, according to mode; COLOR_MODE_NONE does
     * nothing. In color mode the group id from tryFillZone goes to checkGroup, and only when that
     * reports the group done is the current palette button disabled; finishing the last color
     * sends the all-colors event and the win sound instead of the color-win sound.
     */
    private void clickIn(byte mode, short x, short y) {
        if (coloring == null) return;
        if (palette == null) return;
        switch (mode) {
            case COLOR_MODE_CBN: {
                    short group = coloring.tryFillZone(x, y, (short)(CLICK_RADIUS / coloringView.getCurrentZoom()));
                    if (coloring.checkGroup(group)) {
                        palette.disableCurrButton();
                        if (coloring.checkColorsEnd()) {
                            callListener(LISTENER_CODE_ON_ALL_COLORS_DISABLED);
                            Sound.playSound(Sound.SoundType.WIN);
                        } else Sound.playSound(Sound.SoundType.COLOR_WIN);
                    }
            }
            break;
            case COLOR_MODE_BOMB: {
                    // An empty list means nothing was hit, so no charge is spent and bomb mode
                    // stays on; otherwise one charge is spent and the mode returns to none.
                    ArrayList<Short> groupIds = coloring.tryDropBomb(x, y, (short)(BOMB_RADIUS / coloringView.getCurrentZoom()));
                    if (groupIds.size() <= 0) callListener(LISTENER_CODE_ON_EMPTY_BOMB);
                    else {
                        btnBomb.decCount();
                       // Leaving bomb mode through switchColorModeOn also unselects the bomb and
                       // wand buttons.
                       switchColorModeOn(COLOR_MODE_NONE);
                        boolean colored = false;
                        // One bomb can reach several groups; every group now complete loses its
                        // palette button, and colored records whether any did, so the color-win
                        // sound plays only then.
                        for (short gId : groupIds) {
                            if (coloring.checkGroup(gId)) {
                                palette.disableButton(gId);
                                colored = true;
                            }
                        }

                        if (coloring.checkColorsEnd()) {
                            callListener(LISTENER_CODE_ON_ALL_COLORS_DISABLED);
                            Sound.playSound(Sound.SoundType.WIN);
                        } else {
                            if (colored) Sound.playSound(Sound.SoundType.COLOR_WIN);
                        }
                    }
            }
            break;
            case COLOR_MODE_WAND: {
                    // A negative group id means no target and keeps wand mode; otherwise a charge
                    // is spent, the mode resets and the returned group's button is disabled
                    // without a checkGroup call.
                    short group = coloring.tryUseWand(x, y, (short)(CLICK_RADIUS / coloringView.getCurrentZoom()));
                    if (group < 0) callListener(LISTENER_CODE_ON_EMPTY_WAND);
                    else {
                        btnWand.decCount();
                        switchColorModeOn(COLOR_MODE_NONE);
                        palette.disableButton(group);
                        if (coloring.checkColorsEnd()) {
                            callListener(LISTENER_CODE_ON_ALL_COLORS_DISABLED);
                            Sound.playSound(Sound.SoundType.WIN);
                        } else Sound.playSound(Sound.SoundType.COLOR_WIN);
                    }
            }
            break;
        }
    }

    /**
     * Animates a fill as a growing circle: initSmoothColoring runs on the UI thread, then the
     * background loop calls colorCircle with radius 0, 1, 2 and so on until it returns false,
     * posting updateImage after each step so the view redraws the part filled so far. new
     * Handler() binds to the calling thread's Looper, so this must be started from the main
     * thread. onPostExecute silently disables the buttons of groups returned by
     * finishSmoothColoring whose color checkColor reports done.
     */
    private void smoothColoring(final short x, final short y, final short colorRadius, final boolean stay) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateImage();
            }
        };
        final Handler handler = new Handler();
        new AsyncTask() {
            private short radius = 0;

            @Override
            protected void onPreExecute() {
                coloring.initSmoothColoring(x, y, colorRadius, stay);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                while (true) {
                    if (!coloring.colorCircle(x, y, radius)) break;
                    radius++;
                    handler.post(runnable);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                for (short id : coloring.finishSmoothColoring()) {
                    if (coloring.checkColor(coloring.getGroups().get(id).getColor()))
                        palette.disableButtonSilent(id);
                }
            }
        }.execute();
    }

    /**
     * Position and time of the last ACTION_DOWN, which ACTION_UP compares against to tell a tap
     * from a drag.
     */
    private float lastX = 0;
    private long lastTime = 0;

    /**
     * Only short presses count as taps: up within 200 ms of down and under 100 px of horizontal
     * travel; down at x=300 and up at x=360 after 150 ms is a tap, while x moving to 450 is not.
     * Vertical travel is not checked. Returning true consumes every event, so the view's own
     * onTouchEvent is not invoked for them.
     */
    private void initColoringViewListener() {
        coloringView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        float ex = event.getX();
                        float dx = Math.abs(lastX - ex);
                        if (event.getEventTime() - lastTime < 200 && dx < 100) {
                            // The screen point becomes a bitmap pixel from the image's offset and
                            // displayed size, then is narrowed to short for Coloring.
                            Point p = getPointByRelativeXY(event.getX(), event.getY(), coloringView.getPos(), coloringView.getImageWidth(), coloringView.getImageHeight());
                            short x = (short) p.x;
                            short y = (short) p.y;
                            clickIn(currColorMode, x, y);
                            updateImage();
                        }
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Passed to setScaleCoef at the end of loading, so it must be set before InitGameAsync runs.
     */
    protected Point displaySize;

    /**
     * Runs on the UI thread after a successful load and returns early when coloring is null. It
     * builds one palette model per color group, in group order, copying each group's active state
     * and colors, then hooks palette clicks, adds number labels, starts the view and ties its
     * change callback to updColoringView before the first redraw and the start event.
     */
    public void startColoring() {
        if (coloring == null) return;
        ArrayList<PictureElements.ColorGroup> groups = coloring.getGroups();
        ArrayList<ColorButtonModel> colors = new ArrayList<>();
        for (PictureElements.ColorGroup group : groups) {
            ColorButtonModel model = new ColorButtonModel();
            model.setEnabled(group.isActive());
            model.setColor(group.getColor());
            model.setTxtColor(group.getTxtColor());
            colors.add(model);
        }
        palette.initPalette(colors, coloringView.getContext());
        palette.setPaletteListener(new SelectionPalette.PaletteListener() {
            @Override
            public void onButtonClick(ImageView imageView) {
                onColorButtonClick(imageView);
            }
        });
        // The cast needs coloringView's parent to be a RelativeLayout; buildingMode is passed
        // through to addNumbers.
        coloring.addNumbers(coloringView.getContext(), (RelativeLayout) coloringView.getParent(), buildingMode);
        coloringView.Start();
        coloringView.setMainListener(new TouchView.TouchViewListener() {
            @Override
            public void onChange() {
                updColoringView();
            }
        });
        updateImage();
        updColoringView();
        callListener(LISTENER_CODE_ON_COLORING_START);
    }

    /**
     * When true, loading accepts a missing zone XML and builds zones from the zone bitmap alone,
     * with progress starting at 0.
     */
    protected boolean buildingMode = false;

    /**
     * Loads the picture off the UI thread. doInBackground runs initColoring; progress from the
     * node loop and from buildColorZones both go through publishProgress to the observer.
     * onPostExecute starts the game only when loadComplete was set and tells the observer the
     * result either way, after startColoring so the view is ready when it hears true.
     */
    public class InitGameAsync extends AsyncTask<Void, Integer, Void> implements ColoringLib.ColoringProgressListener{

        private Context context;
        private LoadingPictureObserver loadingPictureObserver;

        public InitGameAsync(Context context,LoadingPictureObserver loadingPictureObserver) {
           this.context =  context;
            this.loadingPictureObserver = loadingPictureObserver;
        }

        /**
         * Called from buildColorZones on the background thread; publishProgress hands the value to
         * onProgressUpdate on the UI thread.
         */
        @Override
        public void getProgressFromBuildColorZones(int progress) {
            publishProgress(progress);
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (loadingPictureObserver!=null)
                loadingPictureObserver.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            initColoring();
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (isLoadComplete()) {
                startColoring();

                if (loadingPictureObserver!=null)
                    loadingPictureObserver.startGameFromAsync(isLoadComplete());
            }
            else
                if (loadingPictureObserver!=null)
                    loadingPictureObserver.startGameFromAsync(isLoadComplete());


        }

        /**
         * Steps run in order: choose sources by the online flag, read the XML nodes, build
         * Coloring from the picture, parse groups and zones, build zone pixels, load stars if
         * needed, scale, fill stored zones, and only then set loadComplete. Every early return
         * leaves loadComplete false, which onPostExecute reports as failure.
         */
        private void initColoring()     {

            // Cleared on each run and set below only when an offline picture's PNGs are missing.
            tryLoadFromOnline = false;

            XMLMonk xmlMonk = new XMLMonk();
            // Cancellation is checked between phases and per node; a cancelled run returns without
            // setting loadComplete.
            if (isCancelled()) return;
            ArrayList<XMLMonk.ItemNode> nodes = null;

            if (imageModel!=null) {

                InputStream inputXML;
                Bitmap btmPic, btmZones;

                    // Online models download both bitmaps from api-based folders; the XML comes
                    // from an "online_" copy in app files when present, else from the api.
                    if (imageModel.isOnline()) {
                    btmPic = loadBtmFromOnline(api + "pics/",  imageModel.getPicName());
                    btmZones = loadBtmFromOnline(api + "pics_col/", imageModel.getPic_colName());

                    try {
                        inputXML = context.openFileInput("online_" + imageModel.getZoneName());
                    }
                    catch (FileNotFoundException ex)
                    {
                        inputXML = DefaultBitmapDecoder.loadXmlFromOnline(api, imageModel.getZoneName());
                    }
                }
                else
                    {
                        // Offline models read bitmaps from assets; the XML comes from app files
                        // with the prefix, else from assets under "zones/", and stays null if
                        // neither opens, which leaves nodes null.
                        btmPic = loadBtmFromAssets("pic_b/", imageModel.getPicName());
                        btmZones = loadBtmFromAssets("pic_col/", imageModel.getPic_colName());
                        try {
                            inputXML = context.openFileInput(getXmlOfflinePrefix() + imageModel.getZoneName());
                        }
                        catch (FileNotFoundException ex)
                        {
                            try {
                                inputXML = context.getAssets().open("zones/" + imageModel.getZoneName());
                            } catch (IOException ex1) {
                                ex1.printStackTrace();
                                inputXML = null;
                            }
                        }
                    }


                if (inputXML != null)
                    nodes = xmlMonk.readXml(inputXML);

            int gCount = 0;
            int p = 0;
            boolean glitter = false;

                // With a listener set, a missing offline PNG flips the model to online and sets
                // tryLoadFromOnline, so a caller checking isTryLoadFromOnline can run the task
                // again against the online sources.
                if (btmPic == null || btmZones == null) {
                    if (listener != null)
                    {
                        listener.onColoringLoadFailed("PNG origins not found");
                        if (!imageModel.isOnline()) {
                            imageModel.setOnline(true);
                            tryLoadFromOnline = true;
                        }
                        return;
                    }
                    return;
                } else {
                    // The source picture is recycled right after Coloring is constructed from it.
                    coloring = new Coloring(btmPic);
                    btmPic.recycle();

                    if (coloringView!=null)
                        coloringView.setMaxZoom(MAX_ZOOM);

                    initColoringViewListener();

                    // Without nodes only building mode goes on and maxLoadingProgress keeps its
                    // earlier value; with nodes it is node count plus 5 plus pixel count, so 12
                    // nodes over 40000 pixels give 40017.
                    if(nodes == null) {
                        if (!buildingMode)
                        {
                            listener.onColoringLoadFailed("Readed nodes is empty");
                            return;
                        }
                        else {
                            coloring.buildColorZones(0, btmZones, this);
                        }
                    } else
                        maxLoadingProgress = nodes.size() + 5 + coloring.getPixelsCount();

                    if (loadingPictureObserver!=null)
                        loadingPictureObserver.setMaxProgress(maxLoadingProgress);

                    // Every top-level node is one progress step, but only "color_group" nodes add
                    // zones and groups.
                    if (nodes != null) for (XMLMonk.ItemNode node : nodes) {
                        if (isCancelled())
                            return;
                        p++;
                        publishProgress(p);
                        if (node != null) if (node.getName().equals("color_group")) {
                            // Absent attributes leave a white fill and black text; a malformed
                            // color string makes Color.parseColor throw IllegalArgumentException,
                            // which this method does not catch.
                            int color = Color.WHITE, textColor = Color.BLACK;
                            for (XMLMonk.ItemNodeAtribute atribute : node.getAttrs()) {
                                if (atribute.getName().equals("color"))
                                    color = Color.parseColor(atribute.getValue());
                                if (atribute.getName().equals("txt_color"))
                                    textColor = Color.parseColor(atribute.getValue());
                            }
                            // The zone list size before this group's children are added, i.e. the
                            // index its first zone receives; groups of 3 and 4 zones start at 0
                            // and 3, the same contiguous layout buildXMLNodes reads back.
                            short count = (short) coloring.getZones().size();
                            short all = 0;
                            short colored = 0;
                            for (XMLMonk.ItemNode child : node.getChilds()) {
                                byte weight = 0;
                                short x = 0, y = 0;
                                boolean nodeColored = false;
                                // glitter is reset per zone, and gCount rises whenever a zone
                                // carries a glitter attribute, true or false, so its mere presence
                                // triggers star loading.
                                glitter = false;
                                for (XMLMonk.ItemNodeAtribute atribute : child.getAttrs()) {
                                    if (atribute.getName().equals("centerX")) {
                                        x = Short.parseShort(atribute.getValue());
                                    }
                                    if (atribute.getName().equals("centerY")) {
                                        y = Short.parseShort(atribute.getValue());
                                    }
                                    if (atribute.getName().equals("centerMass")) {
                                        // Clamped to Byte.MAX_VALUE so the byte cast cannot wrap
                                        // upward; 300 becomes 127.
                                        int weLong = Integer.parseInt(atribute.getValue());
                                        if (weLong > Byte.MAX_VALUE) weLong = Byte.MAX_VALUE;
                                        weight = (byte) weLong;
                                    }
                                    if (atribute.getName().equals("colored"))
                                        nodeColored = Boolean.parseBoolean(atribute.getValue());
                                    if (atribute.getName().equals("glitter")) {
                                        glitter = Boolean.parseBoolean(atribute.getValue());
                                        gCount++;
                                    }
                                }
                                coloring.addColorZone(x, y, weight, nodeColored, glitter);
                                all++;  //reached nodes count
                                if (nodeColored) colored++;
                            }
                            // The last argument stays true while any zone of the group is
                            // uncolored; 4 zones with all 4 colored give false.
                            coloring.addGroup(color, textColor, count, all, colored != all);
                            ColorButtonModel button = new ColorButtonModel();
                            button.setColor(color);
                            button.setTxtColor(textColor);
                            button.setEnabled(!coloring.checkColor(color));
                        }


                    }

                    // Zone pixels are built only after every group exists, with progress
                    // continuing from p.
                    if (nodes != null) coloring.buildColorZones(p, btmZones, this);
                }
                // Star bitmaps are found by drawable name through getIdentifier and handed to
                // Coloring as one list.
                if (gCount > 0) {
                    if (isCancelled())
                        return;
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();
                    for (int i = 0; i <= STARS_COUNT; i++) {
                        p++;
                        publishProgress(p);
                        bitmaps.add(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("star_" + i, "drawable", getPackageName())));
                    }
                    coloring.setStars(bitmaps);
                }
                // Loading stops without setting loadComplete if Coloring holds no bitmap or it has
                // been recycled.
                if (coloring.getBitmap() == null) return;
                if (coloring.getBitmap().isRecycled()) return;
                // setScaleCoef reads displaySize, so that field must be set by now;
                // fillColoredZones runs on the finished model before success is recorded.
                coloring.setScaleCoef(displaySize);
                coloring.fillColoredZones();

                loadComplete = true;

            } else if (listener!=null)
                listener.onColoringLoadFailed("ImageModel not found");
        }




    }

    /**
     * True only after a full initColoring pass; nothing in this class resets it.
     */
    public boolean isLoadComplete() {
        return loadComplete;
    }

    /**
     * Upper bound given to the observer; see its computation in initColoring.
     */
    private int maxLoadingProgress = 0;

    private boolean tryLoadFromOnline = false;

    /**
     * True after a run in which an offline picture's bitmaps were missing and the model was
     * switched to online.
     */
    protected boolean isTryLoadFromOnline() {
        return tryLoadFromOnline;
    }

    /**
     * Zooms back to minimum around the view center, and does nothing when already there;
     * updColoringView shows this button only above minimum zoom.
     */
    public void onZoomButtonClick(View sender) {
        Sound.playSound(Sound.SoundType.CLICK);
        if (coloringView == null) return;
        if (coloringView.getCurrentZoom() != coloringView.getMinZoom())
            coloringView.zoomTo(coloringView.getMinZoom(), coloringView.getWidth() / 2, coloringView.getHeight() / 2);
    }

    /**
     * Picking a color enters color mode, leaving bomb or wand mode first, then passes the view tag
     * to colorSet; the tag must be an Integer for the unboxing cast.
     */
    public void onColorButtonClick(View sender) {
        Sound.playSound(Sound.SoundType.CLICK);
        switchColorModeOn(COLOR_MODE_CBN);
        coloring.colorSet((int) sender.getTag());
        updateImage();
    }

    /**
     * A hint is allowed while charges remain or the button has no counter; at zero the event sent
     * depends on whether the button is active. A negative x from getHintPoint means nothing is
     * left to hint; otherwise a charge is spent and the view zooms to maximum at that point.
     */
    public void onHintButtonClick(View view)    {
        Sound.playSound(Sound.SoundType.CLICK);
        if (btnHint.getCount() <= 0 && !btnHint.isNoCounter()) {
            if (btnHint.isActive())
                callListener(LISTENER_CODE_ON_ACTIVE_HINT_ZERO_COUNT);
            else
                callListener(LISTENER_CODE_ON_HINT_ZERO_COUNT);
        } else {
            Point p = coloring.getHintPoint();
            if (p.x < 0) {
                callListener(LISTENER_CODE_ON_EMPTY_HINT);
            } else {
                btnHint.decCount();
                coloringView.zoomTo(coloringView.getMaxZoom(), p.x, p.y);
                callListener(LISTENER_CODE_ON_HINT);
            }
        }
    }

    /**
     * Toggles bomb mode when charges allow. Turning it off sets the mode directly to none,
     * bypassing switchColorModeOn; turning it on from color mode drops the chosen color first.
     */
    public void onBombBtnClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        if (btnBomb.getCount() <= 0 && !btnBomb.isNoCounter()) {
            if (btnBomb.isActive())
                callListener(LISTENER_CODE_ON_ACTIVE_BOMB_ZERO_COUNT);
            else
                callListener(LISTENER_CODE_ON_BOMB_ZERO_COUNT);
        } else {
            if (currColorMode == COLOR_MODE_BOMB) {
                currColorMode = COLOR_MODE_NONE;
                btnBomb.setUnselected();
            } else {
                switchColorModeOn(COLOR_MODE_BOMB);
                btnBomb.setSelected();
            }
        }
    }

    /**
     * Same toggle for the wand; switching on from bomb mode unselects the bomb and wand buttons
     * before the wand button is selected again.
     */
    public void onWandBtnClick(View view) {
        Sound.playSound(Sound.SoundType.CLICK);
        if (btnWand.getCount() <= 0 && !btnWand.isNoCounter()) {
            if (btnWand.isActive())
                callListener(LISTENER_CODE_ON_ACTIVE_WAND_ZERO_COUNT);
            else
                callListener(LISTENER_CODE_ON_WAND_ZERO_COUNT);
        } else {
            if (currColorMode == COLOR_MODE_WAND) {
                currColorMode = COLOR_MODE_NONE;
                btnWand.setUnselected();
            } else {
                switchColorModeOn(COLOR_MODE_WAND);
                btnWand.setSelected();
            }
        }
    }

    /**
     * Exactly one of the four modes below; clickIn dispatches on it and switchColorModeOn tears
     * down the old one.
     */
    private byte currColorMode = COLOR_MODE_NONE;
    private static final byte COLOR_MODE_NONE = 0;
    private static final byte COLOR_MODE_CBN = 1;
    private static final byte COLOR_MODE_BOMB = 2;
    private static final byte COLOR_MODE_WAND = 3;

    /**
     * Private event codes that callListener maps one-to-one onto ColoringListener callbacks.
     */
    private static final byte LISTENER_CODE_ON_ALL_COLORS_DISABLED = 0;
    private static final byte LISTENER_CODE_ON_COLORING_START = 1;
    private static final byte LISTENER_CODE_ON_EMPTY_HINT = 2;
    private static final byte LISTENER_CODE_ON_ACTIVE_HINT_ZERO_COUNT = 3;
    private static final byte LISTENER_CODE_ON_HINT_ZERO_COUNT = 4;
    private static final byte LISTENER_CODE_ON_HINT = 5;
    private static final byte LISTENER_CODE_ON_EMPTY_BOMB = 6;
    private static final byte LISTENER_CODE_ON_ACTIVE_BOMB_ZERO_COUNT = 7;
    private static final byte LISTENER_CODE_ON_BOMB_ZERO_COUNT = 8;
    private static final byte LISTENER_CODE_ON_BOMB = 9;
    private static final byte LISTENER_CODE_ON_EMPTY_WAND = 10;
    private static final byte LISTENER_CODE_ON_ACTIVE_WAND_ZERO_COUNT = 11;
    private static final byte LISTENER_CODE_ON_WAND_ZERO_COUNT = 12;
    private static final byte LISTENER_CODE_ON_WAND = 13;

    /**
     * Undoes the state of the mode being left, then records the new one; a no-op when the mode is
     * unchanged. Leaving color mode clears the chosen color and palette selection and redraws;
     * leaving wand mode unselects only the wand button.
     */
    private void switchColorModeOn(byte mode) {
        if (currColorMode == mode) return;
        switch (currColorMode) {
            case COLOR_MODE_NONE: {
            }
            break;
            case COLOR_MODE_CBN: {
                coloring.colorDrop();
                palette.dropCurrButton();
                updateImage();
                btnBomb.setUnselected();
                btnWand.setUnselected();
            }
            break;
            case COLOR_MODE_BOMB: {
                btnBomb.setUnselected();
                btnWand.setUnselected();
            }
            break;
            case COLOR_MODE_WAND: {
                btnWand.setUnselected();
            }
            break;
        }
        currColorMode = mode;
    }

    /**
     * Run on every view change: repositions number labels from the image's displayed size, offset
     * and zoom, and shows the zoom-reset button only when zoomed past minimum.
     */
    protected void updColoringView() {
        if (coloringView == null) return;
        float width = coloringView.getImageWidth();
        float height = coloringView.getImageHeight();
        PointF pos = coloringView.getPos();
        float zoom = coloringView.getCurrentZoom();
        if (coloring != null) coloring.updateNumbers(width, height, pos, zoom);
        if (zoom > coloringView.getMinZoom()) showBtn(btnZoom);
        else hideBtn(btnZoom);
    }

    /**
     * Visibility and clickability change together, and the early return skips views already
     * hidden.
     */
    protected void hideBtn(View view) {
        if (view.getVisibility() == View.INVISIBLE) return;
        view.setVisibility(View.INVISIBLE);
        view.setClickable(false);
    }

    /**
     * Mirror of hideBtn for making a view visible and clickable.
     */
    protected void showBtn(View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        view.setClickable(true);
    }

    /**
     * Clears the highlight, zones and palette and rebuilds Coloring's bitmap, but does not itself
     * call updateImage.
     */
    public void resetColoring() {
        if (coloring == null) return;
        coloring.hideHighlight();
        coloring.resetZones();
        palette.resetPalette();
        coloring.updateBitmap();
    }

    /**
     * Pushes Coloring's current bitmap into the view; does nothing until both exist.
     */
    public void updateImage() {
        if (coloringView == null) return;
        if (coloring == null) return;
        coloringView.setImageBitmap(coloring.getBitmap());
    }

    private boolean loadComplete = false;

    /**
     * Folder and name are joined directly; a null result is caught by the bitmap check in
     * initColoring.
     */
    private Bitmap loadBtmFromAssets(String folder, String picName) {
        return DefaultBitmapDecoder.loadBitmapImageFromAsset(this, folder + picName);
    }

    private Bitmap loadBtmFromOnline(String folder, String picName) {
        return DefaultBitmapDecoder.loadBitmapImageOnline(this, folder + picName);
    }

    /**
     * Does nothing without a listener; otherwise forwards each code to its matching callback.
     */
    private void callListener(byte listenerCode) {
        if (listener == null)            return;
        switch (listenerCode) {
            case LISTENER_CODE_ON_ALL_COLORS_DISABLED:
                listener.onAllColorsDisabled();
                break;
            case LISTENER_CODE_ON_COLORING_START:
                listener.onColoringStart();
                break;
            case LISTENER_CODE_ON_EMPTY_HINT:
                listener.onEmptyHint();
                break;
            case LISTENER_CODE_ON_ACTIVE_HINT_ZERO_COUNT:
                listener.onActiveHintZeroCount();
                break;
            case LISTENER_CODE_ON_HINT_ZERO_COUNT:
                listener.onHintZeroCount();
                break;
            case LISTENER_CODE_ON_HINT:
                listener.onHint();
                break;
            case LISTENER_CODE_ON_EMPTY_BOMB:
                listener.onEmptyBomb();
                break;
            case LISTENER_CODE_ON_ACTIVE_BOMB_ZERO_COUNT:
                listener.onActiveBombZeroCount();
                break;
            case LISTENER_CODE_ON_BOMB_ZERO_COUNT:
                listener.onBombZeroCount();
                break;
            case LISTENER_CODE_ON_BOMB:
                listener.onBomb();
                break;
            case LISTENER_CODE_ON_EMPTY_WAND:
                listener.onEmptyWand();
                break;
            case LISTENER_CODE_ON_ACTIVE_WAND_ZERO_COUNT:
                listener.onActiveWandZeroCount();
                break;
            case LISTENER_CODE_ON_WAND_ZERO_COUNT:
                listener.onWandZeroCount();
                break;
            case LISTENER_CODE_ON_WAND:
                listener.onWand();
                break;
        }
    }

    /**
     * Writes the bitmap through ImageSaver into the named folder and file as PNG; saveImageJPG
     * below does the same as JPG.
     */
    public void saveImagePNG(Bitmap img, String folderName, String imgName) {
        new ImageSaver(this).
                setDirectoryName(folderName).
                setFileName(imgName).
                savePNG(img);
    }

    public void saveImageJPG(Bitmap img, String folderName, String imgName) {
        new ImageSaver(this).
                setDirectoryName(folderName).
                setFileName(imgName).
                saveJPG(img);
    }

    /**
     * Saves a thumbnail of the current bitmap, each side divided by MINI_RESIZE_RATIO with no
     * filtering, as PNG under the model's mini name. An online model redirects this and later
     * saves to "online_bitmaps".
     */
    public void saveMiniBitmap() {
        String name = imageModel.getPic_mName();
        if (imageModel != null && imageModel.isOnline())
            directoryName = "online_bitmaps";
        Bitmap mBtm = createResizedBtm(coloring.getBitmap(), MINI_RESIZE_RATIO);
        saveImagePNG(mBtm, directoryName, name);
    }

    /**
     * Changes the thumbnail folder; saveMiniBitmap may still override it for online models.
     */
    protected void setDirectoryNameSaveMin(String directoryName) {
        this.directoryName = directoryName;
    }

    protected String getDirectoryNameSaveMin() {
        return this.directoryName;
    }

    /**
     * Must be set before InitGameAsync runs for the offline zone lookup to use it.
     */
    protected void setXmlOfflinePrefix(String prefix) {
        this.xmlOfflinePrefix = prefix;
    }

    protected String getXmlOfflinePrefix() {
        return this.xmlOfflinePrefix;
    }

    /**
     * Opens the store app's page for the given package name.
     */
    public void showMarket(String pName) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + pName));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No store app: the store page opens in the browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pName)));
        }
    }
    /**
     * Builds a mailto URI with the subject and body percent-encoded (the address is not) and
     * offers it through a chooser for ACTION_SENDTO.
     */
    public void showMail(String mail, String subj, String text) {
        String uriText =
                "mailto:" + mail +
                        "?subject=" + Uri.encode(subj) +
                        "&body=" + Uri.encode(text);
        Uri uri = Uri.parse(uriText);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Send email"));
    }

    /**
     * Serialises the model into the node layout initColoring parses: one color_group per group
     * with its palette index and colors, and one color_zone child per zone in the group's
     * contiguous range with the same attribute names plus an id. Writing glitter on every zone
     * means a reloaded file always makes the loader decode the stars.
     */
    protected ArrayList<XMLMonk.ItemNode> buildXMLNodes() {
        ArrayList<XMLMonk.ItemNode> nodes = new ArrayList<>();
        int groupCount = coloring.getGroups().size();
        for (int i = 0; i < groupCount; i++) {
            PictureElements.ColorGroup group = coloring.getGroups().get(i);
            int color = group.getColor(),
                    txtColor = group.getTxtColor();
            XMLMonk.ItemNode node = new XMLMonk.ItemNode("color_group");
            node.addAttr(new XMLMonk.ItemNodeAtribute("num_in_palete", i + ""));
            // The mask drops alpha before formatting, so 0xFF336699 is written as "#336699".
            node.addAttr(new XMLMonk.ItemNodeAtribute("color",
                    String.format("#%06X", 0xFFFFFF & color)));
            node.addAttr(new XMLMonk.ItemNodeAtribute("txt_color",
                    String.format("#%06X", 0xFFFFFF & txtColor)));
            short firstZoneId = group.getFirtZoneId(),
                    zonesCount = group.getZonesCount();
            // Visits ids firstZoneId through firstZoneId + zonesCount - 1, for example 3 to 6 for
            // a group starting at 3 with 4 zones.
            for (short j = firstZoneId; j < firstZoneId + zonesCount; j++) {
                PictureElements.ColorZone zone = coloring.getZones().get(j);
                byte weight = zone.getCenterWeight();
                XMLMonk.ItemNode zoneNode = new XMLMonk.ItemNode("color_zone");
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("centerX", String.valueOf(zone.getCenterX())));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("centerY", String.valueOf(zone.getCenterY())));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("centerMass", String.valueOf(weight)));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("colored", String.valueOf(zone.isColored())));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("glitter", String.valueOf(zone.isGlitter())));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("id", String.valueOf(j)));
                node.addChild(zoneNode);
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Returns hue in degrees 0 to 360 and saturation and value in 0 to 1; alpha is ignored.
     */
    public static float[] RGBToHSV(int _color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(_color), Color.green(_color), Color.blue(_color), hsv);
        return hsv;
    }

    /**
     * Maps a view point to a bitmap pixel: subtract the image offset, divide by the displayed
     * size, multiply by the bitmap size and round. With offset 100, displayed width 800 and bitmap
     * width 400, a tap at x=500 gives (500-100)/800 = 0.5, so x = 200. Points outside the image
     * come out negative or beyond the bitmap, with no clamping.
     */
    private Point getPointByRelativeXY(double x, double y, PointF pos, float iWidth, float iHeight) {
        double wPercent, hPercent;
        wPercent = (x - pos.x) / iWidth;
        hPercent = (y - pos.y) / iHeight;
        x = coloring.getBtmWidth() * wPercent;
        y = coloring.getBtmHeight() * hPercent;
        int xInt = (int) (Math.round(x)),
                yInt = (int) Math.round(y);
        return new Point(xInt, yInt);
    }

    /**
     * Divides each side by size and rounds, with nearest-neighbour sampling; 1001x600 at 2 gives
     * 501x300 because 500.5 rounds up. A size below 1 enlarges.
     */
    public Bitmap createResizedBtm(Bitmap origin, float size) {
        int sizeX = Math.round(origin.getWidth() / size),
                sizeY = Math.round(origin.getHeight() / size);
        return Bitmap.createScaledBitmap(origin, sizeX, sizeY, false);
    }

    /**
     * Scales so the longer side becomes newSize, keeping proportions; 2000x1000 to 500 gives k =
     * 0.25 and 500x250. Square images use the height, and a newSize above the longer side
     * enlarges.
     */
    public static Bitmap scaleDownBtm(Bitmap origin, float newSize, boolean filter) {
        float k;
        if (origin.getWidth() > origin.getHeight()) {
            k = newSize / origin.getWidth();
        } else k = newSize / origin.getHeight();
        int width = Math.round(origin.getWidth() * k);
        int height = Math.round(origin.getHeight() * k);
        return Bitmap.createScaledBitmap(origin, width, height, filter);
    }

    /**
     * Straight-line distance between two integer points; (0,0) to (3,4) gives 5.0.
     */
    public static double getDist(int x1, int y1, int x2, int y2) {
        return Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
    }
}
