/*
 * Saves bitmaps as PNG or JPEG files, loads them back, and lists the files of one or several
 * folders newest first. Callers set the folder name, file name and the choice of external storage
 * through chained setters, and every later call resolves its path from those settings. Internal
 * folders come from the app's private storage via context.getDir; external ones are subfolders of
 * the shared pictures directory. Errors while writing or reading are printed and swallowed, so
 * callers never see an exception from them.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSaver {
    private Context context;
    private String directoryName = "images";
    private String fileName = "image.png";
    /**
     * Defaults to false, so private internal storage is used unless setExternal(true) is called.
     */
    private boolean external;

    public ImageSaver(Context context){
        this.context = context;

    }
    /**
     * Each setter returns this so configuration can be chained before savePNG, saveJPG, load or a
     * list call.
     */
    public ImageSaver setFileName(String fileName){
        this.fileName = fileName;
        return this;
    }
    public ImageSaver setExternal(boolean external){
        this.external = external;
        return this;
    }
    public ImageSaver setDirectoryName(String directoryName){
        this.directoryName = directoryName;
        return this;
    }
    public void savePNG(Bitmap bitmapImage){
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            // The quality value is ignored for PNG since that format is lossless; a file with the
            // same name is overwritten.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos!=null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void saveJPG(Bitmap bitmapImage){
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos!=null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only builds the path; the file itself appears when a stream writes to it.
     */
    private File createFile(){

        File directory;

        if(external){
            directory = getAlbumStorageDir(directoryName);
        }
        else {
            directory = context.getDir(directoryName, Context.MODE_PRIVATE);
        }
        return new File(directory, fileName);
    }

    private File getAlbumStorageDir(String albumName){

        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the folder already exists, so this line is logged on
        // calls after the folder was first created too.
        if (!file.mkdirs()) {
            Log.e("ImageSaver", "Directory not created");
        }
        return file;
    }

    public ArrayList<String> getDirectoryFileList(){
        ArrayList<String> list=new ArrayList<>();
        File[] files;

        if(external){
            files = getAlbumStorageDir(directoryName).listFiles();
        }
        else {
            files = context.getDir(directoryName, Context.MODE_PRIVATE).listFiles();
        }

        // A folder that is missing or cannot be read lists nothing.
        if(files == null) return list;

        // newest first
        Arrays.sort(files, new Comparator<File>(){
            // Compares the second file's time against the first to get descending order: a file
            // changed at 200 ms sorts before one changed at 100 ms.
            public int compare(File f1, File f2){
               return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });

        for(File f: files){
            list.add(f.getName());
        }

        return list;
    }

    /**
     * Merges the files of every named folder into one array before sorting, so folders are
     * interleaved by date; only bare names are returned, so one name found in two folders appears
     * twice with nothing to tell them apart.
     */
    public ArrayList<String> getDirectoriesFileList(String[] directoryNames){
        ArrayList<String> list=new ArrayList<>();
        File[] files = new File[0];

        for (String directoryName : directoryNames) {
            File[] files1;

            if(external){
                files1 = getAlbumStorageDir(directoryName).listFiles();
            }
            else {
                files1 = context.getDir(directoryName, Context.MODE_PRIVATE).listFiles();
            }

            // A folder that cannot be listed adds nothing instead of failing the whole call.
            if(files1 != null) files=concatenate(files,files1);
        }

        // newest first
        Arrays.sort(files, new Comparator<File>(){
            public int compare(File f1, File f2)
            {
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });

        for(File f: files){
            list.add(f.getName());
        }

        return list;
    }

    /**
     * The result holds a's files first, then b's, in their original order.
     */
    private File[] concatenate(File[] a, File[] b){
        int bLen = b.length;
        List<File> c=new ArrayList<>(a.length+bLen);
        Collections.addAll(c, a);
        Collections.addAll(c, b);

        return c.toArray(new File[c.size()]);
    }

    /**
     * Orders pairs by modification time ascending, smaller time first.
     */
    class Pair implements Comparable {
        public long t;
        public File f;

        public Pair(File file){
            f = file;
            t = file.lastModified();
        }

        public int compareTo(Object obj){
            long u = ((Pair) obj).t;
            return t < u ? -1 : t == u ? 0 : 1;
        }
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * A read-only mount counts here, unlike isExternalStorageWritable, which needs a fully mounted
     * state.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Returns null when the file is missing or cannot be opened; otherwise returns what
     * BitmapFactory decodes, which is null for unreadable data. The finally block closes the
     * stream after the return value has been computed.
     */
    public Bitmap load(){
        File f = createFile();
        if(f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                return BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;

    }
}
