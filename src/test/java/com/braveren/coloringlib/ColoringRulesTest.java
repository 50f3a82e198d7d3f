/*
 * Robolectric tests of the colouring rules, run against a Coloring object directly rather than
 * through the activity. buildPicture registers three zones and two colour groups by hand, builds
 * the zones from the colour picture, and lays the number labels into a RelativeLayout. The tests
 * then drive highlighting with colorSet, fills with tryFillZone and completion with checkGroup,
 * and read the bitmap, groups, zones and labels back. The last three tests cover zones built from
 * an outline alone, the activity's building mode, and palette lookup after a scroll.
 */
package com.braveren.coloringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.braveren.coloringlib.model.ColorButtonModel;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.utils.DefaultBitmapDecoder;
import com.dalrelio.coloringbynumbersgirls.ColoringActivity;
import com.dalrelio.coloringbynumbersgirls.MyApplication;
import com.dalrelio.coloringbynumbersgirls.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Coloring over the shipped picture 0: red zones 0 (48, 100) and 1 (152, 100), green zone 2
 * (100, 100).
 */
@RunWith(RobolectricTestRunner.class)
public class ColoringRulesTest {

    private static final int RED = Color.parseColor("#E53935"), GREEN = Color.parseColor("#43A047");
    /**
     * The value 5, passed as the third argument of every tryFillZone call in these tests.
     */
    private static final short R = 5;
    private Coloring coloring;
    private RelativeLayout labels;

    @Before
    public void buildPicture() {
        Context context = RuntimeEnvironment.getApplication();
        coloring = new Coloring(DefaultBitmapDecoder.loadBitmapImageFromAsset(context, "pic_b/pic_0.png"));
        // Zones are added in the index order the tests use later: 0 at (48, 100), 1 at (152, 100),
        // 2 at (100, 100).
        coloring.addColorZone((short) 48, (short) 100, (byte) 22, false, false);
        coloring.addColorZone((short) 152, (short) 100, (byte) 22, false, false);
        coloring.addColorZone((short) 100, (short) 100, (byte) 22, false, false);
        // Consistent with the class comment: red covers the two zones starting at index 0, and
        // green the one zone starting at index 2.
        coloring.addGroup(RED, Color.WHITE, (short) 0, (short) 2, true);
        coloring.addGroup(GREEN, Color.WHITE, (short) 2, (short) 1, true);
        coloring.buildColorZones(0, DefaultBitmapDecoder.loadBitmapImageFromAsset(context, "pic_col/pic_0_col.png"), null);
        coloring.setScaleCoef(new Point(320, 480));
        labels = new RelativeLayout(context);
        coloring.addNumbers(context, labels, false);
    }

    /**
     * Assumes addNumbers adds exactly one child per zone, in zone index order.
     */
    private NumberView label(int zone) {
        return (NumberView) labels.getChildAt(zone);
    }

    @Test
    public void onlyZonesOfTheHighlightedColourFill() {
        // No colour is highlighted yet, so even a tap on a red zone fills nothing and returns -1.
        assertEquals(-1, coloring.tryFillZone((short) 48, (short) 100, R));

        coloring.colorSet(RED);
        // With red highlighted, a tap on the green zone is refused and leaves that zone
        // uncoloured.
        assertEquals(-1, coloring.tryFillZone((short) 100, (short) 100, R));
        assertFalse(coloring.getZones().get(2).isColored());
        // A successful fill returns 0, marks the zone coloured and deactivates its label. A second
        // tap on the same zone returns -1.
        assertEquals(0, coloring.tryFillZone((short) 48, (short) 100, R));
        assertTrue(coloring.getZones().get(0).isColored());
        assertFalse(label(0).isActive());
        assertEquals(-1, coloring.tryFillZone((short) 48, (short) 100, R));

        // The same colour again takes the highlight away.
        coloring.colorSet(RED);
        assertEquals(-1, coloring.tryFillZone((short) 152, (short) 100, R));
    }

    @Test
    public void aGroupAndThePictureCompleteWhenAllTheirZonesAre() {
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 48, (short) 100, R);
        // Only one of the two red zones is coloured, so neither group 0 nor the red colour is
        // complete yet.
        assertFalse(coloring.checkGroup((short) 0));
        assertFalse(coloring.checkColor(RED));
        coloring.tryFillZone((short) 152, (short) 100, R);
        // The second red zone completes group 0, which is then deactivated. The picture is still
        // unfinished because green remains, and the picture has no group 2, for which checkGroup
        // returns false.
        assertTrue(coloring.checkGroup((short) 0));
        assertFalse(coloring.getGroups().get(0).isActive());
        assertFalse(coloring.checkColorsEnd());
        assertFalse(coloring.checkGroup((short) 2));

        coloring.colorSet(GREEN);
        coloring.tryFillZone((short) 100, (short) 100, R);
        assertTrue(coloring.checkGroup((short) 1));
        assertTrue(coloring.checkColorsEnd());
    }

    @Test
    public void hintPointIsTheHighlightedColoursNextUncolouredZone() {
        // (-1, -1) means there is no hint. That is the case when no colour is highlighted, and
        // also when every zone of the highlighted colour is coloured.
        assertEquals(new Point(-1, -1), coloring.getHintPoint());
        coloring.colorSet(RED);
        assertEquals(new Point(48, 100), coloring.getHintPoint());
        coloring.tryFillZone((short) 48, (short) 100, R);
        // Hints follow zone order within the colour: once zone 0 is filled, the hint moves to zone
        // 1's centre.
        assertEquals(new Point(152, 100), coloring.getHintPoint());
        coloring.tryFillZone((short) 152, (short) 100, R);
        assertEquals(new Point(-1, -1), coloring.getHintPoint());
    }

    @Test
    public void resetUncoloursEveryZoneAndBringsBackItsNumber() {
        // The uncoloured pixel is read before any fill, so the reset below can be compared with
        // it.
        int blank = coloring.getBitmap().getPixel(48, 100);
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 48, (short) 100, R);
        coloring.tryFillZone((short) 152, (short) 100, R);
        coloring.checkGroup((short) 0);

        // After hideHighlight no colour is chosen. That is why the hint point below is (-1, -1)
        // even though the red zones are uncoloured again.
        coloring.hideHighlight();
        coloring.resetZones();
        coloring.updateBitmap();

        assertFalse(coloring.getZones().get(0).isColored());
        assertTrue(coloring.getGroups().get(0).isActive());
        assertTrue(label(0).isActive());
        assertEquals(View.VISIBLE, label(1).getVisibility());
        // Only the red channel is compared, with a tolerance of 3.
        assertEquals(Color.red(blank), Color.red(coloring.getBitmap().getPixel(48, 100)), 3);
        assertEquals(new Point(-1, -1), coloring.getHintPoint());
    }

    @Test
    public void numbersTooSmallHideAndAColouredOneStaysHidden() {
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 48, (short) 100, R);

        // At a scale of 0.5 the labels are hidden, including green's, which is still active.
        coloring.updateNumbers(320, 320, new PointF(0, 80), 0.5f);
        assertEquals(View.INVISIBLE, label(2).getVisibility());

        // At scale 1 active labels show again. Coloured zone 0's label stays hidden, because show
        // only makes a label visible while it is active.
        coloring.updateNumbers(320, 320, new PointF(0, 80), 1);
        assertEquals(View.VISIBLE, label(2).getVisibility());
        assertEquals(View.INVISIBLE, label(0).getVisibility());
        // The label is centred on its zone centre: (100, 100) of 200 x 200 drawn at 320 x 320.
        assertEquals(160 - NumberView.WIDTH / 2f, label(2).getX(), 0.01);
        // Y is the offset 80 plus 100 × 320 / 200 = 160, less half the 100-pixel label width: 80 +
        // 160 − 50 = 190.
        assertEquals(80 + 160 - NumberView.WIDTH / 2f, label(2).getY(), 0.01);
    }

    @Test
    public void zonesBuiltFromAnOutlineGroupByColourInContiguousRanges() {
        // Red, blue, red and blue regions in scan order. Blue sorts first.
        Bitmap outline = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // Four 7 × 6 blocks at x 1–7, 11–17, 21–27 and 31–37, each from y 2 to 7, on a white
        // background.
        outline.eraseColor(Color.WHITE);
        for (int b = 0; b < 4; b++)
            for (int x = 1 + 10 * b; x < 8 + 10 * b; x++)
                for (int y = 2; y < 8; y++) outline.setPixel(x, y, b % 2 == 0 ? Color.RED : Color.BLUE);
        // The outline serves as both the picture and the colour source for the zones.
        Coloring built = new Coloring(outline);
        built.buildColorZones(0, outline, null);
        built.addNumbers(RuntimeEnvironment.getApplication(), new RelativeLayout(RuntimeEnvironment.getApplication()), false);

        // Two colours give two groups, each with two blocks; the white background forms no group.
        assertEquals(2, built.getGroups().size());
        built.colorSet(Color.BLUE);
        // With blue chosen, the red block at x 4 is refused, while the blue blocks at x 14 and x
        // 34 fill.
        assertEquals(-1, built.tryFillZone((short) 4, (short) 4, R));
        assertEquals(0, built.tryFillZone((short) 14, (short) 4, R));
        assertFalse(built.checkGroup((short) 0));
        assertEquals(0, built.tryFillZone((short) 34, (short) 4, R));
        // Blue is group 0 and is complete only once both of its blocks are filled; red group 1
        // stays incomplete.
        assertTrue(built.checkGroup((short) 0));
        assertFalse(built.checkGroup((short) 1));
    }

    @Test
    public void buildingModeLoadsAPictureThatHasNoZonesFile() throws Exception {
        Screens.startApp();
        ImageModel model = new ImageModel();
        model.setPicName("pic_0.png");
        model.setPic_colName("pic_0_col.png");
        // Names a zones file that does not exist, so the zones have to come from the outline
        // picture.
        model.setZoneName("zones_none.xml");
        MyApplication.getInstance().setImageModel(model);
        ActivityController<ColoringActivity> controller = Robolectric.buildActivity(ColoringActivity.class);
        // buildingMode is set on the activity before setup runs onCreate, so the load already sees
        // it.
        controller.get().buildingMode = true;
        ColoringActivity activity = controller.setup().get();

        // Picture 0's outline is one grey: one colour with three zones.
        Screens.idleUntil(() -> !Screens.numbers(activity).isEmpty());
        ArrayList<String> labels = new ArrayList<>();
        for (NumberView number : Screens.numbers(activity)) labels.add(number.getText().toString());
        // Each label shows the colour number followed by a running count in brackets, here 1 (1)
        // to 1 (3).
        assertEquals("[1 (1), 1 (2), 1 (3)]", labels.toString());
    }

    @Test
    public void paletteFindsButtonsByPositionAfterAJump() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<ColorButtonModel> colors = new ArrayList<>();
        // Forty distinct shades, so each button's colour gives its position: button i has blue i.
        for (int i = 0; i < 40; i++) {
            ColorButtonModel button = new ColorButtonModel();
            button.setColor(Color.rgb(0, 0, i));
            button.setEnabled(true);
            colors.add(button);
        }
        SelectionPalette palette = new SelectionPalette(activity);
        palette.initPalette(colors, activity);
        palette.setPaletteListener(image -> { });
        // The scroll is requested before the palette is attached, so its first layout starts
        // around position 25 instead of 0.
        palette.scrollToPosition(25);
        activity.setContentView(palette);
        Screens.idleFor(100);

        // Disabling button 0, which is off screen, must not hide the image of the button bound at
        // position 25.
        palette.disableButton((short) 0);
        View image25 = palette.findViewHolderForAdapterPosition(25).itemView.findViewById(com.braveren.coloringlib.R.id.colorPaletteImage);
        assertEquals(View.VISIBLE, image25.getVisibility());

        // The last button shown is finished: the next one along is chosen.
        int last = palette.getChildAdapterPosition(palette.getChildAt(palette.getChildCount() - 1));
        // The last visible button is chosen and then skipped. The choice moves to the next
        // position, whose colour is blue last + 1.
        palette.findViewHolderForAdapterPosition(last).itemView.findViewById(com.braveren.coloringlib.R.id.colorPaletteImage).performClick();
        palette.skipDisableCurrColor();
        Screens.idleFor(100);
        assertEquals(Color.rgb(0, 0, last + 1), palette.getCurrColor());
    }
}
