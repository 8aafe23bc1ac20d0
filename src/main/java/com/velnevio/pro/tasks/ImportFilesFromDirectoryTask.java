/*
 * Scans one directory for .mp3 files on a background thread, reads each file's tags into a new
 * MediaItem, and on the UI thread replaces the caller's list with the result. It then passes the
 * new list to MediaListWriterTask, which writes it as JSON to the favorites file. Every imported
 * item is marked fully downloaded, uses its own path as both play path and favorite path, and
 * points at an artist image only if that image file already exists.
 */
package com.velnevio.pro.tasks;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.velnevio.pro.util.ExternalStorage;
import com.velnevio.pro.util.MediaItem;
import com.velnevio.pro.util.UtilFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImportFilesFromDirectoryTask extends AsyncTask<String, String, ArrayList<MediaItem>> {

    /**
     * The caller's list; it is changed only in onPostExecute, on the UI thread.
     */
    private ArrayList<MediaItem> _mediaItems;

    public ImportFilesFromDirectoryTask(ArrayList<MediaItem> mediaItems){
        _mediaItems = mediaItems;
    }

    @Override
    protected ArrayList<MediaItem> doInBackground(String... params) {
        // Only the first parameter is read.
        String directoryPath = params[0];
        ArrayList<MediaItem> mediaFiles = new ArrayList<MediaItem>();
        File f = new File(directoryPath);
        // Creating a missing directory first means an empty directory yields an empty list rather
        // than null.
        f.mkdirs();
        File files[] = f.listFiles();
        // A directory that can't be created or read gives no result, so nothing is replaced.
        if (files == null) return null;
        for (int i=0; i < files.length; i++) {
            // endsWith is case-sensitive, so a name such as "song.MP3" is not imported.
            if(files[i].getName().endsWith(".mp3")){
                // Each file gets its own retriever, released in the finally block whatever
                // happens.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    // A damaged or unreadable file throws here and is skipped like any other error.
                    mmr.setDataSource(files[i].getPath());
                    MediaItem item = new MediaItem();
                    String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    // A missing or non-numeric duration counts as 0 rather than dropping the file.
                    Long duration = 0L;
                    try {
                        duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch(NumberFormatException e){
                    }
                    String composer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                    String path = files[i].getPath();
                    // Named the same way ImageDownloadCoordinator saves images, so a previously
                    // downloaded artist image is found; a null artist concatenates as "null.png"
                    // before normalizing.
                    String imageUrl = ExternalStorage.FAVORITE_IMAGE_PATH +
                            UtilFunctions.normalizeFileName(artist + ".png");
                    // An empty string stands for no local image.
                    if(!new File(imageUrl).exists()) imageUrl = "";
                    // Missing or empty tags become "unknown", so the item never holds a null text
                    // field.
                    if(artist != null && !artist.isEmpty()) item.setArtist(artist); else item.setArtist("unknown");
                    if(title != null && !title.isEmpty()) item.setTitle(title); else item.setTitle("unknown");
                    if(album != null && !album.isEmpty()) item.setAlbum(album); else item.setAlbum("unknown");
                    // The duration tag is in milliseconds, so dividing by 1000 gives whole
                    // seconds, e.g. 215400 becomes 215.
                    if(duration != 0) item.setDuration(duration / 1000); else item.setDuration(0L);
                    if(composer != null && !composer.isEmpty()) item.setComposer(composer); else item.setComposer("unknown");
                    item.setPath(path);
                    // The local file is its own favorite path, matching what the download task
                    // sets after a finished download.
                    item.setFavoritePath(path);
                    item.setImageUrl(imageUrl);
                    // 100 marks the file as already on the device.
                    item.setDownloadProgress(100);
                    item.setAlbumId(0L);
                    mediaFiles.add(item);
                } catch(Exception e){
                } finally {
                    try {
                        // Errors from release are ignored so that one file cannot stop the scan.
                        mmr.release();
                    } catch(IOException e){
                    }
                }
            }
        }
        // Files whose tags could not be read are left out, so the list can be shorter than the
        // number of .mp3 names.
        return mediaFiles;
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> mediaItems) {
        // A null result, from an unreadable directory, leaves both the list and the favorites file
        // untouched.
        if(mediaItems != null) {
            // The list the caller passed in is refilled with the scanned items.
            _mediaItems.clear();
            _mediaItems.addAll(mediaItems);
            // The new list is written rather than _mediaItems; right after addAll both hold the
            // same items.
            new MediaListWriterTask(ExternalStorage.FAVORITES_JSON_FILEPATH).execute(mediaItems);
        }
    }
}
