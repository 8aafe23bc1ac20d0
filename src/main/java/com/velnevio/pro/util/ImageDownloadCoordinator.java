/*
 * Fetches artist images from the Last.fm web service and saves them under FAVORITE_IMAGE_PATH with
 * PNG-named files. provideImageForMediaItem queues at most one lookup per artist at a time on a
 * serial Needle background queue; the lookup finds an image URL and calls downloadImage, which
 * stores the local path on the item. On the UI thread the artist then leaves the pending list, an
 * item with no image gets the default image, and the handler is called once nothing is pending.
 * The pending list is shared between calls, changed by provideImageForMediaItem and by the UI
 * callback.
 */
package com.velnevio.pro.util;

import android.util.Log;

import com.velnevio.pro.contract.IOnMediaItemUpdateAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import needle.Needle;
import needle.UiRelatedTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ImageDownloadCoordinator {

    /**
     * Artists whose lookup is queued or running; a name is added before queuing and removed in the
     * UI callback.
     */
    private ArrayList<String> _downloadList = new ArrayList<String>();
    private IOnMediaItemUpdateAction _mediaListUpdatedHandler;
    /**
     * Sent as api_key in the lookup query.
     */
    private static final String APIKEY = "YOUR_LASTFM_API_KEY";

    public ImageDownloadCoordinator(IOnMediaItemUpdateAction mediaListUpdatedHandler) {
        _mediaListUpdatedHandler = mediaListUpdatedHandler;
    }

    /**
     * Blocking network and file I/O, so it is called from the background work below.
     */
    public static void downloadImage(MediaItem item, String imageUrl) {
        String imageName = item.getArtist() + ".png";
        imageName = UtilFunctions.normalizeFileName(imageName);
        String result = "";
        int count;
        // Same name the import scan checks for, so an image saved here is found on the next
        // import.
        String filePath = ExternalStorage.FAVORITE_IMAGE_PATH + imageName;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The bytes are read from url.openStream(); the connection opened above is only
            // connected.
            input = new BufferedInputStream(url.openStream(), 8192);
            File dstDir = new File(ExternalStorage.FAVORITE_IMAGE_PATH);
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            File file = new File(filePath);
            output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Set only after the copy finished, so a failure leaves the item's image URL as it
            // was.
            result = filePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
            }
        }
        if (result != "")
            item.setImageUrl(result);
    }

    public void provideImageForMediaItem(final MediaItem item) {

        // Each artist is only queued once until its lookup has finished
        if (!_downloadList.contains(item.getArtist())) {
            _downloadList.add(item.getArtist());
            // serially() with a task type runs these lookups one after another, not in parallel.
            Needle.onBackgroundThread()
                    .serially()
                    .withTaskType("ImageDownload")
                    .execute(new UiRelatedTask<MediaItem>() {
                        @Override
                        protected MediaItem doWork() {
                            String artist = item.getArtist();
                            try {
                                Log.i("Info: ", "Start search for artist image : " + artist + ".");
                                String apiUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=" +
                                        URLEncoder.encode(artist) + "&api_key=" + APIKEY + "&limit=1&page=1";
                                Document doc = null;
                                try {
                                    doc = Jsoup.connect(apiUrl).timeout(5 * 1000).get();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String imgUrl = "";
                                // Takes the first element whose size attribute is "extralarge",
                                // where LastFmImageProviderTask uses "large".
                                if (doc != null && doc.getElementsByAttributeValue("size", "extralarge").size() > 0)
                                    imgUrl = doc.getElementsByAttributeValue("size", "extralarge").get(0).text();
                                if (imgUrl != "") {
                                    downloadImage(item, imgUrl);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // The item is returned whether or not an image was found; the UI step
                            // applies the default.
                            return item;
                        }

                        @Override
                        protected void thenDoUiRelatedWork(MediaItem mediaItem) {
                            // This is the entry added by this call, since an artist already in the
                            // list is never queued again.
                            int position = _downloadList.indexOf(item.getArtist());
                            _downloadList.remove(position);
                            // An item still without a saved image falls back to the default image.
                            if(item.getImageUrl() == "") item.setImageUrl(ExternalStorage.DEFAULT_IMAGE);
                            // Example: three artists queued lead to a single call after the third
                            // finishes, passing that last item.
                            if(_downloadList.size() == 0) _mediaListUpdatedHandler.OnImageDownloadCompleteHandler(mediaItem);
                        }
                    });
        }
    }
}
