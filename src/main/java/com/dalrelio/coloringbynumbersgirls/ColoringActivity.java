/*
 * Screen where the user colors one picture, built on ColoringLib. onCreate sets up the hint
 * button, coloring view, palette, a ColoringListener, ads, a rewarded video, and the sliding
 * palette and share panels. Only then does it start ColoringLib's InitGameAsync, which reports
 * progress and calls startGameFromAsync. When the listener reports all colors done, endGame swaps
 * the palette panel for the share panel; clean swaps them back. onPause stores a mini bitmap and
 * XML state once loading has finished, and always saves the hint count to shared preferences.
 */
package com.dalrelio.coloringbynumbersgirls;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.ButtonWithCounter;
import com.braveren.coloringlib.ColoringLib;
import com.braveren.coloringlib.MovingView;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.utils.Sound;
import com.braveren.coloringlib.utils.XMLMonk;
import com.dalrelio.coloringbynumbersgirls.rewarded.RewardedCore;
import com.dalrelio.coloringbynumbersgirls.rewarded.RewardedFactory;
import com.dalrelio.coloringbynumbersgirls.rewarded.RewardedListener;
import com.dalrelio.coloringbynumbersgirls.rewarded.RewardedType;
import com.dalrelio.coloringbynumbersgirls.util.FileUtil;
import com.dalrelio.coloringbynumbersgirls.util.InterstitialManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ColoringActivity extends ColoringLib implements RewardedListener, LoadingPictureObserver {
    private static final String TAG = "ColoringActivityLog";
    /**
     * Slides the palette in and out; it is shown while the picture is still being colored.
     */
    MovingView paletteLayout;
    /**
     * Slides the panel that holds the clean, share, rate and save buttons; it is shown once the
     * picture is finished.
     */
    MovingView shareLayout;
    /**
     * Kept so that the back key and goBack can cancel a load still in progress.
     */
    private ColoringLib.InitGameAsync initGameAsync;

    //SharedPref
    SharedPreferences prefs;
    /**
     * A single editor, reused by every saveCounters call.
     */
    SharedPreferences.Editor prefsEditor;

    private ProgressBar progressBar;
    /**
     * Null when ads are off; the zero-hint callback checks for this.
     */
    private RewardedCore rewardedHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The picture to color comes from the application singleton.
        imageModel = MyApplication.getInstance().getImageModel();
        api = "http://assets.example/pictures-data/";
        progressBar = findViewById(R.id.loadingProgress);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Nothing is pending here; the editor is kept in a field for saveCounters.
        prefsEditor.apply();

        showInterstitial();

        // initTools must come first: initRewarded uses btnHint, and the MovingView setup below
        // uses palette.
        initTools();
        initAds();

        initRewarded();

        displaySize = new Point();
        // The screen size in pixels is handed to both MovingViews.
        getWindowManager().getDefaultDisplay().getSize(displaySize);

        paletteLayout = new MovingView(palette, displaySize);
        shareLayout = new MovingView(findViewById(R.id.shareContainer), displaySize);
        shareLayout.AddChild(findViewById(R.id.cleanBtn));
        shareLayout.AddChild(findViewById(R.id.shareBtn));
        shareLayout.AddChild(findViewById(R.id.rateBtn));
        shareLayout.AddChild(findViewById(R.id.saveBtn));

        // InitGameAsync reads the view, palette, buttons, listener and displaySize set above.
        initGame();
    }

    private void showInterstitial() {
        if (MyApplication.getInstance().getShowAds()) {
            InterstitialManager.getInstance(this).showInterstitial();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Picture state is written only after loading has completed, while the hint count is saved
        // in every case.
        if (isLoadComplete()) {
            coloring.hideHighlight();
            saveMiniBitmap();

            // Online pictures get an "online_" prefix on the saved name, so their state is kept
            // apart from bundled pictures with the same zone name.
            if (imageModel.isOnline()) {
                WriteXML("online_");
            } else {
                WriteXML("");
            }
        }

        saveCounters();
    }

    private void initGame() {
        initGameAsync = new ColoringLib.InitGameAsync(this, this);
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queuing it behind other
        // AsyncTasks on the serial default executor.
        initGameAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void startGameFromAsync(boolean isLoadedSuccessful) {
            if (isLoadedSuccessful) {
                startGame();
            } else {
                // On failure the loading back image shows and the progress bar hides, unless an
                // online retry follows.
                ImageView imageView = findViewById(R.id.loadingBackImage);
                imageView.setVisibility(View.VISIBLE);
                findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);

                if (isTryLoadFromOnline()) {
                    imageView.setVisibility(View.INVISIBLE);
                    findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

                    // Each retry needs a new InitGameAsync, because an AsyncTask instance can run
                    // only once.
                    initGame();
                }
            }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (progressBar != null) {
            // values[0] is the current progress, measured against the maximum given in
            // setMaxProgress.
            progressBar.setProgress(values[0]);
        }

        if (values[0]>=100 && values[0]>=1000 && progressBar != null) {
            progressBar.setIndeterminate(false);
        }
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
        }
    }

    private void initTools() {
        btnZoom = findViewById(R.id.zoomBtn);
        btnHint = new ButtonWithCounter(findViewById(R.id.hintBtn),
                findViewById(R.id.buttonH),
                findViewById(R.id.counterBackH),
                findViewById(R.id.counterH));
        // The hint count persists under "hintsCount" and defaults to 3 on first run; it is held as
        // a short.
        btnHint.setCount((short) prefs.getInt("hintsCount", 3));
        coloringView = findViewById(R.id.coloringView);
        palette = findViewById(R.id.selectionPalette);

        listener = new ColoringListener() {
            @Override
            public void onAllColorsDisabled() {
                // Finishing every color starts the palette-to-share panel transition.
                endGame();
            }

            @Override
            public void onColoringLoadFailed(String msg) {
                Log.i(TAG, "onColoringLoadFailed: "+msg);
            }

            @Override
            public void onColoringStart() {
                // Removes the loading overlay once coloring begins.
                findViewById(R.id.loadingBack).setVisibility(View.GONE);
            }

            @Override
            public void onEmptyHint() {
                // Using a hint with no color chosen asks the user to pick a color first.
                Toast.makeText(ColoringActivity.this, getResources().getString(R.string.choose_color), Toast.LENGTH_SHORT).show();
            }

            // Wand and bomb events, and the remaining hint events, are ignored by this screen.
            @Override
            public void onEmptyWand() {

            }

            @Override
            public void onEmptyBomb() {

            }

            @Override
            public void onHint() {

            }

            @Override
            public void onWand() {

            }

            @Override
            public void onBomb() {

            }

            @Override
            public void onActiveHintZeroCount() {
                // With no hints left, a rewarded video is offered, and onRewardedComplete adds 3
                // hints if the user is rewarded. Nothing happens when ads are off.
                if (rewardedHint != null) {
                    rewardedHint.offerRewardedVideo();
                }
            }

            @Override
            public void onActiveWandZeroCount() {

            }

            @Override
            public void onActiveBombZeroCount() {

            }

            @Override
            public void onHintZeroCount() {

            }

            @Override
            public void onBombZeroCount() {

            }

            @Override
            public void onWandZeroCount() {

            }
        };
    }

    private void saveCounters() {
        prefsEditor.putInt("hintsCount", btnHint.getCount());
        // commit writes synchronously, so the count is on disk before the process can be killed
        // after onPause.
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int currColor = palette.getCurrColor();
        // TRANSPARENT means no palette color is chosen; any other color is applied to the coloring
        // again.
        if (currColor != Color.TRANSPARENT) {
            coloring.colorSet(currColor);
        }

        updateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (coloring != null) {
            // coloring can still be null if the screen closes before loading created it.
            coloring.recycleBitmap();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        cancelTask();
    }

    private void cancelTask() {
        if (initGameAsync == null) return;

        // cancel(false) does not interrupt the worker thread; AsyncTask then calls onCancelled
        // instead of onPostExecute.
        initGameAsync.cancel(false);
    }

    public void goBack(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        cancelTask();

        finish();
    }

    protected void WriteXML(String prefix) {
        ArrayList<XMLMonk.ItemNode> nodes = buildXMLNodes();

        XMLMonk xmlMonk = new XMLMonk();
        // The name is prefix plus zone name; for example, "online_" with zone "z1" gives
        // "online_z1".
        xmlMonk.writeXML(ColoringActivity.this,
                prefix + imageModel.getZoneName(),
                null, nodes);
    }

    private void startGame() {
        // A picture that is already fully colored opens straight on the share panel, with coloring
        // and hints disabled. Otherwise the palette slides up.
        if (coloring.checkColorsEnd()) {
            shareLayout.Show();
            shareLayout.MoveUp();
            coloringView.setEnabled(false);
            btnHint.hide();
        } else {
            coloringView.setEnabled(true);
            paletteLayout.Show();
            paletteLayout.MoveUp();
            btnHint.show();
        }
    }

    protected void endGame() {
        // Runs the zoom handler with the zoom button, as if the button had been tapped.
        onZoomButtonClick(btnZoom);
        btnHint.hide();
        coloringView.setEnabled(false);

        // The animations run as a chain: the palette is disabled as it slides down. When it ends,
        // the share panel appears and slides up, and it is enabled only after its own slide ends,
        // so its buttons cannot be used mid-animation.
        paletteLayout.SetListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                paletteLayout.Disable();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                paletteLayout.Hide();
                shareLayout.Show();
                shareLayout.SetListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareLayout.Enable();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                shareLayout.MoveUp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts the chain; the listener must be set before this call, or the share panel never
        // appears.
        paletteLayout.MoveDown();
    }

    public void clean(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        // Confirm reset
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_message);

        builder.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-enables coloring and hints and resets the picture. The panels then run
                // endGame's chain in reverse: share slides down, then the palette slides up and is
                // enabled when it stops.
                if (coloring != null) {
                    coloringView.setEnabled(true);
                    btnHint.show();

                    resetColoring();
                    updColoringView();
                }

                shareLayout.SetListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        shareLayout.Disable();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareLayout.Hide();

                        paletteLayout.SetListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                paletteLayout.Enable();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        paletteLayout.Show();
                        paletteLayout.MoveUp();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                shareLayout.MoveDown();
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void save(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        // saveImage writes only while isPermissionWriteGranted() is true, so the flag is set to
        // true just before the call.
        if (FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(this)) {
            FileUtil.setPermissionWriteGranted(true);
            saveImage(coloring.getBitmap());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only FileUtil's write request is handled here; other codes go to the superclass. An empty
        // result array counts as refused.
        if (requestCode != FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileUtil.setPermissionWriteGranted(true);

            saveImage(coloring.getBitmap());
        } else {
            // Even on refusal saveImage is called; it then shows the permission message instead of
            // writing.
            FileUtil.setPermissionWriteGranted(false);

            saveImage(coloring.getBitmap());
        }

    }

    private void saveImage(Bitmap b) {
        if (FileUtil.isPermissionWriteGranted()) {
            // getNewFile can return null, and that case only shows a toast.
            File f = FileUtil.getNewFile(getApplicationContext(), getString(R.string.saveFolderName));

            if (f != null) {
                if (b == null) {
                    // A null bitmap throws here rather than producing an empty file.
                    throw new IllegalArgumentException("bmp should not be null");
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    // JPEG at quality 100 has no alpha channel, so transparent pixels are not
                    // kept.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    // The media-scanner broadcast makes the new file visible to gallery apps.
                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
                    sendBroadcast(scanFileIntent);

                    Toast.makeText(this, "saved in " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "the file is not saved", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.permission_message, Toast.LENGTH_SHORT).show();
        }
    }

    public void share(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        // The share text is the share_comment string followed by the store link built from this
        // package name.
        String message = getString(R.string.share_comment) + " https://play.google.com/store/apps/details?id=" + getPackageName();

        shareImage(coloring.getBitmap(), "ColoringActivity", message);
    }

    private void shareImage(Bitmap b, String fileName, String message){
        try
        {
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            // The path is always images/ColoringActivity.png in the cache, so each share
            // overwrites the previous image.
            FileOutputStream stream = new FileOutputStream(file+"/"+fileName + ".png");
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            File newFile = new File(file, fileName + ".png");
            // The authority must match a FileProvider declared as "<package>.fileprovider"; the
            // content URI lets the receiving app read the file without storage permission.
            Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Grants the app chosen in the chooser temporary read access to contentUri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, this.getString(R.string.share_via)));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "the picture is not shared", Toast.LENGTH_SHORT).show();
        }
    }

    public void rate(View view) {
        Sound.playSound(Sound.SoundType.CLICK);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like);
        // A two-step dialog: "no" leads to an offer to send mail, and "yes" leads to an offer to
        // open this package's store page.
        builder.setNegativeButton(R.string.rate_like_no, (dialog, id) -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(R.string.rate_mail);
            builder1.setNegativeButton(R.string.rate_mail_no, (dialog1, id1) ->
            {
                dialog1.dismiss();
            });

            builder1.setPositiveButton(R.string.rate_mail_yes, (dialog1, id1) ->
            {
                showMail(getString(R.string.mail_email), getString(R.string.mail_subject), getString(R.string.mail_body));
                dialog1.dismiss();
            });
            builder1.create().show();
            dialog.dismiss();
        });

        builder.setPositiveButton(R.string.rate_like_yes, (dialog, id) -> {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(R.string.rate_market);
            builder1.setNegativeButton(R.string.rate_market_no, (dialog1, id1) -> dialog1.dismiss());

            builder1.setPositiveButton(R.string.rate_market_yes, (dialog1, id1) -> {
                showMarket(getPackageName());
                dialog1.dismiss();
            });
            builder1.create().show();
            dialog.dismiss();
        });

        builder.create().show();
    }

    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            // The ad request is built by the application object.
            AdRequest request = ((MyApplication) getApplication()).getAdRequest();
            mAdView.loadAd(request);
        }
    }

    private void initRewarded() {
        if (MyApplication.getInstance().getShowAds()) {
            rewardedHint = RewardedFactory.getRewarded(this, this, RewardedType.HINT);
        } else {
            // With ads off there is no rewarded video to refill hints, so the hint counter is
            // disabled.
            btnHint.disableCounter();
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onRewardedComplete(RewardedType type, boolean isRewarded) {
        switch (type) {
            case HINT:
                // A rewarded hint video adds 3 hints; an unrewarded result or any other type
                // changes nothing.
                if (isRewarded) btnHint.incCount((short) 3);
                break;

            default:
                break;
        }
    }
}
