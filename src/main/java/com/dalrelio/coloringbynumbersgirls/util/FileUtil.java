package com.dalrelio.coloringbynumbersgirls.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class FileUtil {

    /**
     * The request code that ColoringActivity.onRequestPermissionsResult handles.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 456;

    /**
     * Read by ColoringActivity.saveImage, which writes only while it is true.
     */
    private static boolean permissionWriteGranted = false;

    /**
     * True when the app may write to external storage; otherwise the permission is asked for and
     * the answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    public static void setPermissionWriteGranted(boolean granted) {
        permissionWriteGranted = granted;
    }

    public static boolean isPermissionWriteGranted() {
        return permissionWriteGranted;
    }

    /**
     * A new file in the public Pictures folder under folderName, or null when the folder can't be
     * made.
     */
    public static File getNewFile(Context context, String folderName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.isDirectory() && !folder.mkdirs())
            return null;
        return new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
    }
}
