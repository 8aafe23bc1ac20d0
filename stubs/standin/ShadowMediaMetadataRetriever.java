/*
 * Stand-in for Android's media metadata reader under Robolectric, whose own shadow answers only
 * metadata that a test registers. Reads an mp3's ID3 tags and length with mp3agic. Registered in
 * src/test/resources/robolectric.properties.
 */
package standin;

import android.media.MediaMetadataRetriever;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private Mp3File _file;

    @Implementation
    protected void setDataSource(String path) {
        try {
            // Reads only mp3 through mp3agic, so other files throw IllegalArgumentException here,
            // while Android's reader also handles formats such as AAC and FLAC.
            _file = new Mp3File(path);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read " + path, e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return String.valueOf(_file.getLengthInMilliseconds());
        }
        ID3v1 tag = _file.hasId3v2Tag() ? _file.getId3v2Tag() : _file.getId3v1Tag();
        if (tag == null) return null;
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_ARTIST: return tag.getArtist();
            case MediaMetadataRetriever.METADATA_KEY_TITLE: return tag.getTitle();
            case MediaMetadataRetriever.METADATA_KEY_ALBUM: return tag.getAlbum();
            case MediaMetadataRetriever.METADATA_KEY_COMPOSER:
                return _file.hasId3v2Tag() ? _file.getId3v2Tag().getComposer() : null;
            default: return null;
        }
    }
}
