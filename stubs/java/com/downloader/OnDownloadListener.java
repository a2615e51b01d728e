/* Stand-in for PRDownloader's com.downloader.OnDownloadListener (see PRDownloader.java). */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Exception error);
}
