/*
 * Supplies the picture-selection pager with fragments, each filling a fixed layout of image slots
 * from the app-wide picture list. getItem creates a page that carries only its index. The page
 * looks up its pictures when its view is built, so MyApplication's list must be loaded before any
 * page is shown. Each slot shows a saved miniature if one exists, otherwise the picture from the
 * assets, and a tap is passed on to the host activity.
 */
package com.dalrelio.coloringbynumbersgirls.selection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.utils.DefaultBitmapDecoder;
import com.dalrelio.coloringbynumbersgirls.MyApplication;
import com.dalrelio.coloringbynumbersgirls.R;

import java.util.ArrayList;

/**
 * SelectionActivity.PAGES_N pages of four pictures each.
 */
public class SelectionPagerAdapter extends FragmentPagerAdapter {

    static final int PICTURES_PER_PAGE = 4;

    public SelectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The page index travels in the arguments bundle. A page that the fragment manager
        // recreates, for example after a configuration change, still knows which pictures to show.
        PageFragment page = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(PageFragment.PAGE, position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return SelectionActivity.PAGES_N;
    }

    /**
     * Page i shows pictures 4i to 4i + 3; a slot past the end of the list stays empty. A picture
     * coloured before shows its saved miniature.
     */
    public static class PageFragment extends Fragment {

        static final String PAGE = "page";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup page = (ViewGroup) inflater.inflate(R.layout.selection_page, container, false);
            ArrayList<ImageModel> imageModels = MyApplication.getInstance().getImageModels();
            int first = getArguments().getInt(PAGE) * PICTURES_PER_PAGE;
            // The loop stops at four slots or at the end of the list. With 10 pictures, page 2
            // fills slots 0 and 1 with pictures 8 and 9, and slots 2 and 3 keep whatever the
            // layout gives them.
            for (int i = 0; i < PICTURES_PER_PAGE && first + i < imageModels.size(); i++) {
                final ImageModel imageModel = imageModels.get(first + i);
                // Relies on the layout's first four children being ImageViews, in slot order.
                ImageView thumbnail = (ImageView) page.getChildAt(i);
                thumbnail.setImageBitmap(loadThumbnail(imageModel));
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    // The host activity must implement SelectionImageListener; if it does not,
                    // this cast throws ClassCastException on the first tap.
                    @Override
                    public void onClick(View view) {
                        ((SelectionImageListener) getActivity()).onImageClick(imageModel);
                    }
                });
            }
            return page;
        }

        private Bitmap loadThumbnail(ImageModel imageModel) {
            // Miniatures of online pictures and of shipped pictures are kept in separate
            // directories. A null load means no miniature has been saved, so the asset picture is
            // used instead.
            Bitmap miniature = new ImageSaver(getContext())
                    .setDirectoryName(imageModel.isOnline() ? "online_bitmaps" : "bitmaps")
                    .setFileName(imageModel.getPic_mName())
                    .load();
            if (miniature != null) return miniature;
            return DefaultBitmapDecoder.loadBitmapImageFromAsset(getContext(), DefaultBitmapDecoder.PIC_B_FOLDER + imageModel.getPicName());
        }
    }
}
