/*
 * Writes two items through MediaListWriterTask to the favorites path and reads the JSON back. The
 * test checks that the JSON is an array in list order, and that its keys are the getter names
 * without "get", for example isFavorite.
 */
package com.velnevio.pro.tasks;

import static com.velnevio.pro.AsyncTaskAwaiter.awaitUntil;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnevio.pro.util.ExternalStorage;
import com.velnevio.pro.util.MediaItem;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaListWriterTaskTest {

    @Test
    public void writesEveryItemWithItsFields() throws Exception {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String artist : new String[] {"First", "Second"}) {
            MediaItem item = new MediaItem();
            item.setArtist(artist);
            item.setTitle(artist + " song");
            item.setDuration(215L);
            item.setIsFavorite(true);
            items.add(item);
        }
        File json = new File(ExternalStorage.FAVORITES_JSON_FILEPATH);
        // Removed first so that the wait ends only once this task has written.
        json.delete();

        // The target path is a constructor argument, so the same writer can write any file.
        new MediaListWriterTask(ExternalStorage.FAVORITES_JSON_FILEPATH).execute(items);
        awaitUntil(() -> json.length() > 0);

        JsonNode written = new ObjectMapper().readTree(json);
        assertEquals(2, written.size());
        assertEquals("Second", written.get(1).get("artist").asText());
        assertEquals("Second song", written.get(1).get("title").asText());
        assertEquals(215, written.get(1).get("duration").asLong());
        assertEquals(true, written.get(1).get("isFavorite").asBoolean());
        // An item with no image set must be written as an empty string; a missing key would make
        // get return null and throw here.
        assertEquals("", written.get(1).get("imageUrl").asText());
    }
}
