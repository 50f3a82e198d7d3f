/*
 * Builds a fixed list of 24 picture models on a background thread and delivers it on the main
 * thread. When a listener was given, the list goes to that listener. Otherwise it is stored in the
 * application object, where the selection screen reads it.
 */
package com.dalrelio.coloringbynumbersgirls.model;

import android.os.AsyncTask;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersgirls.MyApplication;

import java.util.ArrayList;

public class ImageLoad extends AsyncTask<Void, Void, Void> {

    public interface ImageModelListGetter {
        void getImageModels(ArrayList<ImageModel> imageModels);
    }

    private ArrayList<ImageModel> imageModels;
    private ImageModelListGetter imageModelListGetter;

    public ImageLoad() {
        super();
    }

    public ImageLoad(ImageModelListGetter listener) {
        this.imageModelListGetter = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        buildImageModels();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The list goes either to the listener or to MyApplication, never to both.
        if (imageModelListGetter != null && !isCancelled())
            imageModelListGetter.getImageModels(imageModels);
        else
            MyApplication.getInstance().setImageModels(imageModels);
    }

    private void buildImageModels() {
        imageModels = new ArrayList<>();

        // Pictures are numbered 0 to 23, and each number sets four file names. For example, i = 5
        // gives pic_5.png, pic_5m.png, pic_5_col.png and zones_pic_5.xml.
        for (int i = 0; i < 24; i++) {
            ImageModel imageModel = new ImageModel();
            imageModel.setPicName("pic_" + i + ".png");
            imageModel.setPic_mName("pic_" + i + "m.png");
            imageModel.setPic_colName("pic_" + i + "_col.png");
            imageModel.setZoneName("zones_pic_" + i + ".xml");
            imageModel.setOnline(false);
            imageModel.setAvailable(true);

            imageModels.add(imageModel);
        }
    }
}
