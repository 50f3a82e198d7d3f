/*
 * Plays sounds through one shared static SoundPool limited to a single stream. enableSoundPool
 * must run first: it builds the pool in the form the platform level supports and creates the empty
 * SoundType-to-sample map. loadSound returns sample ids that a caller can store in the map
 * returned by getMap. playSound plays only types found in that map and otherwise does nothing.
 */
package com.braveren.coloringlib.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class Sound {
    public enum SoundType {
        CLICK, TWEET, WIN, COLOR_WIN
    }

    private static SoundPool mSoundPool;
    private static Map<SoundType, Integer> map;
    private static int mStreamID;

    //Call me first
    public static void enableSoundPool()
    {
        // SoundPool.Builder and AudioAttributes exist only from Lollipop on; older devices use the
        // deprecated constructor.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            createOldSoundPool();
        }
        else{
            createNewSoundPool();
        }

        map = new HashMap<>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(1)
                .build();
    }

    @SuppressWarnings("deprecation")
    private static void createOldSoundPool(){
        // One stream on the music stream; the final 0 is the sample-rate-converter quality
        // argument.
        mSoundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
    }

    private static int playSoundWithKey(int soundId) {
        // Ids of 0 or below are skipped, and the previous stream id is returned unchanged. Play
        // uses full volume on both channels, priority 0, no loop and rate 1.
        if(soundId > 0) mStreamID = mSoundPool.play(soundId, 1, 1, 0, 0, 1);

        return mStreamID;
    }

    public static void playSound(SoundType soundType) {
        // This is a silent no-op before enableSoundPool, or for a type that was never put in the
        // map.
        if (map != null && map.containsKey(soundType)) {
            playSoundWithKey(map.get(soundType));
        }
    }

    public static int loadSound(Integer rawId, Context context) {
        // Loading is asynchronous with priority 1, and the returned sample id is what the map
        // stores.
        return mSoundPool.load(context, rawId, 1);
    }

    public static Map<SoundType, Integer> getMap() {
        return map;
    }

    public static void playDefaultClickEffect(View view) {
        view.playSoundEffect(SoundEffectConstants.CLICK);
    }
}
