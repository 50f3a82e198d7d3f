/*
 * Start screen. It runs an ImageLoad task in the thread pool, animates the play button, makes
 * links in the privacy policy text clickable, configures and starts the mobile ads SDK, and plays
 * sounds on taps; goSelection opens SelectionActivity.
 */
package com.dalrelio.coloringbynumbersgirls;

import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.braveren.coloringlib.utils.Sound;
import com.dalrelio.coloringbynumbersgirls.model.ImageLoad;
import com.dalrelio.coloringbynumbersgirls.selection.SelectionActivity;
import com.dalrelio.coloringbynumbersgirls.util.InterstitialManager;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageLoad load = new ImageLoad();
        // The thread pool lets ImageLoad run in parallel instead of waiting behind other
        // AsyncTasks.
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Animation playAnim = AnimationUtils.loadAnimation(this, R.anim.play);

        ImageButton btnSelection = findViewById(R.id.playGame);
        btnSelection.startAnimation(playAnim);

        initLinks();
        initAds();

        // Set AudioManager to control music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void initLinks() {
        TextView tv = findViewById(R.id.privacyPolicyLink);
        // LinkMovementMethod makes links inside the text view respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initAds() {
        // Every ad request is marked as child-directed; this is set before initialize, so it
        // applies from the first request.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTagForChildDirectedTreatment(
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
        MobileAds.initialize(this);

        if (MyApplication.getInstance().getShowAds()) {
            InterstitialManager.getInstance(this); // initialize the interstitial manager early
        }
    }

    public void goSelection(View view) {
        // The click sound plays only if Sound was set up and CLICK was put in its map.
        Sound.playSound(Sound.SoundType.CLICK);
        Intent intent = new Intent(MainActivity.this, SelectionActivity.class);
        startActivity(intent);
    }

    public void onBirdClick(View view) {
        // Like the click sound, TWEET plays only if it was put in Sound's map.
        Sound.playSound(Sound.SoundType.TWEET);
    }
}
