/*
 * Static helpers that fetch images and data from several sources: an HTTP GET for zone data,
 * bundled assets, Glide downloads, files stored through ImageSaver, and app resources. The asset,
 * Glide and HTTP loaders catch their I/O or task failures and return null, so callers must check
 * the result. The folder constants hold path prefixes for bundled and online picture folders.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.braveren.coloringlib.ImageSaver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class DefaultBitmapDecoder {
    public static final String PIC_B_FOLDER = "pic_b/";
    public static final String PIC_COL_FOLDER = "pic_col/";

    public static final String PIC_B_FOLDER_ONLINE = "pics/";
    public static final String PIC_COL_FOLDER_ONLINE = "pics_col/";

    public static InputStream loadXmlFromOnline(String api, String postParams)
    {
        InputStream is = null;
        try {
            URL url = new URL(api + "zones/" + postParams);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            is = conn.getInputStream();

        } catch (IOException e) {
            // a failed download yields null
        }

        // The stream is returned open, and the caller must close it; null means the connection or
        // read failed.
        return is;
    }

    public static Bitmap loadBitmapImageFromAsset(Context context, String imagePath) {
        InputStream stream = null;
        Bitmap bitmap = null;

        try {
            stream = context.getAssets().open(imagePath);
            bitmap = BitmapFactory.decodeStream(stream);
            // BitmapFactory returns an immutable bitmap by default, so it is copied to a mutable
            // ARGB_8888 bitmap that can be drawn on.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException ex) {
            // a missing asset yields null
        } finally {
            // This runs on success and on failure alike, including after the return inside the
            // try.
            try {
                if (stream != null) stream.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    // Blocks until the image is loaded; call only from a background thread
    public static Bitmap loadBitmapImageOnline(Context context, String imagePath) {
        try {
            // submit().get() waits for Glide's request to finish; interruption or a failed load
            // returns null.
            return Glide.with(context)
                        .asBitmap()
                        .load(imagePath)
                        .submit().get();
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }
    }

    public static Bitmap loadBitmapImageOnlineFromFileSystem(Context context, String imagePath) {
        ImageSaver imageSaver = new ImageSaver(context);
        // Reads the file with this name from the "online_bitmaps" directory.
        return imageSaver.setFileName(imagePath).setDirectoryName("online_bitmaps").load();
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the resource's pixel size whatever the screen density; RGB_565
        // takes 2 bytes per pixel and has no alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static Bitmap createBitmapWhiteEmpty() {
        // At 1000x1000 in RGB_565 this is 2,000,000 bytes, with no alpha channel.
        return Bitmap.createBitmap(1000, 1000, Bitmap.Config.RGB_565);
    }
}
