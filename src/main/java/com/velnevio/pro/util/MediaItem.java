/*
 * Mutable record of one song: its tag metadata, its file locations and the app's own state for it
 * (image path, download progress, favorite flag). Tasks and the coordinator update the instance
 * they were given in place, as the tests check with assertSame, so a handler or adapter holding it
 * sees new values without any copy.
 */
package com.velnevio.pro.util;

/**
 * One song of a media list, written to JSON by MediaListWriterTask through its getters.
 */
public class MediaItem {

    private String _artist;
    private String _title;
    private String _album;
    private String _composer;
    private String _path;
    /**
     * After an import this equals path; after a favorite download it is the saved file under the
     * download folder, as the tests expect.
     */
    private String _favoritePath;
    // "" means no image yet.
    private String _imageUrl = "";
    /**
     * Holds seconds, not milliseconds: the import test expects 2 for a 2.6 s file. It stays null
     * until set.
     */
    private Long _duration;
    private Long _albumId;
    private int _downloadProgress;
    private boolean _isFavorite;

    public String getArtist() { return _artist; }
    public void setArtist(String artist) { _artist = artist; }

    public String getTitle() { return _title; }
    public void setTitle(String title) { _title = title; }

    public String getAlbum() { return _album; }
    public void setAlbum(String album) { _album = album; }

    public String getComposer() { return _composer; }
    public void setComposer(String composer) { _composer = composer; }

    public String getPath() { return _path; }
    public void setPath(String path) { _path = path; }

    public String getFavoritePath() { return _favoritePath; }
    public void setFavoritePath(String favoritePath) { _favoritePath = favoritePath; }

    public String getImageUrl() { return _imageUrl; }
    public void setImageUrl(String imageUrl) { _imageUrl = imageUrl; }

    public Long getDuration() { return _duration; }
    public void setDuration(Long duration) { _duration = duration; }

    public Long getAlbumId() { return _albumId; }
    public void setAlbumId(Long albumId) { _albumId = albumId; }

    public int getDownloadProgress() { return _downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { _downloadProgress = downloadProgress; }

    public boolean getIsFavorite() { return _isFavorite; }
    public void setIsFavorite(boolean isFavorite) { _isFavorite = isFavorite; }
}
