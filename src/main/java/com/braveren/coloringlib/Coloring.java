/*
 * Splits an outline bitmap into numbered color zones and lets a coloring game paint them into a
 * working copy of the picture. buildColorZones must run first. It fills a per-pixel table of zone
 * and group ids, either by flood-filling the outline itself or from zones and groups added
 * beforehand, and then samples brightness from the picture. Zones are connected runs of non-white
 * outline pixels, and each group owns one color and a contiguous range of zone ids. The fill tools
 * (single zone, bomb, wand, smooth circle) mark and paint zones in mainPixels, and updateBitmap
 * copies that array into the bitmap and draws glitter stars over it.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * Zone ids index zones, and group ids index groups. numberViews is read by zone id as well, so it
 * must hold one view per zone in zone-id order. Every pixel lookup goes from a pixelsInfo entry to
 * its zone and group, then to the list element.
 */
public class Coloring {

    /**
     * Bitmap size in pixels. Every pixel index in this class is x + y * width.
     */
    private short width, height;
    /**
     * Product of width and height, which is the length of mainPixels and pixelsInfo.
     */
    private int pixelsCount;

    private Bitmap mainBitmap;
    /**
     * During buildColorZones this holds the outline's pixels while zones are found, then the
     * picture's pixels. After that it is the working canvas that every fill paints into and
     * updateBitmap writes to the bitmap.
     */
    private int[] mainPixels;

    /**
     * One entry per pixel. It stays null for pixels outside every zone, such as white border
     * pixels, and those are skipped by all fills and radius searches.
     */
    private PictureElements.Pixel[] pixelsInfo;
    private ArrayList<PictureElements.ColorGroup> groups;
    /**
     * Order matters: each group refers to its zones through a first id and a count, so a zone's
     * position in this list is its id.
     */
    private ArrayList<PictureElements.ColorZone> zones;

    /**
     * Set by colorSet and used by tryFillZone as the paint color. colorDrop resets it to
     * transparent.
     */
    private int currColor;

    /**
     * Filled by addNumbers in zone-id order, so that numberViews.get(zoneId) finds the label of
     * that zone.
     */
    private ArrayList<NumberView> numberViews;

    /**
     * Labels whose current scale drops below this times SCALE_COEF are hidden in updateNumbers.
     */
    private float MIN_TXT_SCALE=0.3f;
    /**
     * Ratio of view width to bitmap width. It stays 1 until setScaleCoef is called, and it is also
     * the cap on a label's starting scale.
     */
    private float SCALE_COEF = 1;

    /**
     * White serves twice: it is the border color that stops flood fills in the outline, and the
     * paint of an uncolored zone. The gray marks uncolored zones of the selected group.
     */
    private int COLOR_EMPTY = Color.parseColor("#ffffff"), COLOR_HIGHLIGHT = Color.parseColor("#cccccc");

    private Random random = new Random();
    /**
     * Null until setStars runs. The star placement loops read it without a null check, so setStars
     * must come before any glitter zone can place a star.
     */
    private ArrayList<PictureElements.GlitterStar> stars;
    /**
     * Star images, indexed by GlitterStar.id. That id is drawn from ColoringLib.STARS_COUNT, so
     * the list needs at least that many entries.
     */
    private ArrayList<Bitmap> starsBtm;

    /**
     * Copies into a mutable ARGB_8888 bitmap so setPixels and Canvas drawing in updateBitmap can
     * write to it. All per-pixel arrays are sized here from that copy.
     */
    Coloring(Bitmap btm)
    {
        // Bitmap.copy returns a new bitmap, so the caller's bitmap is never painted.
        mainBitmap = btm.copy(Bitmap.Config.ARGB_8888,true);

        width = (short)mainBitmap.getWidth();
        height = (short)mainBitmap.getHeight();

        pixelsCount = width * height;
        mainPixels = new int[pixelsCount];
        pixelsInfo = new PictureElements.Pixel[pixelsCount];
        groups = new ArrayList<>();
        zones = new ArrayList<>();
        numberViews = new ArrayList<>();
    }

    /**
     * Registers a predefined zone. Zones must be added in id order, because groups refer to them
     * by index.
     */
    void addColorZone(short _x,short _y,byte _weight,boolean _needToColor,boolean _glitter)
    {
        PictureElements.ColorZone z  = new PictureElements.ColorZone(_x,_y,_weight);
        if(_needToColor)z.setNeedToColor();
        z.setGlitter(_glitter);
        zones.add(z);
    }

    /**
     * Registers a predefined group whose zones are ids firstZoneId to firstZoneId + zonesCount -
     * 1. If any group exists when buildColorZones runs, the zones come from these lists and are
     * not detected.
     */
    void addGroup(int _color, int _colorOfOutline, short _firtZoneId, short _zonesCount,boolean _active)
    {
        PictureElements.ColorGroup g = new PictureElements.ColorGroup(_color,_colorOfOutline,_firtZoneId,_zonesCount);
        g.setActive(_active);
        groups.add(g);
    }

    /**
     * Builds the pixel table from the outline, then records brightness from the picture.
     * numForProgress is the starting value passed to the listener.
     */
    void buildColorZones(int numForProgress, Bitmap outlineBitmap,ColoringLib.ColoringProgressListener listener)
    {
        // The outline must be the same size as the picture, since it is read into the
        // picture-sized array.
        outlineBitmap.getPixels(mainPixels,0,width,0,0,width,height);

        // With no preloaded groups the outline is segmented automatically. Otherwise each
        // preloaded zone is flood-filled from its center.
        if(groups.size()<1){
            createZones(mainPixels);
        }else{
            setZones(mainPixels);
        }

        // If the bitmap was recycled in the meantime, the zone table is kept but no brightness is
        // sampled.
        if(mainBitmap==null)return;
        if(mainBitmap.isRecycled())return;

        // The value rises by 1000 at pixel 0, 1000, 2000 and so on, so the first report is already
        // numForProgress + 1000. For 2500 pixels the reports are +1000, +2000 and +3000.
        int pr=numForProgress;
        // Replaces the outline data, which is no longer needed, with the picture's pixels. From
        // here on mainPixels is the working canvas.
        mainBitmap.getPixels(mainPixels,0,width,0,0,width,height);
        for (int i = 0; i < getPixelsCount() ; i++) {

            if(i%1000==0) {
                pr+=1000;
                if(listener!=null)listener.getProgressFromBuildColorZones(pr);
            }

            // White pixels keep no brightness sample.
            if(pixelsInfo[i]!=null && mainPixels[i]!=Color.WHITE) {
                pixelsInfo[i].setBright(mainPixels[i]);
            }
        }
    }

    int getPixelsCount()
    {
        return pixelsCount;
    }

    /**
     * Walks every group's zone range and flood-fills the outline from each zone's stored center.
     * Each pixel reached gets that zone id and group id.
     */
    private void setZones(int[] collorData)
    {
        for(short currGroup = 0,groupsCount = (short)groups.size(); currGroup < groupsCount; currGroup++)
        {
            PictureElements.ColorGroup colG = groups.get(currGroup);
            for(short currZone = colG.getFirtZoneId(),lastZone = (short)(colG.getFirtZoneId() + colG.getZonesCount() - 1); currZone <= lastZone; currZone++)
            {
                PictureElements.ColorZone colZ = zones.get(currZone);
                // The fill stops at white outline pixels, so the center must lie on a non-white
                // pixel of the zone.
                ArrayList<Integer> zoneAreaIds = floodSearch(collorData, colZ.getCenterX(), colZ.getCenterY(), COLOR_EMPTY, width, height);
                for(int i : zoneAreaIds)
                {
                    pixelsInfo[i] = new PictureElements.Pixel();
                    pixelsInfo[i].setZone(currZone);
                    pixelsInfo[i].setGroup(currGroup);
                }
            }
        }
    }

    /**
     * Scans pixels in row order. Each pixel not yet handled starts a new zone: its connected
     * non-white area is flood-filled, a label center is chosen, and the zone joins the group of
     * its center's color. The zones are then regrouped so that each group's zones are contiguous.
     */
    private void createZones(int[] collorData)
    {
        // A true entry marks a pixel as done: white pixels when the scan reaches them, zone pixels
        // once their zone is built. Each zone is therefore flood-filled only once.
        boolean[] unprocessedPixels = new boolean[width * height];
        for(int i=0;i<width * height;i++){
            if(collorData[i]==COLOR_EMPTY)unprocessedPixels[i] = true;
            if(!unprocessedPixels[i]) {
                short startSeachX=(short)(i%width);
                short startSeachY=(short)(i/width);
                ArrayList<Integer> zoneAreaIds = floodSearch(collorData,startSeachX,startSeachY, COLOR_EMPTY, width, height);

                // Larger zones test fewer candidate centers. For example, a 2000-pixel zone uses
                // step 4, so 500 candidates are tried.
                int step = 1;
                if (zoneAreaIds.size() > 100) {
                    step = 2;
                }
                if (zoneAreaIds.size() > 1000) {
                    step = 4;
                }
                if (zoneAreaIds.size() > 5000) {
                    step = 8;
                }
                if (zoneAreaIds.size() > 10000) {
                    step = 12;
                }

                // bestRadius starts at 0 and every candidate ends with a radius of at least 1, so
                // the first candidate (index 0, always sampled) sets a valid center.
                short bestNumX=0, bestNumY=0, bestRadius=0;
                for (int j = 0; j < zoneAreaIds.size(); j+=step) {
                    int id = zoneAreaIds.get(j);
                    short jX = (short) (id % width);
                    short jY = (short)(id / width);
                    boolean found = false;
                    short currRadius = 0;
                    // The loop increments after testing, so currRadius ends one past the first
                    // blocked ring. If the ring at radius 3 hits white, the candidate scores 4.
                    // The ring at radius 0 is the candidate itself, which is non-white.
                    while (!found) {
                        ArrayList<Integer> radiusIds = new ArrayList<>();
                        // Grows a 36-point ring in 10 degree steps around the candidate until a
                        // ring point hits a white pixel or leaves the picture. The candidate with
                        // the widest clear ring becomes the zone's label center.
                        for (int a = 0; a < 36; a++) {
                            int x1 = (int) (currRadius * Math.cos(Math.toRadians(a * 10))) + jX;
                            int y1 = (int) (currRadius * Math.sin(Math.toRadians(a * 10))) + jY;
                            // -1 is an off-picture marker for x. A y outside the picture gives an
                            // index below 0 or at least width * height, which the check below
                            // catches.
                            int radiusId = (x1 < 0 || x1 >= width) ? -1 : x1 + y1 * width;
                            // At small radii several angles truncate to the same pixel, so
                            // duplicates are dropped before testing.
                            if (!radiusIds.contains(radiusId)) radiusIds.add(radiusId);
                        }
                        for(int r : radiusIds)
                        {
                            if(r < 0 || r >= height * width)
                            {
                                found = true;
                                break;
                            }
                            if(collorData[r] == COLOR_EMPTY)
                            {
                                found = true;
                                break;
                            }
                        }
                        currRadius++;
                    }

                    // The comparison is strict, so among candidates with the same clearance the
                    // earliest in flood order keeps the center.
                    if(currRadius > bestRadius)
                    {
                        bestNumX = jX;
                        bestNumY = jY;
                        bestRadius = currRadius;
                    }
                }

                // The weight is stored as a byte, so any clearance above 127 is clamped to 127.
                byte centerWeight;
                if(bestRadius <= Byte.MAX_VALUE)
                {
                    centerWeight=(byte)bestRadius;
                }
                else
                {
                    centerWeight=Byte.MAX_VALUE;
                }

                // The group color is taken from the outline pixel at the chosen center, since one
                // zone may contain several non-white colors.
                int curColor = collorData[bestNumX + bestNumY * width];
                // If no group has this color yet, the new group will be appended, so its index is
                // the current size.
                short groupIndex = (short)groups.size();
                boolean needNewGroup = true;
                for(int x = 0; x < groups.size(); x++)
                {
                    if(groups.get(x).getColor() == curColor)
                    {
                        needNewGroup = false;
                        groupIndex = (short)x;
                        groups.get(x).incZonesCount();
                        break;
                    }
                }

                if(needNewGroup)
                {
                    // The new group's range starts at this zone, which is about to be appended at
                    // index zones.size().
                    addGroup(curColor, Color.BLACK,(short) zones.size(), (short)1,true);
                }
                // Every pixel of the area gets the group and the zone id it is about to receive,
                // and is marked done so that later scan positions skip it.
                for(int j : zoneAreaIds)
                {
                    if(pixelsInfo[j]==null)pixelsInfo[j] = new PictureElements.Pixel();
                    pixelsInfo[j].setGroup(groupIndex);
                    pixelsInfo[j].setZone((short)zones.size());
                    unprocessedPixels[j] = true;
                }
                zones.add(new PictureElements.ColorZone(bestNumX, bestNumY, centerWeight));
            }
        }

        // Only the resulting fixed order matters: the regrouping below lays zones out group by
        // group in this order.
        Comparator<PictureElements.ColorGroup> comparator = new Comparator<PictureElements.ColorGroup>()
        {
            @Override
            public int compare(PictureElements.ColorGroup group1, PictureElements.ColorGroup group2)
            {
                return group1.getColor() - group2.getColor();
            }
        };

        Collections.sort(groups, comparator);

        // Zones were appended in scan order, so one color's zones can lie apart. They are put in
        // sorted group order, so each group owns a contiguous range again, and every pixel is
        // pointed at its zone's and group's new ids.
        ArrayList<PictureElements.ColorZone> scanned = new ArrayList<>(zones);
        // These map each zone's scan-order index to its new zone id and group id.
        short[] newZone = new short[scanned.size()], newGroup = new short[scanned.size()];
        zones.clear();
        for(short g = 0; g < groups.size(); g++)
        {
            PictureElements.ColorGroup colG = groups.get(g);
            // Each group is rebuilt with its first zone id set to where its zones now begin. The
            // zone count carries over.
            groups.set(g, new PictureElements.ColorGroup(colG.getColor(), colG.getTxtColor(), (short)zones.size(), colG.getZonesCount()));
            for(short z = 0; z < scanned.size(); z++)
            {
                PictureElements.ColorZone colZ = scanned.get(z);
                // Membership is decided by center color, which matches how the group was chosen
                // during the scan. For example, scan zones 0 (red), 1 (blue), 2 (red) with groups
                // sorted red then blue become zones 0, 1 for red and 2 for blue.
                if(collorData[colZ.getCenterX() + colZ.getCenterY() * width] != colG.getColor())continue;
                newZone[z] = (short)zones.size();
                newGroup[z] = g;
                zones.add(colZ);
            }
        }
        // In that example, pixels that held zone 2 now get zone 1 and group 0, and pixels of old
        // zone 1 get zone 2 and group 1.
        for(PictureElements.Pixel p : pixelsInfo)
        {
            if(p == null)continue;
            short z = p.getZone();
            p.setZone(newZone[z]);
            p.setGroup(newGroup[z]);
        }
    }

    /**
     * Stores the star images and starts an empty list of placed stars. This enables glitter stars
     * in the fill methods and in updateBitmap.
     */
    public void setStars(ArrayList<Bitmap>stars){
        starsBtm = new ArrayList<>();
        starsBtm.addAll(stars);
        this.stars=new ArrayList<>();
    }

    /**
     * For example, a 1080-pixel-wide view over a 540-pixel-wide bitmap gives 2.
     */
    public void setScaleCoef(Point viewSize)
    {
        SCALE_COEF = (float)viewSize.x / (float)width;
    }

    /**
     * Adds one label per zone, walking groups and then each group's range. The result is zone-id
     * order only when the ranges follow one another from zone 0 in group order, as createZones
     * lays them out.
     */
    public void addNumbers(Context ct, RelativeLayout v,boolean showZonIndx)
    {
        for(short currGroup = 0;currGroup < groups.size(); currGroup++)
        {
            PictureElements.ColorGroup colG = groups.get(currGroup);
            for(short currZone = colG.getFirtZoneId();currZone < colG.getFirtZoneId()+ colG.getZonesCount();currZone++)
            {
                PictureElements.ColorZone colZ = zones.get(currZone);
                // The zone's center weight (its clearance radius) scales the label, so roomier
                // zones get larger numbers. The result is capped at SCALE_COEF.
                float txtScale = 1.7f * colZ.getCenterWeight() * SCALE_COEF / NumberView.WIDTH;
                if(txtScale > SCALE_COEF)txtScale = SCALE_COEF;

                addNumber(ct,v,currGroup,currZone,colZ.getCenterX(),colZ.getCenterY(),txtScale,showZonIndx);
            }
        }
    }

    private void addNumber(Context ct, RelativeLayout v, short gID, short zID, short _centerX, short _centerY, float _txtScale,boolean showZonIndx)
    {
        String txt;
        if(!showZonIndx){
            // Labels are 1-based. Group 2 shows "3", and with zone indices shown, zone 7 of that
            // group shows "3 (8)".
            txt=""+(gID+1);
        }else{
            txt=""+(gID+1)+" ("+(zID+1)+")";
        }

        NumberView tv = new NumberView(ct, _txtScale, txt , _centerX, _centerY);
        numberViews.add(tv);
        // A zone already colored when labels are built starts with a disabled label.
        if(!zones.get(zID).isColored())
        {
            tv.enable();
        }
        else
        {
            tv.disable();
        }

        v.addView(tv);
    }

    /**
     * Rescales every label by the current zoom and moves it to its zone center in view
     * coordinates.
     */
    public void updateNumbers(float viewW,float viewH,PointF mainTopLeft,float matrixScale)
    {
        for(NumberView t : numberViews){
            float txtScale = t.getStartScale() * matrixScale;
            t.setScaleY(txtScale);
            t.setScaleX(txtScale);

            // With SCALE_COEF 2 the threshold is 0.6, so a label with start scale 1.0 at zoom 0.5
            // (scale 0.5) is hidden and not repositioned.
            if(txtScale < MIN_TXT_SCALE*SCALE_COEF){
                t.hide();
                continue;
            }
            t.show();

            Point tCoord = t.getCoord();
            float scaleW, scaleH;
            scaleW = (float)tCoord.x / (float)width;
            scaleH = (float)tCoord.y / (float)height;

            // The center is placed by its fraction of the bitmap size. For example, x 270 on a
            // 540-wide bitmap is 0.5, and with viewW 2000 and a left offset of 100 it lands at
            // 1100 before centering on the label's width.
            float x=mainTopLeft.x+scaleW * viewW;
            float y=mainTopLeft.y+scaleH * viewH;

            t.setX(x - t.getWidth() / 2);
            t.setY(y - t.getHeight() / 2);
        }
    }

    /**
     * Highlights the groups that have the given color and clears highlight from all other groups.
     * Selecting a color whose group is already highlighted falls into the second branch and
     * removes that highlight. Only uncolored zones are repainted.
     */
    public void colorSet(int color){
        currColor = color;
        for (PictureElements.ColorGroup colorGroup : groups) {
            if (colorGroup.getColor() == color && !colorGroup.isHighlight()) {
                colorGroup.setHighlight(true);
                fillGroupWithColor((short)groups.indexOf(colorGroup), COLOR_HIGHLIGHT);
            } else if (colorGroup.isHighlight()) {
                colorGroup.setHighlight(false);
                fillGroupWithColor((short)groups.indexOf(colorGroup), COLOR_EMPTY);
            }
        }
        // The highlight changes only reach the bitmap through this call.
        updateBitmap();
    }

    /**
     * Clears every highlight, and with it the gray paint on uncolored zones.
     */
    public void colorDrop(){
        hideHighlight();
        // Transparent stands for no color selected.
        currColor=Color.TRANSPARENT;
    }

    /**
     * Paints every zone marked need-to-color with its group's color, adds glitter and candidate
     * star spots, marks those zones colored, places the stars, and redraws. Zones already colored
     * but still marked are painted again.
     */
    public void fillColoredZones(){
        ArrayList<Integer>glitterStarsPos=new ArrayList<>();
        short currZoneId = -1;
        // This local holds the current zone's group color. It hides the selected-color field.
        int currColor = 0;
        boolean currFill = false;
        boolean currGlitter = false;
        boolean needStar=false;
        for (int i = 0; i < pixelsCount; i++) {
            if(pixelsInfo[i]!=null) {

                //если мы сменили зону
                if (currZoneId != pixelsInfo[i].getZone()) {
                    // Zone attributes are reloaded only when the zone id differs from the previous
                    // zone pixel's, since a zone's pixels mostly come in runs along a row.
                    currZoneId = pixelsInfo[i].getZone();

                    if(zones.get(currZoneId).isNeedToColor()){
                        currFill = true;
                    }else{
                        currFill = false;
                    }

                    if(zones.get(currZoneId).isGlitter()){
                        currGlitter = true;
                    }else{
                        currGlitter = false;
                    }

                    needStar=false;
                    // Only zones with a center weight above 20 can receive stars.
                    if(zones.get(currZoneId).getCenterWeight()>20){
                        needStar=true;
                    }

                    currColor = groups.get(pixelsInfo[i].getGroup()).getColor();
                }

                if (currFill) {
                    // Pure pixels take the flat color. Others keep their sampled shading by
                    // shifting the color's HSV value.
                    if(pixelsInfo[i].isPureColor()) {
                        mainPixels[i] = currColor;
                    }else{
                        byte bright=pixelsInfo[i].getBright();
                        float[]hsv=ColoringLib.RGBToHSV(currColor);
                        // For example, a brightness of 80 lowers the value by 0.2, and 120 raises
                        // it by 0.2.
                        hsv[2]+= (bright-100)*0.01;
                        mainPixels[i]=Color.HSVToColor(hsv);
                    }

                    if(currGlitter && pixelsInfo[i].isPureColor()) {
                        // Values 60 to 99 pass, so 40 in 100 pure pixels of a glitter zone are
                        // lightened by a random amount.
                        int chance = random.nextInt(100);
                        if(chance >= 60) {
                            // A star spot needs chance 99 and a second roll of 996 to 999: 1 in
                            // 100 times 4 in 1000, or about 1 in 25000 pure glitter pixels.
                            if(needStar && chance>98 && random.nextInt(1000)>995) {
                                glitterStarsPos.add(i);
                            }

                            float[] hsv = ColoringLib.RGBToHSV(mainPixels[i]);

                            // sv runs from 0.00 to 0.99. It is taken from saturation and added to
                            // value, which lightens the pixel.
                            float sv = ((float) random.nextInt(100)) * 0.01f;
                            hsv[1] -= sv; hsv[2] += sv;

                            mainPixels[i] = Color.HSVToColor(hsv);
                        }
                    }
                }
            }
        }

        // Colored is set only after painting, so a zone painted in this call keeps its
        // need-to-color flag and is painted again on later calls.
        for (PictureElements.ColorZone colZ : zones) {
            if (colZ.isNeedToColor()) {
                colZ.setColored(true);
            }
        }

        for(int a : glitterStarsPos){
            short starX=(short)(a%width);
            short starY=(short)(a/width);
            // Star sizes run from 35 to 99.
            int starSize= random.nextInt(65)+35;
            int starID=random.nextInt(ColoringLib.STARS_COUNT);

            boolean needToStar=true;
            for(PictureElements.GlitterStar star : stars){
                // A spot is dropped if it lies closer than the two sizes combined to any placed
                // star. Placed stars include those from earlier fills and from earlier spots in
                // this loop.
                if(ColoringLib.getDist(starX,starY,star.x,star.y)<(starSize+star.size)) {
                    needToStar=false;
                    break;
                }
            }
            if(needToStar) {
                stars.add(new PictureElements.GlitterStar(starID, starSize, starX, starY));
            }
        }

        updateBitmap();
    }

    /**
     * Fills the zone under the touch that has the most pixels inside the radius, provided it is
     * uncolored and its group is highlighted. It returns that group's index, or -1 if none
     * qualifies.
     */
    public short tryFillZone(short x,short y,short radius){
        short currZone=-1,zID;

        // Without any highlighted group no zone can qualify, so the radius search is skipped.
        if(!checkHighlighting())return -1;

        ArrayList<Point>bestZones=findIdsInRadiusWithSort(x, y, radius);

        for(Point a : bestZones){
            zID=(short)a.x;
            if(!zones.get(zID).isColored() ){
                short cX= zones.get(zID).getCenterX();
                short cY= zones.get(zID).getCenterY();
                // Despite its name, currZone holds a group index, read from the pixel at the
                // zone's center.
                currZone = pixelsInfo[cX + cY * width].getGroup();
                if(groups.get(currZone).isHighlight()){
                    // The zone is painted with the selected color. A group is highlighted only
                    // when it has that color, so the paint matches the group color.
                    fillZoneWithColor(zID,currColor,zones.get(zID).getCenterWeight(),zones.get(zID).isGlitter());
                    zones.get(zID).setColored(true);
                    // The view index equals the zone id.
                    numberViews.get(zID).disable();
                    updateBitmap();
                    return currZone;
                }
            }
        }

        return -1;
    }

    /**
     * Same as tryFillZone, but it ignores highlighting and paints the zone's own group color.
     */
    public short tryFillAnyZone(short x,short y,short radius){
        short currZone=-1;

        ArrayList<Point>bestZones=findIdsInRadiusWithSort(x, y, radius);

        for(Point a : bestZones){
            short zID=(short)a.x;
            if(!zones.get(zID).isColored() ){
                short cX= zones.get(zID).getCenterX();
                short cY= zones.get(zID).getCenterY();
                currZone = pixelsInfo[cX + cY * width].getGroup();
                fillZoneWithColor(zID,groups.get(currZone).getColor(),zones.get(zID).getCenterWeight(),zones.get(zID).isGlitter());
                zones.get(zID).setColored(true);
                numberViews.get(zID).disable();
                updateBitmap();
                return currZone;
            }
        }

        return -1;
    }

    /**
     * Marks every uncolored zone with a pixel inside the radius, paints them all through
     * fillColoredZones, and returns the distinct group indices touched, in the order first seen.
     */
    public ArrayList<Short> tryDropBomb(short x,short y,short radius){
        ArrayList<Point>idsInRadius=findIdsInRadius(x,y,radius);
        ArrayList<Short>idsOfgroups=new ArrayList<>();
        boolean needToFill=false;
        for(Point p: idsInRadius){
            short zID=(short)p.x;
            if(zones.get(zID).isColored())continue;
            needToFill=true;
            zones.get(zID).setNeedToColor();
            numberViews.get(zID).disable();

            // The group is found by checking which group's zone range contains the zone, not from
            // the center pixel.
            for(short gID=0;gID<groups.size();gID++){
                short g_0_id = groups.get(gID).getFirtZoneId();
                short g_end_id = (short)(groups.get(gID).getFirtZoneId() + groups.get(gID).getZonesCount());

                if(zID >= g_0_id && zID < g_end_id){
                    if(!idsOfgroups.contains(gID))idsOfgroups.add(gID);
                }
            }
        }

        // If every zone in range is already colored, nothing is repainted and the list is empty.
        if(needToFill) {
            fillColoredZones();
            updateBitmap();
        }
        return idsOfgroups;
    }

    /**
     * Looks at zones under the touch from most to fewest pixels inside the radius. It fills the
     * whole group of the first zone whose group is still active and returns that group's index, or
     * -1.
     */
    public short tryUseWand(short x,short y,short radius){
        short currZone=-1;

        ArrayList<Point>bestZones=findIdsInRadiusWithSort(x, y, radius);

        for(Point a : bestZones){
            short zID=(short)a.x;
            short cX= zones.get(zID).getCenterX();
            short cY= zones.get(zID).getCenterY();
            currZone = pixelsInfo[cX + cY * width].getGroup();
            if(groups.get(currZone).isActive()){
                short groupID=currZone;
                fillgroup(groupID);
                return groupID;
            }
        }

        return -1;
    }

    /**
     * Completes one group: it is made inactive and unhighlighted, its uncolored zones are marked
     * and their labels disabled, and fillColoredZones paints, marks and redraws them.
     */
    public void fillgroup(short groupID){
        PictureElements.ColorGroup colG = groups.get(groupID);

        colG.setActive(false);
        colG.setHighlight(false);

        short colZ_0_ID=colG.getFirtZoneId();
        short colZ_last_ID=(short)(colZ_0_ID + colG.getZonesCount());

        for(short zID=colZ_0_ID;zID<colZ_last_ID;zID++){
            if(!zones.get(zID).isColored()) {
                zones.get(zID).setNeedToColor();
                numberViews.get(zID).disable();
            }
        }

        fillColoredZones();
    }

    /**
     * Paints one zone's pixels with the given color, using the same shading, glitter and star
     * rules as fillColoredZones. It scans the whole pixel array to find the zone. The zone is
     * neither marked colored nor redrawn here; callers do both.
     */
    private void fillZoneWithColor(short zID, int color, short centerWeight, boolean glitter){
        boolean needStar=false;

        // centerWeight is the zone's clearance weight. Stars are only allowed when it is above 20.
        if(glitter && centerWeight>20)
            needStar=true;

        ArrayList<Integer>glitterStarsPos=new ArrayList<>();
        for (int a = 0; a < pixelsCount; a++) {
            if(pixelsInfo[a]==null || pixelsInfo[a].getZone()!=zID) {
                continue;
            }

            if(pixelsInfo[a].isPureColor()) {
                mainPixels[a] = color;
            }else{
                byte bright=pixelsInfo[a].getBright();
                float[]hsv=ColoringLib.RGBToHSV(color);
                hsv[2]+= (bright-100)*0.01;
                mainPixels[a]=Color.HSVToColor(hsv);
            }

            if(glitter && pixelsInfo[a].isPureColor()) {
                int chance = random.nextInt(100);
                if(chance >= 60) {
                    if(needStar && chance>98 && random.nextInt(1000)>995) {
                        glitterStarsPos.add(a);
                    }

                    float[] hsv = ColoringLib.RGBToHSV(mainPixels[a]);

                    float sv = ((float) random.nextInt(100)) * 0.01f;
                    hsv[1] -= sv; hsv[2] += sv;

                    mainPixels[a] = Color.HSVToColor(hsv);
                }
            }
        }

        for(int a : glitterStarsPos){
            short starX=(short)(a%width);
            short starY=(short)(a/width);
            int starSize= random.nextInt(65)+35;
            int starID=random.nextInt(ColoringLib.STARS_COUNT);

            boolean needToStar=true;
            for(PictureElements.GlitterStar star : stars){
                if(ColoringLib.getDist(starX,starY,star.x,star.y)<(starSize+star.size)) {
                    needToStar=false;
                    break;
                }
            }
            if(needToStar) {
                stars.add(new PictureElements.GlitterStar(starID, starSize, starX, starY));
            }
        }
    }

    /**
     * Repaints the uncolored zones of one group, for example gray to highlight it or white to
     * clear it. Colored zones keep their paint.
     */
    private void fillGroupWithColor(short groupID, int color){
        short currZone = -1;
        for (int a = 0; a < pixelsCount; a++) {
            if( pixelsInfo[a]==null ||
                pixelsInfo[a].getGroup()!=groupID ||
                pixelsInfo[a].getZone()==currZone
            ) {
                continue;
            }

            // The last colored zone seen is remembered, so its following pixels are skipped by the
            // first check without a list lookup.
            if(zones.get(pixelsInfo[a].getZone()).isColored()){
                currZone=pixelsInfo[a].getZone();
                continue;
            }

            if(pixelsInfo[a].isPureColor()) {
                mainPixels[a] = color;
            }else{
                byte bright=pixelsInfo[a].getBright();
                float[]hsv=ColoringLib.RGBToHSV(color);
                hsv[2]+=(bright-100)*0.01;
                mainPixels[a]=Color.HSVToColor(hsv);
            }
        }
    }

    /**
     * Returns the picture to its unpainted state: all groups become active and unhighlighted,
     * colored zones turn white with their shading kept, zones are marked uncolored, stars are
     * removed, and labels are enabled. The bitmap is not refreshed; updateBitmap must follow for
     * the change to show.
     */
    public void resetZones(){
        for (PictureElements.ColorGroup colorGroup : groups) {
            colorGroup.setActive(true);
            colorGroup.setHighlight(false);
        }
        for (int a = 0; a < pixelsCount; a++) {
            if(pixelsInfo[a]!=null) {
                if (zones.get(pixelsInfo[a].getZone()).isColored()) {
                    if (pixelsInfo[a].isPureColor()) {
                        mainPixels[a] = Color.WHITE;
                    } else {
                        // Non-pure pixels take white shifted by their brightness, so shading stays
                        // visible on a blank zone.
                        float[] hsv=ColoringLib.RGBToHSV(Color.WHITE);
                        hsv[2]+=(pixelsInfo[a].getBright()-100)*0.01;
                        mainPixels[a]=Color.HSVToColor(hsv);
                    }
                }
            }
        }

        for(int i = 0; i< zones.size(); i++) {
            PictureElements.ColorZone colorZone = zones.get(i);
            if (colorZone.isColored())
                colorZone.setColored(false);
        }

        if(stars!=null){
            stars.clear();
        }

        for(NumberView view : numberViews){
            if(!view.isActive())
                view.enable();
        }
    }

    /**
     * Returns the center of the first uncolored zone in the first highlighted group, or (-1, -1)
     * when there is no such zone.
     */
    public Point getHintPoint(){
        for(PictureElements.ColorGroup colorGroup : groups) {
            if(colorGroup.isHighlight()) {
                short currFirstZone = colorGroup.getFirtZoneId();
                short currZonesCount = colorGroup.getZonesCount();
                for(int i = currFirstZone; i < currFirstZone + currZonesCount; i++){
                    if(!zones.get(i).isColored())
                        return new Point(zones.get(i).getCenterX(),zones.get(i).getCenterY());
                }
            }
        }
        return new Point(-1,-1);
    }

    /**
     * Returns true if at least one group is highlighted. This is the precondition of tryFillZone.
     */
    public boolean checkHighlighting(){
        for(PictureElements.ColorGroup colorGroup : groups) {
            if(colorGroup.isHighlight())
                return true;
        }
        return false;
    }

    /**
     * Clears every highlight, paints those groups' uncolored zones white again, and redraws.
     */
    public void hideHighlight() {
        for(PictureElements.ColorGroup colorGroup : groups) {
            if(colorGroup.isHighlight()) {
                colorGroup.setHighlight(false);
                fillGroupWithColor((short)groups.indexOf(colorGroup), COLOR_EMPTY);
            }
        }
        updateBitmap();
    }

    /**
     * Returns true when no group is active, including when there are no groups.
     */
    public boolean checkColorsEnd(){
        for(PictureElements.ColorGroup colorGroup : groups) {
            if (colorGroup.isActive())
                return false;
        }
        return true;
    }

    /**
     * Checks every group with the given color. An inactive group returns true at once, and an
     * active group with any uncolored zone returns false. An active group whose zones are all
     * colored is made inactive and the loop continues. Returns true if no group has that color.
     */
    public boolean checkColor(int colorToCheck) {
        for (PictureElements.ColorGroup colorGroup : groups) {
            if (colorGroup.getColor() == colorToCheck) {
                if (!colorGroup.isActive())
                    return true;

                for(int i = colorGroup.getFirtZoneId(); i < colorGroup.getFirtZoneId() + colorGroup.getZonesCount(); i++){
                    if(!zones.get(i).isColored())
                        return false;
                }
                colorGroup.setActive(false);
            }
        }

        return true;
    }

    /**
     * Returns false for an index outside groups. It returns true for an inactive group, and also
     * for an active group whose zones are all colored, which it then deactivates.
     */
    public boolean checkGroup(short groupIndex){
        if(groupIndex<0||groupIndex>=groups.size())return false;

        PictureElements.ColorGroup group=groups.get(groupIndex);
        if(!group.isActive())return true;
        for(int i = group.getFirtZoneId(); i < group.getFirtZoneId() + group.getZonesCount(); i++){
            if(!zones.get(i).isColored())
                return false;
        }
        group.setActive(false);

        return true;
    }

    /**
     * First step of smooth coloring: it marks zones as need-to-color and disables their labels, so
     * that colorCircle can paint them ring by ring and finishSmoothColoring can mark them colored.
     */
    public void initSmoothColoring(short x,short y,short radius,boolean concreteGroups){
        ArrayList<Point>idsInRadius=findIdsInRadius(x,y,radius);
        // Without concreteGroups only one zone is marked: the one with most pixels in the radius
        // that is uncolored and belongs to a highlighted group.
        if(!concreteGroups) {
            boolean swapped = true;
            while (swapped) {
                swapped = false;
                // Sorts by pixel count, largest first, in the same way as findIdsInRadiusWithSort.
                for (int i = 0; i < idsInRadius.size() - 1; i++) {
                    Point a = idsInRadius.get(i);
                    Point b = idsInRadius.get(i + 1);
                    if (a.y < b.y) {
                        idsInRadius.remove(i);
                        idsInRadius.add(i + 1, a);
                        swapped = true;
                    }
                }
            }

            for (Point p : idsInRadius) {
                short zoneID = (short) p.x;
                if (zoneID < 0 || zoneID >= zones.size()|| zones.get(zoneID).isColored()) {
                    continue;
                }

                short cX = zones.get(zoneID).getCenterX();
                short cY = zones.get(zoneID).getCenterY();

                short gID = pixelsInfo[cX + cY * width].getGroup();
                if (!groups.get(gID).isHighlight()) {
                    continue;
                }

                zones.get(zoneID).setNeedToColor();
                numberViews.get(zoneID).disable();

                // Inside this branch the condition always holds, so the loop stops after marking
                // the first qualifying zone.
                if(!concreteGroups)break;
            }
        }else{
            // With concreteGroups every uncolored zone touched by the radius is marked, whatever
            // its group's highlight.
            for (Point p : idsInRadius) {
                if(p.x<0|| zones.get(p.x).isColored())continue;
                zones.get(p.x).setNeedToColor();
                numberViews.get(p.x).disable();
            }
        }
    }

    //draw circle and return true if there was a colored zone
    public boolean colorCircle(short centerX,short centerY,short radius){
        // Paints the pixels on one circle of the given radius that belong to need-to-color zones.
        // It returns true if any pixel was painted. It does not mark zones colored.
        boolean isHaveColorZone=false;

        ArrayList<Integer>glitterStarsPos=new ArrayList<>();

        // The first point visited is (centerX, centerY + radius). Every later point comes from ang
        // through cos and sin.
        short currPosX=centerX,currPosY=(short)(centerY+radius);
        double ang=0.0;

        // The angle step in degrees is 1 divided by ColoringLib.getDist between the starting point
        // and the point at 1 degree, so the step shrinks as the radius grows and larger circles
        // are sampled more finely.
        double stepAng=1.0/ColoringLib.getDist(centerX,currPosY,(int)(radius*Math.cos(Math.toRadians(1.0)))+centerX,(int)(radius*Math.sin(Math.toRadians(1.0)))+centerY);

        short currZone = -1;
        int currColor = 0;
        boolean currFill = false;
        boolean currGlitter = false;
        boolean needStar=false;
        while(ang<=360.0){

            // Points outside the picture only advance the angle.
            if(currPosX<0||currPosX>width-1||currPosY<0||currPosY>height-1) {
                ang += stepAng;
                currPosX = (short) (centerX + radius * Math.cos(Math.toRadians(ang)));
                currPosY = (short) (centerY + radius * Math.sin(Math.toRadians(ang)));
                continue;
            }

            int checkPosInArray = currPosX + currPosY * width;

            // Points on borders or white areas belong to no zone and are passed over.
            if(pixelsInfo[checkPosInArray]==null) {
                ang += stepAng;
                currPosX = (short) (centerX + radius * Math.cos(Math.toRadians(ang)));
                currPosY = (short) (centerY + radius * Math.sin(Math.toRadians(ang)));
                continue;
            }

            //if we change zone
            if (currZone != pixelsInfo[checkPosInArray].getZone()) {

                currZone = pixelsInfo[checkPosInArray].getZone();

                if(zones.get(currZone).isNeedToColor()){
                    currFill = true;
                }else {
                    currFill = false;
                }

                if(zones.get(currZone).isGlitter()){
                    currGlitter = true;
                }else{
                    currGlitter = false;
                }

                needStar=false;
                if(zones.get(currZone).getCenterWeight()>20){
                    needStar=true;
                }

                currColor = groups.get(pixelsInfo[checkPosInArray].getGroup()).getColor();
            }

            // Only zones already marked need-to-color are painted. The shading, glitter and star
            // rules are those of fillColoredZones.
            if(currFill) {
                isHaveColorZone=true;

                if(pixelsInfo[checkPosInArray].isPureColor()) {
                    mainPixels[checkPosInArray] = currColor;
                }else{
                    float[]hsv=ColoringLib.RGBToHSV(currColor);
                    hsv[2]+= (pixelsInfo[checkPosInArray].getBright()-100)*0.01;
                    mainPixels[checkPosInArray]=Color.HSVToColor(hsv);
                }

                if(currGlitter && pixelsInfo[checkPosInArray].isPureColor()) {
                    int chance = random.nextInt(100);
                    if(chance >= 60) {
                        if(needStar && chance>98 && random.nextInt(1000)>995) {
                            glitterStarsPos.add(checkPosInArray);
                        }

                        float[] hsv = ColoringLib.RGBToHSV(mainPixels[checkPosInArray]);

                        float sv = ((float) random.nextInt(100)) * 0.01f;
                        hsv[1] -= sv; hsv[2] += sv;

                        mainPixels[checkPosInArray] = Color.HSVToColor(hsv);
                    }
                }
            }

            ang += stepAng;
            currPosX = (short) (centerX + radius * Math.cos(Math.toRadians(ang)));
            currPosY = (short) (centerY + radius * Math.sin(Math.toRadians(ang)));
        }

        for(int a : glitterStarsPos){
            short starX=(short)(a%width);
            short starY=(short)(a/width);
            int starSize= random.nextInt(65)+35;
            int starID=random.nextInt(ColoringLib.STARS_COUNT);

            boolean needToStar=true;
            for(PictureElements.GlitterStar star : stars){
                if(ColoringLib.getDist(starX,starY,star.x,star.y)<(starSize+star.size)) {
                    needToStar=false;
                    break;
                }
            }
            if(needToStar) {
                stars.add(new PictureElements.GlitterStar(starID, starSize, starX, starY));
            }
        }

        updateBitmap();

        return isHaveColorZone;
    }

    /**
     * Final step of smooth coloring: every marked but uncolored zone is set colored. It returns
     * the distinct group indices of those zones, read from each zone's center pixel.
     */
    public ArrayList<Short> finishSmoothColoring(){
        ArrayList<Short>ids=new ArrayList<>();
        for(short i=0;i< zones.size();i++){
            if(!zones.get(i).isColored()&&zones.get(i).isNeedToColor()) {

                short curX = zones.get(i).getCenterX();
                short curY = zones.get(i).getCenterY();
                short gID = pixelsInfo[curX + curY * width].getGroup();

                if(!ids.contains(gID)) ids.add(gID);

                zones.get(i).setColored(true);
            }
        }
        return ids;
    }

    /**
     * Scanline flood fill. For each seed it moves left to the start of the run, walks right
     * collecting pixels, and queues one seed per run in the rows above and below. It returns pixel
     * indices in visit order.
     */
    private  ArrayList<Integer> floodSearch(int[]srcArea, short iX, short iY, int colorWhichShouldStop, short ImageW, short ImageH){
        boolean needCheck[] = new boolean[srcArea.length];
        ArrayList<Integer> areaIds = new ArrayList<>();
        Point seed = new Point(iX, iY);
        Queue<Point> positions = new LinkedList<>();
        while(seed != null) {
            int x = seed.x;
            int y = seed.y;
            // go left
            while (x > 0 && srcArea[y * ImageW + x - 1] != colorWhichShouldStop) {
                x--;
            }
            // These flags keep a run above or below from being queued again for every pixel along
            // it.
            boolean needUp = false, needDown = false;
            // The walk stops at the stop color, at a pixel already collected, or at the right
            // edge. A queued seed in a run that was already walked therefore adds nothing.
            while (  x < ImageW && srcArea[y * ImageW + x] != colorWhichShouldStop && !needCheck[y * ImageW + x]) {
                int id = y * ImageW + x;
                areaIds.add(id);
                needCheck[y * ImageW + x] = true;
                int iUp = (y - 1) * ImageW + x;
                int iDown = (y + 1) * ImageW + x;
                // The flag resets when a stop pixel appears above, so the next run above gets its
                // own seed. The visited check avoids queuing pixels that are already collected.
                if (needUp == false && y > 0 && srcArea[iUp] != colorWhichShouldStop && !needCheck[iUp]) {
                    positions.add(new Point(x, y - 1));
                    needUp = true;
                } else if (needUp == true && y > 0 && srcArea[iUp] == colorWhichShouldStop) {
                    needUp = false;
                }
                if (needDown == false && y < ImageH-1 && srcArea[iDown] != colorWhichShouldStop && !needCheck[iDown]) {
                    positions.add(new Point(x, y + 1));
                    needDown = true;
                } else if (needDown == true && y < ImageH-1 && srcArea[iDown] == colorWhichShouldStop) {
                    needDown = false;
                }
                x++;
            }
            // poll returns null when the queue is empty, which ends the fill.
            seed = positions.poll();
        }
        return areaIds;
    }

    /**
     * Counts, for each zone, how many pixels inside the picture lie within the circle. It returns
     * points whose x is the zone id and whose y is that count, in order of first appearance.
     */
    private ArrayList<Point> findIdsInRadius(short centX, short centY, short radius){
        ArrayList<Point> inZones=new ArrayList<>();
        for(int x=centX-radius;x<=centX+radius;x++)
            for(int y=centY-radius;y<=centY+radius;y++) {
                if(x<0 || x>width-1 || y<0 || y>height-1)continue;
                // Only points in the disk count. With radius 2 that is 13 pixels of the 5 by 5
                // square.
                if (Math.sqrt((x - centX) * (x - centX) + (y - centY) * (y - centY)) <= radius) {
                    int index = x + y * width;
                    if(pixelsInfo[index]==null)continue;
                    short zID = pixelsInfo[index].getZone();
                    boolean needToAdd=true;
                    for(Point p: inZones){
                        short cZoneID=(short)p.x;
                        if(cZoneID==zID){
                            needToAdd=false;
                            // The count is updated in place in the existing point.
                            p.y++;
                            break;
                        }
                    }
                    if(needToAdd)inZones.add(new Point(zID,1));
                }
            }

        return inZones;
    }

    /**
     * Orders the zones by pixel count, most first. Swapping only on a strictly smaller count keeps
     * ties in first-seen order, so [(3,2),(5,7)] becomes [(5,7),(3,2)].
     */
    private ArrayList<Point> findIdsInRadiusWithSort(short x, short y, short radius){
        ArrayList<Point>bestZones=findIdsInRadius(x, y, radius);

        boolean swapped = true;
        while(swapped){
            swapped = false;
            for (int i = 0; i < bestZones.size()-1; i++) {
                Point a = bestZones.get(i);
                Point b = bestZones.get(i + 1);
                if (a.y < b.y) {
                    bestZones.remove(i);
                    bestZones.add(i + 1, a);
                    swapped = true;
                }
            }
        }

        return bestZones;
    }

    public short getBtmWidth()
    {
        return width;
    }

    public short getBtmHeight()
    {
        return height;
    }

    /**
     * Returns the internal list, so callers' changes affect this object.
     */
    public ArrayList<PictureElements.ColorGroup>getGroups(){
        return groups;
    }

    /**
     * Returns the internal list, so callers' changes affect this object.
     */
    public ArrayList<PictureElements.ColorZone>getZones(){
        return zones;
    }

    public Bitmap getBitmap() {
        return mainBitmap;
    }

    /**
     * Copies the working pixel array into the bitmap, then draws every placed star over it. This
     * is the only place painted pixels reach the bitmap.
     */
    public void updateBitmap(){
        if(mainBitmap==null)return;
        if(mainBitmap.isRecycled())return;

        mainBitmap.setPixels(mainPixels,0,width,0,0,width,height);

        // setPixels overwrote the previous stars, so all stars are drawn again from the list on
        // each update.
        if(stars!=null && !mainBitmap.isRecycled()){
            Canvas canvas = new Canvas(mainBitmap);
            for(PictureElements.GlitterStar star : stars){
                // Each star image is scaled to the star's size and centered on its position.
                Bitmap bitmap= ColoringLib.scaleDownBtm(starsBtm.get(star.id), star.size, true);
                canvas.drawBitmap(bitmap, star.x - bitmap.getWidth() / 2, star.y - bitmap.getHeight() / 2, null);
            }
        }
    }

    /**
     * After recycling, updateBitmap and the brightness pass of buildColorZones return early, but
     * getBitmap still returns the recycled object.
     */
    public void recycleBitmap() {
        if(mainBitmap!=null && !mainBitmap.isRecycled())
            mainBitmap.recycle();
    }
}
