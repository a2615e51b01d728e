/*
 * Stand-in for the PRDownloader library (com.downloader, the extended build the app was made
 * with, which no registry here serves): the members the app calls. A request downloads its URL
 * with HttpURLConnection on its own thread (so HTTPS goes through the process's default socket
 * factory, which trusts the certificates the user accepted) into dirPath/fileName; it is listed
 * by getAllDownloadRequest() until it ends.
 */
package com.downloader;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public final class PRDownloader {

    private static final List<DownloadRequest> requests = new ArrayList<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** The requests that are queued or running. */
    public static List<DownloadRequest> getAllDownloadRequest() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Called by a request as it starts and as it ends. */
    public static void track(DownloadRequest request, boolean running) {
        synchronized (requests) {
            if (running) {
                requests.add(request);
            } else {
                requests.remove(request);
            }
        }
    }
}
