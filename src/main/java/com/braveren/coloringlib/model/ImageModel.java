/*
 * Plain data holder for one picture entry: four name strings, flags for online, available,
 * rewarded, new, timer and unlocked-all state, a timer day count and a list of tags. Each field
 * has a getter and a setter that assign it without checks, and the tag list also has helpers to
 * add or read one entry.
 */
package com.braveren.coloringlib.model;

import java.util.ArrayList;

/**
 * Model for image info.
 */
public class ImageModel {

    private String picName;
    private String pic_colName;
    private String pic_mName;
    private String zoneName;

    /**
     * online and available start false, the same as the flags initialized explicitly below.
     */
    private boolean online;
    private boolean available;
    private boolean rewarded = false;
    private boolean newPicture=false;

    /**
     * Null until setTags is called; the two helpers below depend on that.
     */
    private ArrayList<String> tags;

    // timer
    private boolean isTimer=false;
    private int timerDaysCount;

    // unlocked all image
    private boolean unlockedAll=false;

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPic_colName() {
        return pic_colName;
    }

    public void setPic_colName(String pic_colName) {
        this.pic_colName = pic_colName;
    }

    public String getPic_mName() {
        return pic_mName;
    }

    public void setPic_mName(String pic_mName) {
        this.pic_mName = pic_mName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isNewPicture() {
        return newPicture;
    }

    public void setNewPicture(boolean newPicture) {
        this.newPicture = newPicture;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
    /**
     * Does nothing while tags is null, so setTags must supply a list first.
     */
    public void setTagToArray(String s) {
        if (tags!=null){
            tags.add(s);
        }
    }
    /**
     * Returns an empty string when no list has been set; an index outside the list still throws
     * from ArrayList.get.
     */
    public String getTagFromArray(int id) {
        if (tags!=null){
            return tags.get(id);
        }
        else return "";
    }

    public boolean isTimer() {
        return isTimer;
    }

    public void setTimer(boolean timer) {
        isTimer = timer;
    }

    public int getTimerDaysCount() {
        return timerDaysCount;
    }

    public void setTimerDaysCount(int timerDaysCount) {
        this.timerDaysCount = timerDaysCount;
    }

    public boolean isUnlockedAll() {
        return unlockedAll;
    }

    public void setUnlockedAll(boolean unlockedAll) {
        this.unlockedAll = unlockedAll;
    }
}
