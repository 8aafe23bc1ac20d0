/*
 * Drives the library end to end, as a caller would. It imports a music folder into a list, fetches
 * artist images for every item through one coordinator, then downloads a song as a favorite and
 * prints the favorites JSON. Each step waits for the previous one through awaitUntil, because
 * results arrive on the main looper. Last.fm traffic goes through the JVM HTTP proxy set from
 * -Dlastfm.
 */
package com.velnevio.pro;

import static com.velnevio.pro.AsyncTaskAwaiter.awaitUntil;

import android.widget.ArrayAdapter;

import com.velnevio.pro.contract.IOnMediaItemUpdateAction;
import com.velnevio.pro.tasks.ImportFilesFromDirectoryTask;
import com.velnevio.pro.tasks.MediaToFavoriteProviderTask;
import com.velnevio.pro.util.ExternalStorage;
import com.velnevio.pro.util.ImageDownloadCoordinator;
import com.velnevio.pro.util.MediaItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An example caller, run by Robolectric as the Android host (see the README):
 * mvn -q test -Dtest=Example -Dmusic=DIR -Dsong=URL -Dlastfm=HOST:PORT
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Expects exactly HOST:PORT; a value with no colon makes lastFm[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] lastFm = System.getProperty("lastfm", "localhost:8089").split(":");
        System.setProperty("http.proxyHost", lastFm[0]);
        System.setProperty("http.proxyPort", lastFm[1]);

        // The caller's list, adapter and handler.
        ArrayList<MediaItem> items = new ArrayList<>();
        ArrayAdapter<MediaItem> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, items);
        boolean[] imagesDone = {false};
        IOnMediaItemUpdateAction handler = item -> {
            // Prints every item, not only the one passed, because the coordinator calls the
            // handler once for the whole batch, as RemoteTasksTest expects.
            for (MediaItem each : items) System.out.println("Image of " + each.getArtist() + ": " + each.getImageUrl());
            imagesDone[0] = true;
        };

        // get() blocks until the import's doInBackground returns; a null result is taken to mean
        // that the folder could not be listed.
        if (new ImportFilesFromDirectoryTask(items).execute(System.getProperty("music")).get() == null) {
            System.out.println("Cannot read the folder " + System.getProperty("music"));
            return;
        }
        // The favorites JSON is written afterwards by separate work, so this waits for a non-empty
        // file. The file is not deleted first, so a JSON already on disk ends the wait at once.
        awaitUntil(() -> new File(ExternalStorage.FAVORITES_JSON_FILEPATH).length() > 0);
        for (MediaItem item : items) {
            System.out.println("Imported: " + item.getArtist() + " - " + item.getTitle() + " (" + item.getAlbum()
                    + ", " + item.getDuration() + " s) " + item.getPath());
        }

        ImageDownloadCoordinator coordinator = new ImageDownloadCoordinator(handler);
        for (MediaItem item : items) coordinator.provideImageForMediaItem(item);
        // With no items the handler is never called, so the wait is skipped rather than running
        // into the 20 s failure.
        if (!items.isEmpty()) awaitUntil(() -> imagesDone[0]);

        MediaItem song = new MediaItem();
        song.setArtist("Downloaded");
        song.setTitle(new File(System.getProperty("song")).getName().replaceFirst("\\.mp3$", ""));
        song.setPath(System.getProperty("song"));
        items.add(song);
        new MediaToFavoriteProviderTask(items, adapter).execute(song);
        // Waits for either outcome. Success sets the favorite flag, and failure removes the song
        // from the list, as RemoteTasksTest expects.
        awaitUntil(() -> song.getIsFavorite() || !items.contains(song));
        System.out.println("Favorite " + (items.contains(song) ? "saved at " : "failed, not saved at ")
                + song.getFavoritePath() + ", progress " + song.getDownloadProgress() + "%");
        System.out.println("Favorites JSON at " + ExternalStorage.FAVORITES_JSON_FILEPATH + ": "
                + new String(Files.readAllBytes(new File(ExternalStorage.FAVORITES_JSON_FILEPATH).toPath())));
    }
}
