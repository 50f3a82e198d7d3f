/*
 * Callback that a selection page's host activity must implement to receive the tapped picture.
 */
package com.dalrelio.coloringbynumbersgirls.selection;

import com.braveren.coloringlib.model.ImageModel;

public interface SelectionImageListener {
    void onImageClick(ImageModel imageModel);
}
