/*
 * Callback that DownloadImageTask calls from onPostExecute with the item whose image work has
 * finished.
 */
package com.velnevio.pro.contract;

import com.velnevio.pro.util.MediaItem;

/**
 * Implemented by the library's caller; told on the UI thread when an item's image lookup is done.
 */
public interface IOnMediaItemUpdateAction {
    void OnImageDownloadCompleteHandler(MediaItem item);
}
