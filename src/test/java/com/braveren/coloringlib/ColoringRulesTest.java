package com.braveren.coloringlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.braveren.coloringlib.utils.DefaultBitmapDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Coloring over the shipped picture 0: red zones 0 (48, 100) and 1 (152, 100), green zone 2
 * (100, 100).
 */
@RunWith(RobolectricTestRunner.class)
public class ColoringRulesTest {

    private static final int RED = Color.parseColor("#E53935"), GREEN = Color.parseColor("#43A047");
    private static final short R = 5;
    private Coloring coloring;
    private RelativeLayout labels;

    @Before
    public void buildPicture() {
        Context context = RuntimeEnvironment.getApplication();
        coloring = new Coloring(DefaultBitmapDecoder.loadBitmapImageFromAsset(context, "pic_b/pic_0.png"));
        coloring.addColorZone((short) 48, (short) 100, (byte) 22, false, false);
        coloring.addColorZone((short) 152, (short) 100, (byte) 22, false, false);
        coloring.addColorZone((short) 100, (short) 100, (byte) 22, false, false);
        coloring.addGroup(RED, Color.WHITE, (short) 0, (short) 2, true);
        coloring.addGroup(GREEN, Color.WHITE, (short) 2, (short) 1, true);
        coloring.buildColorZones(0, DefaultBitmapDecoder.loadBitmapImageFromAsset(context, "pic_col/pic_0_col.png"), null);
        coloring.setScaleCoef(new Point(320, 480));
        labels = new RelativeLayout(context);
        coloring.addNumbers(context, labels, false);
    }

    private NumberView label(int zone) {
        return (NumberView) labels.getChildAt(zone);
    }

    @Test
    public void onlyZonesOfTheHighlightedColourFill() {
        assertEquals(-1, coloring.tryFillZone((short) 48, (short) 100, R));

        coloring.colorSet(RED);
        assertEquals(-1, coloring.tryFillZone((short) 100, (short) 100, R));
        assertFalse(coloring.getZones().get(2).isColored());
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
        assertFalse(coloring.checkGroup((short) 0));
        assertFalse(coloring.checkColor(RED));
        coloring.tryFillZone((short) 152, (short) 100, R);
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
        assertEquals(new Point(-1, -1), coloring.getHintPoint());
        coloring.colorSet(RED);
        assertEquals(new Point(48, 100), coloring.getHintPoint());
        coloring.tryFillZone((short) 48, (short) 100, R);
        assertEquals(new Point(152, 100), coloring.getHintPoint());
        coloring.tryFillZone((short) 152, (short) 100, R);
        assertEquals(new Point(-1, -1), coloring.getHintPoint());
    }

    @Test
    public void resetUncoloursEveryZoneAndBringsBackItsNumber() {
        int blank = coloring.getBitmap().getPixel(48, 100);
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 48, (short) 100, R);
        coloring.tryFillZone((short) 152, (short) 100, R);
        coloring.checkGroup((short) 0);

        coloring.hideHighlight();
        coloring.resetZones();
        coloring.updateBitmap();

        assertFalse(coloring.getZones().get(0).isColored());
        assertTrue(coloring.getGroups().get(0).isActive());
        assertTrue(label(0).isActive());
        assertEquals(View.VISIBLE, label(1).getVisibility());
        assertEquals(Color.red(blank), Color.red(coloring.getBitmap().getPixel(48, 100)), 3);
        assertEquals(new Point(-1, -1), coloring.getHintPoint());
    }

    @Test
    public void numbersTooSmallHideAndAColouredOneStaysHidden() {
        coloring.colorSet(RED);
        coloring.tryFillZone((short) 48, (short) 100, R);

        coloring.updateNumbers(320, 320, new PointF(0, 80), 0.5f);
        assertEquals(View.INVISIBLE, label(2).getVisibility());

        coloring.updateNumbers(320, 320, new PointF(0, 80), 1);
        assertEquals(View.VISIBLE, label(2).getVisibility());
        assertEquals(View.INVISIBLE, label(0).getVisibility());
        // The label is centred on its zone centre: (100, 100) of 200 x 200 drawn at 320 x 320.
        assertEquals(160 - NumberView.WIDTH / 2f, label(2).getX(), 0.01);
        assertEquals(80 + 160 - NumberView.WIDTH / 2f, label(2).getY(), 0.01);
    }
}
