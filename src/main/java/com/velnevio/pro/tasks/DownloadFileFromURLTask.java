/*
 * Downloads one media item's remote file on a background thread into the download directory,
 * reporting percentage progress and refreshing the caller's list adapter as it goes.
 * doInBackground names the target after artist and title, streams the bytes, and on success marks
 * the item as a favorite with its local path; on any exception it drops the item from the caller's
 * list. The UI-thread callbacks do not compute anything themselves: they redraw the adapter from
 * the item fields set in the background, and onPostExecute also logs the item's favorite path.
 */
package com.velnevio.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.velnevio.pro.util.MediaItem;
import com.velnevio.pro.util.SettingsProvider;
import com.velnevio.pro.util.UtilFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadFileFromURLTask extends AsyncTask<MediaItem, String, MediaItem> {

    /**
     * Redrawn on each progress step and at the end; it displays the same MediaItem objects this
     * task changes.
     */
    private ArrayAdapter<MediaItem> _listAdapter;
    /**
     * The caller's list; a failed item is removed from it.
     */
    private ArrayList<MediaItem> _mediaItems;

    public DownloadFileFromURLTask(ArrayList<MediaItem> mediaItems,
                                   ArrayAdapter<MediaItem> listAdapter){
        _mediaItems = mediaItems;
        _listAdapter = listAdapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MediaItem doInBackground(MediaItem... params) {
        // Only the first item is used; any further parameters are ignored.
        MediaItem item = params[0];
        // Progress starts at 1 so the item reads as in progress before the first byte arrives.
        item.setDownloadProgress(1);
        // Example: artist "A" and title "B" give "A_B.mp3" before normalizing, so two items with
        // the same artist and title map to the same file.
        String fileName = item.getArtist() + "_" + item.getTitle() + ".mp3";
        fileName = UtilFunctions.normalizeFileName(fileName);
        // The file name is appended to the directory string with no separator added between them.
        String filePath = SettingsProvider.getDownloadDirectory() + fileName;
        int count;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(item.getPath());
            URLConnection connection = url.openConnection();
            connection.connect();
            // This is -1 when the server sends no length, and the loop below then skips progress
            // updates.
            int lengthOfFile = connection.getContentLength();
            // The bytes are read from url.openStream(); the connection above is used only for the
            // length.
            input = new BufferedInputStream(url.openStream(), 8192);
            File dstDir = new File(SettingsProvider.getDownloadDirectory());
            // The result of mkdirs is not checked, so a directory that cannot be created shows up
            // as an exception when the output file is opened.
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            File file = new File(filePath);
            output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 stays exact for large files. For example, 512 of
                // 2048 bytes gives 25. Without a known length the progress stays as it is.
                if (lengthOfFile > 0) {
                    item.setDownloadProgress((int)(total * 100 / lengthOfFile));
                    publishProgress(String.valueOf(total * 100 / lengthOfFile));
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // The item leaves the caller's list here, on the background thread.
            _mediaItems.remove(item);
            Log.e("Error: ", e.getMessage());
            // A failed download is not a favorite and keeps no path to the missing or partial file.
            return item;
        } finally {
            // A second close after the normal close does nothing for these streams; this block
            // matters when an exception left them open.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
            }
        }
        // Reached only after the whole body was written; setting 100 also covers an unknown
        // length, where progress stayed at 1.
        item.setFavoritePath(filePath);
        item.setDownloadProgress(100);
        item.setIsFavorite(true);
        return item;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // The progress string is not read; the adapter shows the progress already stored on the
        // item.
        _listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(MediaItem item) {
        Log.i("Info: ", "Download for item: " + item.getFavoritePath() + " done!");
        _listAdapter.notifyDataSetChanged();
    }
}
