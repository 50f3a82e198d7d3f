/*
 * Holds app-wide state that the screens share: the picture list, the picture chosen for coloring,
 * and the ad settings. The state is reached through a static instance, which onCreate sets.
 * Startup also loads four sound effects into the shared sound map. Screens call getAdRequest to
 * build ad requests. The selection screen stores the chosen picture here, and the coloring screen
 * reads it back.
 */
package com.dalrelio.coloringbynumbersgirls;

import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.utils.Sound;

import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {

    /**
     * Null until something stores a list. SelectionActivity reads this list to work out how many
     * pages it has.
     */
    private ArrayList<ImageModel> imageModels;
    private boolean showAds = true;
    private boolean NPA = true;

    private ImageModel imageModel;

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        initSound();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ArrayList<ImageModel> getImageModels() {
        return imageModels;
    }

    public void setImageModels(ArrayList<ImageModel> imageModels) {
        this.imageModels = imageModels;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    private void initSound() {
        Sound.enableSoundPool();
        // Sounds are registered only when the map exists; if it is null, none of the four is
        // loaded and nothing fails here.
        if (Sound.getMap() != null) {
            Sound.getMap().put(Sound.SoundType.CLICK, Sound.loadSound(R.raw.click, MyApplication.this));
            Sound.getMap().put(Sound.SoundType.WIN, Sound.loadSound(R.raw.win, MyApplication.this));
            Sound.getMap().put(Sound.SoundType.TWEET, Sound.loadSound(R.raw.tweet, MyApplication.this));
            Sound.getMap().put(Sound.SoundType.COLOR_WIN, Sound.loadSound(R.raw.colorwin, MyApplication.this));
        }
    }

    /**
     * Each call builds a new request, so changes made to the extras here affect every later ad
     * load.
     */
    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // These extras go to the AdMob adapter: a G content rating, and npa set to "1", which asks
        // for non-personalized ads.
        extras.putString("max_ad_content_rating", "G");
        extras.putString("npa", "1");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        // Ad requests from these two devices are served as test ads.
        adRequestBuilder.addTestDevice("9F829711F5CE70D10142C62FDAD4FCF7");
        adRequestBuilder.addTestDevice("2A8A41CDC306C28F0D129DB5C6AB51BE");

        return adRequestBuilder.build();
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }
}
