/*
 * Launches a DownloadFileFromURLTask for one media item and refreshes the list adapter once that
 * launch has returned. The download runs as its own task with the same list and adapter, reporting
 * progress to that adapter itself; this task's background step does nothing beyond starting it.
 */
package com.velnevio.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.velnevio.pro.util.MediaItem;

import java.util.ArrayList;

public class MediaToFavoriteProviderTask extends AsyncTask<MediaItem, String, Boolean> {

    private final ArrayList<MediaItem> _mediaItems;
    private ArrayAdapter<MediaItem> _listAdapter;
    /**
     * Set in doInBackground and read in onProgressUpdate.
     */
    private MediaItem _item;

    public MediaToFavoriteProviderTask(ArrayList<MediaItem> mediaItems,
                                       ArrayAdapter<MediaItem> listAdapter){
        _mediaItems = mediaItems;
        _listAdapter = listAdapter;
    }

    @Override
    protected Boolean doInBackground(MediaItem... items) {
        boolean result = false;
        _item = items[0];
        try {
            // execute starts the download task and returns at once, so true means the download was
            // started, not that it finished.
            new DownloadFileFromURLTask(_mediaItems, _listAdapter).execute(_item);
            result = true;
        } catch (Exception ex){
            Log.e("Error: ", "Exception by provide the media to favorites occurred :/n" + ex.getMessage());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Expects a whole-number percentage string such as "25".
        _item.setDownloadProgress(Integer.parseInt(progress[0]));
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The download task refreshes the adapter again when it finishes.
        if(result) _listAdapter.notifyDataSetChanged();
    }
}
