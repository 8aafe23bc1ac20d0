/*
 * Checks the folder import under Robolectric, using mp3 files generated on the fly. Each file is
 * silent frames, optionally given an ID3v2 tag through mp3agic, so the metadata reader has real
 * tags and a real length to read. One test covers a mixed folder and the favorites JSON. The other
 * covers a path that is a file, where the caller's list and an existing JSON must stay untouched.
 */
package com.velnevio.pro.tasks;

import static com.velnevio.pro.AsyncTaskAwaiter.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.velnevio.pro.util.ExternalStorage;
import com.velnevio.pro.util.MediaItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportFilesFromDirectoryTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 100 silent MPEG-1 Layer III frames at 128 kbit/s and 44.1 kHz: 2.6 seconds. */
    private File untaggedMp3(File file) throws Exception {
        // 417 is the stride between frame headers: only the first three bytes of each frame are
        // set, and the rest stay zero.
        byte[] frames = new byte[100 * 417];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        Files.write(file.toPath(), frames);
        return file;
    }

    private void taggedMp3(File file, String artist, String title) throws Exception {
        // mp3agic's save writes a new file, so the untagged frames go to a scratch file and the
        // tagged copy to the requested name.
        Mp3File mp3 = new Mp3File(untaggedMp3(folder.newFile()));
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist(artist);
        tag.setTitle(title);
        tag.setAlbum(artist + " album");
        mp3.setId3v2Tag(tag);
        mp3.save(file.getPath());
    }

    @Test
    public void importFillsTheCallersListAndTheFavoritesJson() throws Exception {
        File music = folder.newFolder("music");
        taggedMp3(new File(music, "a.mp3"), "Has Image", "First");
        taggedMp3(new File(music, "b.mp3"), "No Image", "Second");
        // Untagged, so its artist and title are expected to fall back to "unknown".
        untaggedMp3(new File(music, "c.mp3"));
        Files.write(new File(music, "notes.txt").toPath(), "not a song".getBytes());
        // An .mp3 that holds text. Neither it nor notes.txt may appear in the list, so three items
        // are expected from five files.
        Files.write(new File(music, "damaged.mp3").toPath(), "not a song".getBytes());
        // Only "Has Image" gets an image file, under its normalized name, so only the first item
        // should point at an image.
        String image = ExternalStorage.FAVORITE_IMAGE_PATH + "Has_Image.png";
        new File(ExternalStorage.FAVORITE_IMAGE_PATH).mkdirs();
        Files.write(new File(image).toPath(), new byte[] {1});
        File json = new File(ExternalStorage.FAVORITES_JSON_FILEPATH);
        // Deleted first so that the wait below ends only on a file this import writes.
        json.delete();
        ArrayList<MediaItem> items = new ArrayList<>();

        new ImportFilesFromDirectoryTask(items).execute(music.getPath());
        awaitUntil(() -> json.length() > 0);

        assertEquals(3, items.size());
        // The test does not rely on the import's order; sorting by path puts a, b and c at indexes
        // 0, 1 and 2.
        items.sort(Comparator.comparing(MediaItem::getPath));
        MediaItem first = items.get(0);
        assertEquals("Has Image", first.getArtist());
        assertEquals("First", first.getTitle());
        assertEquals("Has Image album", first.getAlbum());
        // A 2.6 s file is expected as 2, so seconds are expected to be truncated, not rounded.
        assertEquals(Long.valueOf(2), first.getDuration());
        assertEquals(new File(music, "a.mp3").getPath(), first.getPath());
        assertEquals(first.getPath(), first.getFavoritePath());
        assertEquals(image, first.getImageUrl());
        assertEquals("", items.get(1).getImageUrl());
        assertEquals("unknown", items.get(2).getArtist());
        assertEquals("unknown", items.get(2).getTitle());

        JsonNode written = new ObjectMapper().readTree(json);
        assertEquals(3, written.size());
        for (MediaItem item : items) {
            // Each path must occur exactly once among the JSON's path values, so no item may be
            // written twice or left out.
            assertEquals(1, written.findValuesAsText("path").stream().filter(item.getPath()::equals).count());
        }
    }

    @Test
    public void folderThatCannotBeListedKeepsTheListAndTheFavoritesJson() throws Exception {
        // A plain file named music, so listing it as a folder fails.
        File notAFolder = folder.newFile("music");
        File json = new File(ExternalStorage.FAVORITES_JSON_FILEPATH);
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), "[]".getBytes());
        MediaItem kept = new MediaItem();
        ArrayList<MediaItem> items = new ArrayList<>(List.of(kept));

        new ImportFilesFromDirectoryTask(items).execute(notAFolder.getPath()).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Tasks run one after another, so a favorites writer queued by the import has run after this.
        FutureTask<Void> later = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(later);
        later.get(20, TimeUnit.SECONDS);

        assertEquals(List.of(kept), items);
        assertEquals("[]", new String(Files.readAllBytes(json.toPath())));
    }
}
