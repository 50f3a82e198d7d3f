/*
 * Plain data holders for a coloring picture: per-pixel group, zone and brightness, glitter star
 * placements, color zones with a center point and coloring flags, and color groups with their
 * colors and a zone range. Fields use short and byte, so values outside those ranges wrap when
 * narrowed.
 */
package com.braveren.coloringlib;

public class PictureElements {
    public static class Pixel{
        private short group;
        private short zone;
        private byte bright;
        /**
         * Stays true until setBright is called, so a pixel with no recorded brightness counts as
         * pure color.
         */
        private boolean pureColor=true;

        public boolean isPureColor(){
            return pureColor;
        }

        /**
         * Stores the third element of the array from ColoringLib.RGBToHSV times 100, truncated and
         * cast to byte, so a third value of 0.5 becomes 50; results above 127 would wrap.
         */
        public void setBright(int color){
            this.pureColor=false;
            float[]  hsv=ColoringLib.RGBToHSV(color);
            this.bright=(byte)(hsv[2]*100);
        }

        public void setGroup(short gr){
            this.group=gr;
        }

        public void setZone(short id){
            this.zone=id;
        }

        public byte getBright() {
            return bright;
        }

        public short getGroup(){
            return this.group;
        }

        public short getZone(){
            return this.zone;
        }
    }

    public static class GlitterStar{
        public byte id;
        public short size;
        public short x;
        public short y;

        /**
         * Narrows each int argument with a cast, so out-of-range values wrap: an id of 200 becomes
         * -56.
         */
        public GlitterStar(int id, int size, int x, int y){
            this.id=(byte)id;
            this.size=(short)size;
            this.x=(short)x;
            this.y=(short)y;
        }
    }

    public static class ColorZone{
        private boolean glitter=false;
        private short centerX;
        private short centerY;
        private byte centerWeight;
        private boolean needToColor=false;
        private boolean colored=false;

        public ColorZone(short x, short y, byte weight){
            this.centerX=x;
            this.centerY=y;
            this.centerWeight=weight;
        }

        public void setGlitter(boolean isGlitter){
            this.glitter=isGlitter;
        }

        public boolean isGlitter(){
            return this.glitter;
        }

        public short getCenterX() {
            return centerX;
        }

        public short getCenterY() {
            return centerY;
        }

        public byte getCenterWeight() {
            return centerWeight;
        }

        public boolean isColored(){
            return this.colored;
        }

        /**
         * Every call also clears the pending flag, whether the zone is marked colored or not.
         */
        public void setColored(boolean colored){
            this.colored=colored;
            this.needToColor=false;
        }

        public void setNeedToColor(){
            this.needToColor=true;
        }

        public boolean isNeedToColor(){
            return this.needToColor;
        }
    }

    public static class ColorGroup{
        private int color;
        private int txtColor;
        private short firtZoneId;
        private short zonesCount;
        private boolean active;
        private boolean highlight;

        /**
         * New groups start active and not highlighted; the first zone id and count are stored as
         * given, and only incZonesCount changes the count afterwards.
         */
        public ColorGroup(int color, int txtColor, short group1, short count){
            this.color=color;
            this.txtColor=txtColor;
            this.active=true;
            this.highlight=false;
            this.firtZoneId= group1;
            this.zonesCount=count;
        }

        public short getFirtZoneId(){
            return this.firtZoneId;
        }

        public short getZonesCount(){
            return this.zonesCount;
        }

        public int getColor(){
            return this.color;
        }

        public int getTxtColor(){
            return this.txtColor;
        }

        public boolean isActive(){
            return this.active;
        }

        public boolean isHighlight(){
            return this.highlight;
        }

        public void setActive(boolean isActive){
            this.active=isActive;
        }

        public void setHighlight(boolean isHighlight){
            this.highlight=isHighlight;
        }

        public void incZonesCount(){this.zonesCount++;}
    }
}
