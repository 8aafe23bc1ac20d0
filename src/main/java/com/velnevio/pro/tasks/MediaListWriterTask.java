/*
 * Serializes a list of media items to JSON with Jackson and writes it, on a background thread, to
 * the file path given at construction. I/O errors are printed and otherwise ignored, and the task
 * returns no result.
 */
package com.velnevio.pro.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnevio.pro.util.ExternalStorage;
import com.velnevio.pro.util.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MediaListWriterTask extends AsyncTask<ArrayList<MediaItem>, String, String>{

    /**
     * The target file; its whole content is replaced on each run.
     */
    private final String _filePath;

    public MediaListWriterTask(String filePath){
        _filePath = filePath;
    }

    @Override
    protected String doInBackground(ArrayList<MediaItem>... params) {
        ArrayList<MediaItem> mediaList = params[0];
        ObjectMapper mapper = new ObjectMapper();
        File favoriteFile = new File(_filePath);
        try {
            // Only CACHE_DIR is created here, so a target in any other missing directory fails
            // with an IOException that is only printed.
            if (!new File(ExternalStorage.CACHE_DIR).exists()) {
                new File(ExternalStorage.CACHE_DIR).mkdirs();
            }
            // FileOutputStream truncates an existing file, so the list written replaces the
            // previous one.
            FileOutputStream output = new FileOutputStream(favoriteFile);
            mapper.writeValue(output, mediaList);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
