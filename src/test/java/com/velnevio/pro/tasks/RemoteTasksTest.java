/*
 * Runs the network-facing tasks against LastFmServer, which is reached through the JVM's http
 * proxy properties. Those properties are set before each test and cleared after it. The server's
 * folder is the TemporaryFolder root, which holds "The Known.png" as the only known artist and, in
 * the download test, the song file. Results are awaited by pumping the main looper until the
 * handler list or the item state changes.
 */
package com.velnevio.pro.tasks;

import static com.velnevio.pro.AsyncTaskAwaiter.awaitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ArrayAdapter;

import com.velnevio.pro.contract.IOnMediaItemUpdateAction;
import com.velnevio.pro.util.ExternalStorage;
import com.velnevio.pro.util.ImageDownloadCoordinator;
import com.velnevio.pro.util.MediaItem;
import com.velnevio.pro.util.SettingsProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LastFmServer;

/**
 * The jobs that reach Last.fm or a song host, served by the stand-in through the JVM's proxy
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTasksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LastFmServer _server;
    private final byte[] _png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private final List<MediaItem> _handled = new ArrayList<>();
    /**
     * Collects every item the handler receives, so tests can count calls and check identity.
     */
    private final IOnMediaItemUpdateAction _handler = _handled::add;

    @Before
    public void startStandIn() throws Exception {
        Files.write(new File(folder.getRoot(), "The Known.png").toPath(), _png);
        // Port 0 lets the system pick a free port; getPort reads it back for the proxy setting and
        // the song URLs.
        _server = new LastFmServer(0, folder.getRoot());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(_server.getPort()));
    }

    @After
    public void stopStandIn() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        _server.stop();
    }

    private static MediaItem item(String artist, String path) {
        MediaItem item = new MediaItem();
        item.setArtist(artist);
        item.setTitle("Song 1");
        item.setPath(path);
        return item;
    }

    @Test
    public void favoriteDownloadSavesTheSongAndDropsAMissingOne() throws Exception {
        byte[] song = new byte[5000];
        for (int i = 0; i < song.length; i++) song[i] = (byte) i;
        Files.write(new File(folder.getRoot(), "song.mp3").toPath(), song);
        // Song URLs point straight at the server, so they reach its file branch: song.mp3 exists,
        // while missing.mp3 gives 404.
        String base = "http://localhost:" + _server.getPort() + "/";
        MediaItem found = item("The Band", base + "song.mp3");
        MediaItem missing = item("Nobody", base + "missing.mp3");
        ArrayList<MediaItem> items = new ArrayList<>(List.of(found, missing));
        ArrayAdapter<MediaItem> adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, items);

        new MediaToFavoriteProviderTask(items, adapter).execute(found);
        new MediaToFavoriteProviderTask(items, adapter).execute(missing);
        // The successful download sets the flag, and the failed one is expected to be removed from
        // the list that the adapter wraps.
        awaitUntil(() -> found.getIsFavorite() && !items.contains(missing));

        // The expected name is artist and title, normalized: "The Band" and "Song 1" give
        // "The_Band_Song_1.mp3".
        File saved = new File(SettingsProvider.getDownloadDirectory() + "The_Band_Song_1.mp3");
        assertEquals(saved.getPath(), found.getFavoritePath());
        assertArrayEquals(song, Files.readAllBytes(saved.toPath()));
        assertEquals(100, found.getDownloadProgress());
        assertEquals(List.of(found), items);
    }

    @Test
    public void artistImageIsSavedUnderTheArtistsName() throws Exception {
        MediaItem known = item("The Known", null);

        // The artist is the execute argument; the server matches it against "The Known.png" and
        // answers with a localhost image URL.
        new LastFmImageProviderTask(known, _handler).execute(known.getArtist());
        awaitUntil(() -> !_handled.isEmpty());

        // The handler must receive the same instance, not a copy.
        assertSame(known, _handled.get(0));
        assertEquals(ExternalStorage.FAVORITE_IMAGE_PATH + "The_Known.png", known.getImageUrl());
        assertArrayEquals(_png, Files.readAllBytes(new File(known.getImageUrl()).toPath()));
    }

    @Test
    public void batchOfImagesTellsTheHandlerOnceAfterAll() throws Exception {
        MediaItem known = item("The Known", null);
        MediaItem unknown = item("Not Known", null);
        ImageDownloadCoordinator coordinator = new ImageDownloadCoordinator(_handler);

        coordinator.provideImageForMediaItem(known);
        coordinator.provideImageForMediaItem(unknown);
        awaitUntil(() -> !_handled.isEmpty());

        // Two lookups lead to one handler call, because the coordinator reports once after the
        // batch.
        assertEquals(1, _handled.size());
        assertEquals(ExternalStorage.FAVORITE_IMAGE_PATH + "The_Known.png", known.getImageUrl());
        assertArrayEquals(_png, Files.readAllBytes(new File(known.getImageUrl()).toPath()));
        // An artist the server does not know gets DEFAULT_IMAGE instead of staying without an
        // image.
        assertEquals(ExternalStorage.DEFAULT_IMAGE, unknown.getImageUrl());
        // The one call passes unknown, the item provided last.
        assertSame(unknown, _handled.get(0));
    }
}
