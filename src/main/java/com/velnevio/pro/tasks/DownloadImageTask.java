/*
 * Runs ImageDownloadCoordinator.downloadImage for one item on a background thread, then hands that
 * same item to the caller's handler. The item and handler are fixed at construction, so each task
 * serves exactly one item. Only the first execute argument is passed to downloadImage.
 */
package com.velnevio.pro.tasks;

import android.os.AsyncTask;

import com.velnevio.pro.contract.IOnMediaItemUpdateAction;
import com.velnevio.pro.util.ImageDownloadCoordinator;
import com.velnevio.pro.util.MediaItem;

/**
 * Saves the image at a URL as FAVORITE_IMAGE_PATH plus the image name, then tells the handler on
 * the UI thread.
 */
public class DownloadImageTask extends AsyncTask<String, String, MediaItem> {

    private final MediaItem _item;
    private final IOnMediaItemUpdateAction _onTaskComplete;

    public DownloadImageTask(MediaItem item, IOnMediaItemUpdateAction onTaskComplete){
        _item = item;
        _onTaskComplete = onTaskComplete;
    }

    @Override
    protected MediaItem doInBackground(String... params) {
        // params[1], the image name, is the normalized "<artist>.png" that downloadImage saves to;
        // the item's image URL changes only if the whole copy succeeds.
        ImageDownloadCoordinator.downloadImage(_item, params[0]);
        return _item;
    }

    @Override
    protected void onPostExecute(MediaItem item) {
        // Runs on the UI thread after doInBackground, so the handler may touch views; AsyncTask
        // skips it if the task was cancelled.
        _onTaskComplete.OnImageDownloadCompleteHandler(item);
    }
}
