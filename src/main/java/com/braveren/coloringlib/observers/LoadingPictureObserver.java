package com.braveren.coloringlib.observers;

/**
 * Follows InitGameAsync: its progress and whether the picture loaded.
 */
public interface LoadingPictureObserver {
    void onPreExecute();

    void onProgressUpdate(Integer... values);

    void setMaxProgress(int maxProgress);

    void startGameFromAsync(boolean isLoadedSuccessful);
}
