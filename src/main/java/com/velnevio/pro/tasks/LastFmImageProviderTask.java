/*
 * Looks up an artist image URL on the Last.fm web service in the background and, on the UI thread,
 * passes any URL found to DownloadImageTask together with a file name built from the item's
 * artist. The artist searched for is the task parameter, while the saved file name comes from the
 * MediaItem given to the constructor. An empty result means no image and starts no download.
 */
package com.velnevio.pro.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.velnevio.pro.contract.IOnMediaItemUpdateAction;
import com.velnevio.pro.util.MediaItem;
import com.velnevio.pro.util.UtilFunctions;

import java.io.IOException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LastFmImageProviderTask extends AsyncTask<String, String, String> {

    private final MediaItem _item;
    private final IOnMediaItemUpdateAction _onTaskComplete;
    /**
     * Sent as api_key in the query; SHAREDKEY below is not read in this file.
     */
    private static final String APIKEY = "YOUR_LASTFM_API_KEY";
    private static final String SHAREDKEY = "YOUR_LASTFM_SHARED_SECRET";

    public LastFmImageProviderTask(MediaItem item, IOnMediaItemUpdateAction onTaskComplete){
        _onTaskComplete = onTaskComplete;
        _item = item;
    }

    @Override
    public String doInBackground(String... pArtist) {
        String artist = pArtist[0];
        // Called with no values, so onProgressUpdate, which this class does not override, receives
        // an empty array.
        publishProgress();
        Log.i("Info: ", "Start search for artist image : " + artist + ".");
        String apiUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=" +
                URLEncoder.encode(artist) + "&api_key=" + APIKEY + "&limit=1&page=1";
        Document doc = null;
        try {
            // Five-second timeout; a network or HTTP failure leaves doc null and the result empty.
            doc = Jsoup.connect(apiUrl).timeout(5 * 1000).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String imgUrl = "";
        // The text of the first element whose size attribute is "large" is taken as the image URL.
        if(doc != null && doc.getElementsByAttributeValue("size","large").size() > 0)
            imgUrl = doc.getElementsByAttributeValue("size", "large").get(0).text();
        return imgUrl;
    }

    @Override
    protected void onPostExecute(String imgUrl) {
        // An empty result from doInBackground starts no download.
        if(imgUrl != ""){
            String imageName = _item.getArtist() + ".png";
            imageName = UtilFunctions.normalizeFileName(imageName);
            // DownloadImageTask receives the URL first and the file name second.
            new DownloadImageTask(_item, _onTaskComplete).execute(imgUrl, imageName);
        }
        Log.i("Info: ", "Image for " + _item.getArtist() + " found : " + imgUrl);
    }
}
